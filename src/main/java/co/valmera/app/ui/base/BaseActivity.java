/*
 * Gives each screen shared plumbing: the Dagger component and view-model factory through
 * ValmeraApplication, toasts, one loading dialog, keyboard hiding and a connectivity check. A
 * subclass returns its ActivityState, and onPostCreate observes its loading and message LiveData
 * so the view model drives the dialog and the toasts. The many message and progress methods all
 * route into showToast, showLoading and hideLoading.
 */
package co.valmera.app.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import app.module.core.data.DataManager;
import app.module.core.di.AppComponent;
import app.module.core.ui.base.ViewModelFactory;
import co.valmera.app.ValmeraApplication;
import co.valmera.jrf.R;

/**
 * Every screen's base: injection, the view-model factory, toasts, messages, loading and keyboard.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progress;

    /** The screen's view-model state that this base shows, or null. */
    @Nullable
    public abstract ActivityState getActivityState();

    public AppComponent getActivityComponent() {
        return ((ValmeraApplication) getApplication()).getComponent();
    }

    public ViewModelFactory getVmFactory() {
        return ((ValmeraApplication) getApplication()).getVmFactory();
    }

    public DataManager getDataManager() {
        return getActivityComponent().dataManager();
    }

    /** Shows the screen's state once its onCreate has made it. */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Runs after the subclass's onCreate, so a view model made there is ready; observing with
        // this activity as owner stops updates once it is destroyed.
        super.onPostCreate(savedInstanceState);
        ActivityState state = getActivityState();
        if (state != null) {
            state.getLoading().observe(this, loading -> {
                if (loading) showLoading(); else hideLoading();
            });
            state.getMessage().observe(this, this::showToast);
        }
    }

    public void showToast(@Nullable String message) {
        // Null and empty text show nothing, so an unset message posts no blank toast.
        if (!TextUtils.isEmpty(message)) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int message) {
        showToast(getString(message));
    }

    public void showMessage(@Nullable String message) {
        showToast(message);
    }

    public void showMessage(@StringRes int message) {
        showToast(message);
    }

    public void showError(@Nullable String message) {
        // A null message falls back to the generic error string instead of showing nothing.
        showToast(message != null ? message : getString(R.string.error_occured));
    }

    public void showErrorRes(@StringRes int message) {
        showToast(message);
    }

    public void showErrorToast(@StringRes int message) {
        showToast(message);
    }

    public void showErrorMessage(@Nullable String message) {
        showError(message);
    }

    public void showLoading() {
        // Builds a dialog only when none is showing, so repeated loading signals don't stack
        // dialogs.
        if (progress == null || !progress.isShowing()) progress = ProgressDialog.show(this, null, getString(R.string.loading));
    }

    public void hideLoading() {
        if (progress != null) progress.dismiss();
        // Clearing the field lets the next showLoading build a new dialog and makes a second
        // hideLoading do nothing.
        progress = null;
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showApiError(@Nullable String message) {
        showError(message);
    }

    /** A hook: whether the screen overrides this base's defaults. */
    public boolean isOverridingDefaults() {
        return false;
    }

    /** A hook for screens that track what they added. */
    public void trackResourceAdded() {
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog before the window goes, so it is not left attached to a
        // destroyed activity.
        hideLoading();
        super.onDestroy();
    }
}
