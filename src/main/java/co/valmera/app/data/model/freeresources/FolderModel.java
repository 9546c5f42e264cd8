/*
 * A folder's id, name, kind, tags and place. batchId and parentId start at -1 and tags starts as
 * an empty list, so these have values even when nothing else sets them.
 */
package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;

/** A study-material folder: free resources when batchId is -1, else a batch's. */
public class FolderModel {
    private int id;
    private String name;
    private String kind;
    private int batchId = -1;
    private int parentId = -1;
    /**
     * Callers get this same list, not a copy.
     */
    private ArrayList<NameId> tags = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getParentId() {
        return parentId;
    }

    public ArrayList<NameId> getTags() {
        return tags;
    }
}
