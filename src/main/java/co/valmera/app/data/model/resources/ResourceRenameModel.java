package co.valmera.app.data.model.resources;

/** A renamed file: its new name, the backend's message, and the list row it sits in. */
public class ResourceRenameModel {
    private String updatedName;
    private String message;
    private int renamedItemPosition;

    public String getUpdatedName() {
        return updatedName;
    }

    public String getResponseMessage() {
        return message;
    }

    public int getRenamedItemPosition() {
        return renamedItemPosition;
    }

    public ResourceRenameModel atPosition(int position) {
        renamedItemPosition = position;
        return this;
    }
}
