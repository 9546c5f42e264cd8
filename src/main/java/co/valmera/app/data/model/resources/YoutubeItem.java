/*
 * Maps one video resource from the YouTube Data API: the id, a snippet with title, medium
 * thumbnail and live state, and contentDetails with the duration; Response holds the list of
 * items.
 */
package co.valmera.app.data.model.resources;

import java.util.List;

/** A video as the YouTube Data API describes it (videos, parts snippet and contentDetails). */
public class YoutubeItem {
    /**
     * The values match the API's liveBroadcastContent strings, so
     * snippet.getLiveBroadcastContent() can be compared with getValue().
     */
    public enum LIVE_VIDEO_OPTIONS {
        LIVE("live"), UPCOMING("upcoming"), NONE("none");

        private final String value;

        LIVE_VIDEO_OPTIONS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String id;
    private Snippet snippet;
    private ContentDetails contentDetails;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public static class Snippet {
        private String title;
        private Thumbnails thumbnails;
        private String liveBroadcastContent;

        public String getTitle() {
            return title;
        }

        /**
         * Title is the only settable field, so a shown title can be changed on the item itself.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }

        public String getLiveBroadcastContent() {
            return liveBroadcastContent;
        }
    }

    public static class Thumbnails {
        /**
         * Only the medium size is kept; any other sizes the API returns are not mapped.
         */
        private Thumbnail medium;

        public Thumbnail getMedium() {
            return medium;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ContentDetails {
        /**
         * The API gives duration as an ISO 8601 string such as PT4M13S, four minutes thirteen
         * seconds; it is kept as text here.
         */
        private String duration;

        public String getDuration() {
            return duration;
        }
    }

    /** The API's answer: the videos found for the ids asked. */
    public static class Response {
        private List<YoutubeItem> items;

        public List<YoutubeItem> getItems() {
            return items;
        }
    }
}
