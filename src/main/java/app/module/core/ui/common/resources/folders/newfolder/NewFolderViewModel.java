/*
 * Holds the fields of a folder form, set by the screen, and turns them into a FolderRequest for
 * the backend's create or update call, each posted through run in BaseViewModel to a state the
 * screen observes. Creating sends a kind string and the selected tag ids; updating sends no kind,
 * and sends tag ids only when asked. Plain folders are created into studyFolderState but updated
 * into folderWithTagsState, while video folders and sub-folders use one state for both. Fields
 * left unset go out as their defaults: -1 for the ids and null for the name.
 */
package app.module.core.ui.common.resources.folders.newfolder;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.module.core.data.DataManager;
import app.module.core.data.FolderRequest;
import app.module.core.ui.base.BaseViewModel;
import app.module.core.ui.base.Resource;
import app.module.core.utils.NameIdUtilsKt;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.ui.base.ActivityState;

/**
 * Creates or edits a folder on the backend. Types: 1 folder, 2 video folder, 3 batch sub-folder;
 * 4, 5 and 6 edit the same kinds.
 */
public class NewFolderViewModel extends BaseViewModel {
    /**
     * The kind strings sent in a create request; an update sends none.
     */
    public static final String KIND_FOLDER = "folder", KIND_VIDEO = "video", KIND_SUBFOLDER = "subfolder";

    private final DataManager dataManager;
    private final ActivityState activityState = new ActivityState();
    private final MutableLiveData<Resource<FolderModel>> studyFolderState = new MutableLiveData<>();
    private final MutableLiveData<Resource<FolderModel>> batchSubfolderState = new MutableLiveData<>();
    private final MutableLiveData<Resource<FolderModel>> batchVideoFolderState = new MutableLiveData<>();
    private final MutableLiveData<Resource<FolderModel>> folderWithTagsState = new MutableLiveData<>();
    private final MutableLiveData<Resource<ArrayList<NameId>>> tagsState = new MutableLiveData<>();

    private int type = -1;
    /**
     * The folder to update; only update reads it, and it stays -1 until setId is called.
     */
    private int id = -1;
    private String folderName;
    private ArrayList<NameId> initialTags = new ArrayList<>();
    /**
     * The list whose selected entries become tag ids; setTags swaps in the caller's list, so
     * selections made later on that list are seen when a request is built.
     */
    private ArrayList<NameId> tags = new ArrayList<>();
    private int parentFolderId = -1;
    private String batchResource;
    private int batchResourceId = -1;

    public NewFolderViewModel(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void createFolder() {
        create(KIND_FOLDER, studyFolderState);
    }

    public void createVideoFolder() {
        create(KIND_VIDEO, batchVideoFolderState);
    }

    public void createSubFolder() {
        create(KIND_SUBFOLDER, batchSubfolderState);
    }

    /** Renames the folder, and stores its chosen tags when the tags were loaded. */
    public void updateFolder(boolean withTags) {
        update(withTags, folderWithTagsState);
    }

    public void updateVideoFolder(boolean withTags) {
        update(withTags, batchVideoFolderState);
    }

    public void updateSubFolder(boolean withTags) {
        update(withTags, batchSubfolderState);
    }

    /** No tags are loaded yet: fetches them, and tagsState hands them on to be chosen. */
    public void saveWithoutTags() {
        // The fetched list is copied into an ArrayList to match the type that tagsState carries.
        run(dataManager.getApi().getTags(null).map(ArrayList::new), tagsState);
    }

    private void create(String kind, MutableLiveData<Resource<FolderModel>> state) {
        // The tag ids are read from tags at the moment of the call; with nothing selected, an
        // empty list goes out.
        run(dataManager.getApi().createFolder(new FolderRequest(kind, folderName, batchResourceId, parentFolderId, selectedTagIds())), state);
    }

    private void update(boolean withTags, MutableLiveData<Resource<FolderModel>> state) {
        // With withTags false, the tag field is null rather than a list, so the request carries no
        // tag list at all, unlike the empty list sent when nothing is selected.
        run(dataManager.getApi().updateFolder(id, new FolderRequest(null, folderName, batchResourceId, parentFolderId,
                withTags ? selectedTagIds() : null)), state);
    }

    /**
     * Collects ids in list order: tags [id 4 selected, id 7 not, id 9 selected] give [4, 9].
     */
    private List<Integer> selectedTagIds() {
        List<Integer> ids = new ArrayList<>();
        for (NameId tag : tags) if (tag.isSelected()) ids.add(tag.getId());
        return ids;
    }

    /**
     * Built by selectedNames from the current tags, so it follows setTags and any change in
     * selection.
     */
    public String getTagsText() {
        return NameIdUtilsKt.selectedNames(tags);
    }

    public ActivityState getActivityState() {
        return activityState;
    }

    public MutableLiveData<Resource<FolderModel>> getStudyFolderState() {
        return studyFolderState;
    }

    public MutableLiveData<Resource<FolderModel>> getBatchSubfolderState() {
        return batchSubfolderState;
    }

    public MutableLiveData<Resource<FolderModel>> getBatchVideoFolderState() {
        return batchVideoFolderState;
    }

    public MutableLiveData<Resource<FolderModel>> getFolderWithTagsState() {
        return folderWithTagsState;
    }

    public MutableLiveData<Resource<ArrayList<NameId>>> getTagsState() {
        return tagsState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<NameId> getInitialTags() {
        return initialTags;
    }

    public void setInitialTags(ArrayList<NameId> initialTags) {
        this.initialTags = initialTags;
    }

    public ArrayList<NameId> getTags() {
        return tags;
    }

    public void setTags(ArrayList<NameId> tags) {
        this.tags = tags;
    }

    public int getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setBatchResource(String batchResource) {
        this.batchResource = batchResource;
    }

    public void setBatchResourceId(int batchResourceId) {
        this.batchResourceId = batchResourceId;
    }
}
