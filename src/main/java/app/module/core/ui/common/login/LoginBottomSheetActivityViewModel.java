/*
 * Sends the contact to the backend for a one-time code, sends it again on request, and checks the
 * code the user enters, posting each call's loading, data or error state through run in
 * BaseViewModel. Sending and resending both post to generateOtpLiveData, so an observer sees them
 * as one stream, while checking posts to verifyOtpLiveData. The app hash given to setAppHash goes
 * into every send and resend request, and is null until it is set.
 */
package app.module.core.ui.common.login;

import androidx.lifecycle.MutableLiveData;

import app.module.core.data.DataManager;
import app.module.core.data.LoginResponse;
import app.module.core.ui.base.BaseViewModel;
import app.module.core.ui.base.Resource;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;

/** Asks the backend for one-time codes and checks them; a right code signs the user in. */
public class LoginBottomSheetActivityViewModel extends BaseViewModel {
    private final DataManager dataManager;
    private final MutableLiveData<Resource<Object>> generateOtpLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<LoginResponse>> verifyOtpLiveData = new MutableLiveData<>();
    private String appHash;

    public LoginBottomSheetActivityViewModel(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setAppHash(String appHash) {
        this.appHash = appHash;
    }

    public void generateOtp(String contact, String countryCode, int organizationId, int otpMode, boolean viaCall) {
        run(dataManager.getApi().generateOtp(new GenerateOtp(contact, countryCode, organizationId, otpMode, viaCall, appHash)), generateOtpLiveData);
    }

    public void requestOtpResend(String contact, String countryCode, int organizationId, int otpMode, boolean viaCall) {
        run(dataManager.getApi().resendOtp(new GenerateOtp(contact, countryCode, organizationId, otpMode, viaCall, appHash)), generateOtpLiveData);
    }

    /** Checks the code; the right one keeps the user and token in the DataManager. */
    public void verifyOtp(String contact, String otp, int otpMode, long sessionId) {
        // doOnSuccess saves the user and token before the success state is posted, so an observer
        // of verifyOtpLiveData already finds them in the DataManager; a failed check saves
        // nothing.
        run(dataManager.getApi().verifyOtp(new GenerateOtp.VerifyOtp(contact, otp, otpMode, sessionId)).doOnSuccess(
                login -> dataManager.saveUser(login.getUser(), login.getToken())), verifyOtpLiveData);
    }

    public MutableLiveData<Resource<Object>> getGenerateOtpLiveData() {
        return generateOtpLiveData;
    }

    public MutableLiveData<Resource<LoginResponse>> getVerifyOtpLiveData() {
        return verifyOtpLiveData;
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
