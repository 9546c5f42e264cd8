/*
 * A plain holder for a target screen and up to three string parameters, read and written through
 * getters and setters; BottomTabsResponse carries one.
 */
package co.valmera.app.data.model.common.deeplink;

/** A screen to open, with up to three parameters. */
public class DeeplinkModel {
    /**
     * All four fields start null, so a target with fewer parameters leaves the unused ones null.
     */
    private String screen;
    private String paramOne;
    private String paramTwo;
    private String paramThree;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public void setParamThree(String paramThree) {
        this.paramThree = paramThree;
    }
}
