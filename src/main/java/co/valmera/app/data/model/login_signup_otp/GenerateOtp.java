package co.valmera.app.data.model.login_signup_otp;

/** Asking the backend for a one-time code, and its answer. */
public class GenerateOtp {
    private final String contact;
    private final String countryCode;
    private final int organizationId;
    private final int otpMode;
    private final boolean viaCall;
    private final String appHash;

    public GenerateOtp(String contact, String countryCode, int organizationId, int otpMode, boolean viaCall, String appHash) {
        this.contact = contact;
        this.countryCode = countryCode;
        this.organizationId = organizationId;
        this.otpMode = otpMode;
        this.viaCall = viaCall;
        this.appHash = appHash;
    }

    /** The session the code was made for. */
    public static class GenerateOtpResponse {
        private long sessionId;

        public long getSessionId() {
            return sessionId;
        }
    }

    /** A typed code to check for a session. */
    public static class VerifyOtp {
        private final String contact;
        private final String otp;
        private final int otpMode;
        private final long sessionId;

        public VerifyOtp(String contact, String otp, int otpMode, long sessionId) {
            this.contact = contact;
            this.otp = otp;
            this.otpMode = otpMode;
            this.sessionId = sessionId;
        }
    }
}
