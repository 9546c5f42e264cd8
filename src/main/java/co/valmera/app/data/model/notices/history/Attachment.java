/*
 * Tracks one file from picking to upload: the constructor sets only the name and local path, and
 * setters later fill in the url and the upload state.
 */
package co.valmera.app.data.model.notices.history;

/** A file: picked on the device (localPath) and, once uploaded, at url. isUploaded: 1 uploaded, 2 failed. */
public class Attachment {
    private int id;
    private String fileName;
    private String url = "";
    private String localPath;
    /**
     * Starts at 0, which is neither uploaded nor failed; id likewise stays 0 for an attachment
     * made by the constructor.
     */
    private int isUploaded;

    public Attachment(String fileName, String localPath) {
        this.fileName = fileName;
        this.localPath = localPath;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
