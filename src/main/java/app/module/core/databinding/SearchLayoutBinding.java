/*
 * Holds the search bar's root, its SearchView and its label, found once when a search_layout root
 * is bound. inflate creates the root without a parent and passes it to bind.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;

import co.valmera.jrf.R;

/** Written by hand for layout search_layout, as the Android build's view binding would generate it. */
public final class SearchLayoutBinding implements ViewBinding {
    private final View root;
    public final View llSearch;
    public final SearchView searchView;
    public final TextView tvSearch;

    private SearchLayoutBinding(View root) {
        this.root = root;
        // llSearch is the root itself rather than a lookup, so it is never null.
        llSearch = root;
        searchView = root.findViewById(R.id.searchView);
        tvSearch = root.findViewById(R.id.tvSearch);
    }

    public static SearchLayoutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.search_layout, null, false));
    }

    public static SearchLayoutBinding bind(View root) {
        return new SearchLayoutBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
