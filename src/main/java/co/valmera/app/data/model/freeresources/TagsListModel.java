/*
 * Wraps a list of NameId tags that a screen can show and mark selected.
 */
package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;

/** Tags to choose from. */
public class TagsListModel {

    public static class TagsList {
        private final ArrayList<NameId> list;

        /**
         * Keeps the given list itself, not a copy.
         */
        public TagsList(ArrayList<NameId> list) {
            this.list = list;
        }

        public ArrayList<NameId> getList() {
            return list;
        }
    }
}
