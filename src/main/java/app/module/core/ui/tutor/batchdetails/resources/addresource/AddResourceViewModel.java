/*
 * Backs the add-resource screen. fetchYoutubeItem looks a video id up in the YouTube API and keeps
 * the first match, and fetchTags loads the tags the user picks from. setLink sends the stored
 * video, the selected tags, the batch and the folder as one add-resource request. Results are
 * posted to LiveData the screen observes. formatDuration turns the video's ISO 8601 duration into
 * player style.
 */
package app.module.core.ui.tutor.batchdetails.resources.addresource;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.module.core.data.DataManager;
import app.module.core.data.ResourceRequest;
import app.module.core.ui.base.BaseViewModel;
import app.module.core.ui.base.Resource;
import app.module.core.utils.NameIdUtilsKt;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.YoutubeItem;
import co.valmera.app.ui.base.ActivityState;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

/** Checks a YouTube video's details and saves it as a free or batch resource, in a folder, with tags. */
public class AddResourceViewModel extends BaseViewModel {
    /**
     * Hours, minutes and seconds are each optional, so PT45S and PT1H both match; a duration with
     * a day part does not.
     */
    private static final Pattern ISO_DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    private final DataManager dataManager;
    private final ActivityState activityState = new ActivityState();
    private final MutableLiveData<Resource<YoutubeItem>> youtubeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<AppSharingData>> shareLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<ArrayList<NameId>>> tagsLiveData = new MutableLiveData<>();

    /**
     * The list is shared with the screen through getTags and setTags; its selected flags drive
     * setLink and getTagsText.
     */
    private ArrayList<NameId> tags = new ArrayList<>();
    /**
     * Set by fetchYoutubeItem or setYoutubeItem; setLink reads its id and title.
     */
    private YoutubeItem youtubeItem;
    private BatchBaseModel batchDetails;
    private boolean freeResource;
    /**
     * Stays null until setParentFolderId is called, and is then sent as null.
     */
    private Integer parentFolderId;

    public AddResourceViewModel(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void fetchTags() {
        // The tags are copied into an ArrayList to fit the LiveData's type.
        run(dataManager.getApi().getTags(null).map(ArrayList::new), tagsLiveData);
    }

    /** Posts the video's details, or a null item when the API does not know the id. */
    public void fetchYoutubeItem(String videoId) {
        youtubeLiveData.setValue(Resource.Companion.loading());
        // The snippet part carries the title and contentDetails the duration.
        disposables.add(DataManager.Companion.onMain(dataManager.getYoutube().getVideos(videoId, "snippet,contentDetails")).subscribe(response -> {
            List<YoutubeItem> items = response.getItems();
            // A null or empty item list stores null, so an unknown id also clears a video found
            // earlier.
            youtubeItem = items == null || items.isEmpty() ? null : items.get(0);
            youtubeLiveData.setValue(Resource.Companion.success(youtubeItem));
        }, error -> youtubeLiveData.setValue(Resource.Companion.error(error))));
    }

    /** Saves the checked video, under the link typed for it, with its (possibly edited) title. */
    public void setLink(String link) {
        List<Integer> tagIds = new ArrayList<>();
        // Only the selected tags' ids go in, in list order.
        for (NameId tag : tags) if (tag.isSelected()) tagIds.add(tag.getId());
        ResourceRequest request = new ResourceRequest(youtubeItem.getId(), youtubeItem.getSnippet().getTitle(), link,
                freeResource, batchDetails != null ? batchDetails.getBatchId() : -1, parentFolderId, tagIds);
        run(dataManager.getApi().addResource(request), shareLiveData);
    }

    /** ISO 8601 duration as the player shows it: PT1H2M3S gives 1:02:03, PT4M5S gives 4:05. */
    public String formatDuration(String duration) {
        // A null duration is matched as an empty string, which fails the pattern and gives "".
        Matcher m = ISO_DURATION.matcher(duration == null ? "" : duration);
        if (!m.matches()) return "";
        int hours = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        int minutes = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int seconds = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        // PT1H5S gives 1:00:05 and PT45S gives 0:45; Locale.US keeps ASCII digits whatever the
        // device locale.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public String getTagsText() {
        return NameIdUtilsKt.selectedNames(tags);
    }

    public ActivityState getActivityState() {
        return activityState;
    }

    public MutableLiveData<Resource<YoutubeItem>> getYoutubeLiveData() {
        return youtubeLiveData;
    }

    public MutableLiveData<Resource<AppSharingData>> getShareLiveData() {
        return shareLiveData;
    }

    public MutableLiveData<Resource<ArrayList<NameId>>> getTagsLiveData() {
        return tagsLiveData;
    }

    public ArrayList<NameId> getTags() {
        return tags;
    }

    public void setTags(ArrayList<NameId> tags) {
        this.tags = tags;
    }

    public YoutubeItem getYoutubeItem() {
        return youtubeItem;
    }

    public void setYoutubeItem(YoutubeItem youtubeItem) {
        this.youtubeItem = youtubeItem;
    }

    public BatchBaseModel getBatchDetails() {
        return batchDetails;
    }

    public void setBatchDetails(BatchBaseModel batchDetails) {
        this.batchDetails = batchDetails;
    }

    public boolean isFromBatch() {
        // Always the opposite of the free flag.
        return !freeResource;
    }

    public boolean isFreeResource() {
        return freeResource;
    }

    public void setFreeResource(boolean freeResource) {
        this.freeResource = freeResource;
    }

    /**
     * The int is boxed on assignment, so once set the folder id is no longer null.
     */
    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }
}
