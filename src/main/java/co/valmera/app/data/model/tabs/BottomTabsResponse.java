/*
 * Wraps the home screen's start data: the bottom tabs, the subscription for the cards, the
 * category flag and a deeplink.
 */
package co.valmera.app.data.model.tabs;

import java.util.ArrayList;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;

/** The home screen's tabs, the subscription, whether to ask for a category, and a deeplink to open. */
public class BottomTabsResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<BottomTabs> tabs;
        private FixedModel subscription;
        /**
         * A primitive, so it reads false when unset; tabs, subscription and deeplink are objects
         * and stay null when unset.
         */
        private boolean showCategory;
        private DeeplinkModel deeplink;

        public ArrayList<BottomTabs> getTabs() {
            return tabs;
        }

        public FixedModel getSubscription() {
            return subscription;
        }

        public boolean getShowCategory() {
            return showCategory;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }
}
