package co.valmera.app.data.model.freeresources;

/** A batch's external study-material link, with its name and who added it. */
public class StudyMaterialModel {
    private String batchStudyMaterialUrl;
    private String name;
    private String createdByName;

    public String getBatchStudyMaterialUrl() {
        return batchStudyMaterialUrl;
    }

    public String getName() {
        return name;
    }

    public String getCreatedByName() {
        return createdByName;
    }
}
