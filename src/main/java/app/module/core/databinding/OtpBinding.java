/*
 * Holds the OTP form's views: the title, messages, code field, timer, resend and call options, and
 * the verify button, all looked up once when the binding is made. inflate passes the parent and
 * attach flag to LayoutInflater and binds whatever view it returns.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.module.core.ui.common.views.LoadingButton;
import co.valmera.jrf.R;

/** Written by hand for layout otp, as the Android build's view binding would generate it. */
public final class OtpBinding implements ViewBinding {
    private final View root;
    public final TextView tvTitle;
    public final TextView tvVerificationMessage;
    public final EditText etOtp;
    public final TextView tvErrorInfo;
    public final TextView tvTimer;
    public final TextView tvResendOtp;
    public final View viewCallDivider;
    public final TextView tvCallOtp;
    /**
     * The view under llVerifyOtp must be a LoadingButton, or the assignment throws
     * ClassCastException.
     */
    public final LoadingButton llVerifyOtp;

    private OtpBinding(View root) {
        this.root = root;
        tvTitle = root.findViewById(R.id.tvTitle);
        tvVerificationMessage = root.findViewById(R.id.tvVerificationMessage);
        etOtp = root.findViewById(R.id.etOtp);
        tvErrorInfo = root.findViewById(R.id.tvErrorInfo);
        tvTimer = root.findViewById(R.id.tvTimer);
        tvResendOtp = root.findViewById(R.id.tvResendOtp);
        viewCallDivider = root.findViewById(R.id.viewCallDivider);
        tvCallOtp = root.findViewById(R.id.tvCallOtp);
        llVerifyOtp = root.findViewById(R.id.llVerifyOtp);
    }

    /**
     * When attachToParent is true, LayoutInflater returns parent instead of the otp root, so
     * getRoot is then parent and the lookups search all of parent.
     */
    public static OtpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.otp, parent, attachToParent));
    }

    public static OtpBinding bind(View root) {
        return new OtpBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
