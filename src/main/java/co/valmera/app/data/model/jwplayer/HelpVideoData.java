package co.valmera.app.data.model.jwplayer;

/** A help video the backend lists for a kind of screen (type), with its button text and link. */
public class HelpVideoData {
    private String type;
    private String buttonText;
    private String url;

    public String getType() {
        return type;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUrl() {
        return url;
    }
}
