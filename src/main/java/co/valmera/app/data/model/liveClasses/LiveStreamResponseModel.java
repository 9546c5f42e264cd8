/*
 * Wraps the backend's live-class data in a data object holding the balance, minimum, credits,
 * price, tax and a text.
 */
package co.valmera.app.data.model.liveClasses;

/** The backend's answer for the tutor's live-class hours and prices (perLiveCost in rupees). */
public class LiveStreamResponseModel {
    private LiveStreamData data;

    public LiveStreamData getData() {
        return data;
    }

    public static class LiveStreamData {
        private String durationLeft;
        /**
         * Every number here is boxed, so any one can be null; unboxing a null value, as arithmetic
         * would, throws NullPointerException.
         */
        private Long minimumLive;
        private Integer negativeCredits;
        private Float perLiveCost;
        private Float tax;
        private String text;

        public String getDurationLeft() {
            return durationLeft;
        }

        public Long getMinimumLive() {
            return minimumLive;
        }

        public Integer getNegativeCredits() {
            return negativeCredits;
        }

        public Float getPerLiveCost() {
            return perLiveCost;
        }

        public Float getTax() {
            return tax;
        }

        public String getText() {
            return text;
        }
    }
}
