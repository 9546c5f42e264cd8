package co.valmera.app.data.model.tabs;

/** A bottom tab of the home screen: its screen, name, icons, flags (1 yes) and query. */
public class BottomTabs {
    private String screen;
    private String name;
    private String imageUrl;
    private String selectedImageUrl;
    private int isNew;
    private int isHighlighted;
    private String query;

    public String getScreen() {
        return screen;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public int isNew() {
        return isNew;
    }

    public int isHighlighted() {
        return isHighlighted;
    }

    public String getQuery() {
        return query;
    }
}
