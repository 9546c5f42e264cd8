/*
 * Tells Dagger which class answers requests for the SMS recharge presenter interface.
 */
package app.module.core.di;

import co.valmera.app.ui.tutor.smsrecharge.MvpPresenter;
import co.valmera.app.ui.tutor.smsrecharge.MvpView;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargePresenter;
import dagger.Binds;
import dagger.Module;

/** The presenters that screens take through @Inject fields. */
@Module
public abstract class PresenterModule {

    /**
     * A field of type MvpPresenter<MvpView> is filled with an SmsRechargePresenter<MvpView>; the
     * generic arguments must match exactly for Dagger to find this binding.
     */
    @Binds
    abstract MvpPresenter<MvpView> smsRechargePresenter(SmsRechargePresenter<MvpView> presenter);
}
