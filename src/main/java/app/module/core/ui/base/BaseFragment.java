/*
 * Gives every page shared plumbing. It reaches the application's Dagger component, view-model
 * factory and DataManager, runs setUp and then the onViewCreated(View) hook once Android creates
 * the view, folds permission results into one granted flag, and forwards messages, loading and
 * keyboard requests to the hosting BaseActivity. It keeps flags that a page sets itself, such as
 * dataLoaded and refreshed, plus a Butterknife Unbinder that it releases when the view is
 * destroyed. Every forwarding call does nothing when the fragment is not hosted by a BaseActivity.
 */
package app.module.core.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.module.core.data.DataManager;
import butterknife.Unbinder;
import app.module.core.di.AppComponent;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.jrf.R;

/** Every page's base: injection, the view-model factory, and what its activity shows for it. */
public abstract class BaseFragment extends Fragment {

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, and the cast
     * fails unless the application is a ValmeraApplication.
     */
    public AppComponent getFragmentComponent() {
        return ((ValmeraApplication) requireActivity().getApplication()).getComponent();
    }

    /**
     * Set by a page after binding its views, then released and cleared in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Kept on the fragment rather than its view, so it survives the view being destroyed and
     * recreated until clearState resets it.
     */
    private boolean dataLoaded;

    private ViewGroup rootView;
    private boolean refreshed;

    /** The hooks pages override to set up their views once created. */
    public void onViewCreated(View view) {
    }

    public void setUp(View view) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUp runs before the one-argument hook, so a page's onViewCreated(View) sees whatever
        // setUp has prepared.
        setUp(view);
        onViewCreated(view);
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; onPermissionResult hears whether all were granted. */
    public void requestPermissions(int requestCode, String... permissions) {
        // Swaps the arguments into Fragment.requestPermissions(String[], int); the answer arrives
        // in onRequestPermissionsResult below.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        // One denial makes the whole request fail, so results of granted then denied give false.
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        onPermissionResult(requestCode, granted);
    }

    public void onPermissionResult(int requestCode, boolean granted) {
    }

    /** Hook: a page retries what failed to load. */
    public void onRetry() {
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    /** Hook: a page's data changed on the backend. */
    public void notifyDataChanged() {
    }

    @Override
    public void onDestroyView() {
        // Unbinds before calling super and nulls the field, so a later onDestroyView does not
        // unbind again.
        if (unbinder != null) unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public Context getHostContext() {
        return requireContext();
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** Hook: a page loads its data (once; hasLoadedData tells whether it did). */
    public void loadData() {
    }

    public boolean hasLoadedData() {
        // Reads the same flag as isDataLoaded.
        return dataLoaded;
    }

    /** Forgets that the page's data was loaded. */
    public void clearState() {
        dataLoaded = false;
    }

    /** Hides the keyboard when anything but a text field inside the view is touched. */
    @SuppressLint("ClickableViewAccessibility")
    public void setupUi(View view) {
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so the view still handles it. This
            // replaces any touch listener the view already had.
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child, so one call on a screen's root covers the whole tree,
            // while EditTexts inside still get no listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) setupUi(((ViewGroup) view).getChildAt(i));
        }
    }

    public AppComponent getActivityComponent() {
        // Returns the same application component as getFragmentComponent.
        return getFragmentComponent();
    }

    public ViewModelFactory getVmFactory() {
        return ((ValmeraApplication) requireActivity().getApplication()).getVmFactory();
    }

    public DataManager getDataManager() {
        return getFragmentComponent().dataManager();
    }

    /** The signed-in user's organization, else the app's own. */
    public String getOrganizationId() {
        String id = getDataManager().getOrganizationId();
        // Falls back to the organization_id string resource when no organization is stored for the
        // user.
        return id != null ? id : getString(R.string.organization_id);
    }

    public void showError(@Nullable String message) {
        if (base() != null) base().showError(message);
    }

    @Nullable
    private BaseActivity base() {
        // Null when the fragment is detached or its activity is not a BaseActivity; each show and
        // hide method below then does nothing.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showToast(@Nullable String message) {
        if (base() != null) base().showToast(message);
    }

    public void showToast(@StringRes int message) {
        if (base() != null) base().showToast(message);
    }

    public void showMessage(@StringRes int message) {
        if (base() != null) base().showMessage(message);
    }

    public void showError(@StringRes int message) {
        // The resource-id overload goes to showErrorRes, not to showError.
        if (base() != null) base().showErrorRes(message);
    }

    public void showErrorMessage(@Nullable String message) {
        if (base() != null) base().showErrorMessage(message);
    }

    public void showLoading() {
        if (base() != null) base().showLoading();
    }

    public void hideLoading() {
        if (base() != null) base().hideLoading();
    }

    public void hideKeyboard() {
        if (base() != null) base().hideKeyboard();
    }

    public boolean isNetworkConnected() {
        // Reports false when there is no BaseActivity to ask.
        return base() != null && base().isNetworkConnected();
    }
}
