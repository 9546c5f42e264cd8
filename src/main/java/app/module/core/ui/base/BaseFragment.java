package app.module.core.ui.base;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.module.core.data.DataManager;
import app.module.core.di.AppComponent;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.jrf.R;

/** Every page's base: injection, the view-model factory, and what its activity shows for it. */
public abstract class BaseFragment extends Fragment {

    public AppComponent getFragmentComponent() {
        return ((ValmeraApplication) requireActivity().getApplication()).getComponent();
    }

    public AppComponent getActivityComponent() {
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
        return id != null ? id : getString(R.string.organization_id);
    }

    public void showError(@Nullable String message) {
        if (base() != null) base().showError(message);
    }

    @Nullable
    private BaseActivity base() {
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
        return base() != null && base().isNetworkConnected();
    }
}
