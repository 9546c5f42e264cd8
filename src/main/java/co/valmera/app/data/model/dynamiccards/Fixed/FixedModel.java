package co.valmera.app.data.model.dynamiccards.Fixed;

import java.io.Serializable;

/** The user's subscription as the home cards show it. */
public class FixedModel implements Serializable {
    private String planName;

    public String getPlanName() {
        return planName;
    }
}
