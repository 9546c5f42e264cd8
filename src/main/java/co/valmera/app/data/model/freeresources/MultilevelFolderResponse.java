package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;

/** A page of a folder's content. */
public class MultilevelFolderResponse {

    /** The sub-folders (first page only), a page of files, the counts, and the batch root's link. */
    public static class MultilevelFolder {
        private ArrayList<FolderModel> folders = new ArrayList<>();
        private ArrayList<Attachment> attachments = new ArrayList<>();
        private StudyMaterialModel studyMaterialUrl;
        private int foldersCount;
        private int attachmentsCount;
        private boolean hasMore;

        public ArrayList<FolderModel> getFolders() {
            return folders;
        }

        public ArrayList<Attachment> getAttachments() {
            return attachments;
        }

        public StudyMaterialModel getStudyMaterialUrl() {
            return studyMaterialUrl;
        }

        public int getFoldersCount() {
            return foldersCount;
        }

        public int getAttachmentsCount() {
            return attachmentsCount;
        }

        public boolean getHasMore() {
            return hasMore;
        }
    }
}
