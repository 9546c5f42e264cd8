/*
 * Wraps the backend's SMS data: count left, minimum, price per SMS, tax and a text.
 */
package co.valmera.app.data.model.sms;

/** The backend's answer for the tutor's SMS balance and prices (perSmsCost in paise). */
public class SmsDetailsModel {
    private SmsDetailsData data;

    public SmsDetailsData getData() {
        return data;
    }

    public static class SmsDetailsData {
        /**
         * The counts are primitive longs and read 0 when unset, while the Float price and tax are
         * boxed and can be null.
         */
        private long smsLeft;
        private long minimumSMS;
        private Float perSmsCost;
        private Float tax;
        private String text;

        public long getSmsLeft() {
            return smsLeft;
        }

        public long getMinimumSMS() {
            return minimumSMS;
        }

        public Float getPerSmsCost() {
            return perSmsCost;
        }

        public Float getTax() {
            return tax;
        }

        public String getText() {
            return text;
        }
    }
}
