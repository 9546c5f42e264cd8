/*
 * Dagger builds this component from PresenterModule and the Application given to its factory, and
 * it is the source of DataManager and ViewModelFactory for the screens. Because DataManager is
 * @Singleton in a @Singleton component, every call to dataManager() on one component returns the
 * same instance.
 */
package app.module.core.di;

import android.app.Application;

import javax.inject.Singleton;

import app.module.core.data.DataManager;
import app.module.core.ui.base.ViewModelFactory;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.common.loginV2.OtpFragment;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import dagger.BindsInstance;
import dagger.Component;

/**
 * The app's one Dagger component: an inject method for each class that calls inject(this).
 */
@Singleton
@Component(modules = PresenterModule.class)
public interface AppComponent {

    DataManager dataManager();

    ViewModelFactory vmFactory();

    void inject(SmsRechargeActivity activity);

    void inject(NewFolderActivity activity);

    void inject(AddResourceActivity activity);

    void inject(OtpFragment fragment);

    void inject(HomeworkFragment fragment);

    void inject(StudyMaterialFragment fragment);

    void inject(ParentHomeActivity activity);

    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Application application);
    }
}
