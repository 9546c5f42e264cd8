/*
 * Holds app-wide singletons: onCreate builds the Dagger component once, and every screen reaches
 * it, the view-model factory and the event bus through the getters here.
 */
package co.valmera.app;

import android.app.Application;

import app.module.core.di.AppComponent;
import app.module.core.di.DaggerAppComponent;
import app.module.core.ui.base.ViewModelFactory;
import app.module.core.utils.RxBus;

/**
 * The app: builds the Dagger component once and holds what every screen shares.
 */
public class ValmeraApplication extends Application {

    /**
     * Null until onCreate runs, so getComponent returns null and getVmFactory fails if either is
     * called before that.
     */
    private AppComponent component;
    private final RxBus rxBus = new RxBus();
    /**
     * Starts true and keeps whatever screens last set, for as long as the process lives.
     */
    private boolean showCategoryScreen = true;

    @Override
    public void onCreate() {
        super.onCreate();
        component = DaggerAppComponent.factory().create(this);
    }

    public AppComponent getComponent() {
        return component;
    }

    public ViewModelFactory getVmFactory() {
        return component.vmFactory();
    }

    public RxBus getRxBus() {
        return rxBus;
    }

    public boolean getShowCategoryScreen() {
        return showCategoryScreen;
    }

    public void setShowCategoryScreen(boolean showCategoryScreen) {
        this.showCategoryScreen = showCategoryScreen;
    }
}
