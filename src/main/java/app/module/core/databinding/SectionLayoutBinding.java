/*
 * Holds the section header's title, sort control, filter control and filter icon, looked up once
 * when a section_layout root is bound. inflate inflates the layout without a parent and hands the
 * root to bind.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import co.valmera.jrf.R;

/** Written by hand for layout section_layout, as the Android build's view binding would generate it. */
public final class SectionLayoutBinding implements ViewBinding {
    private final View root;
    public final TextView tvTitle;
    /**
     * The two controls are typed as View, so no cast can fail for them; only tvTitle and ivFilter
     * need a matching class.
     */
    public final View llSortType;
    public final View llFilter;
    public final ImageView ivFilter;

    private SectionLayoutBinding(View root) {
        this.root = root;
        tvTitle = root.findViewById(R.id.tvTitle);
        llSortType = root.findViewById(R.id.llSortType);
        llFilter = root.findViewById(R.id.llFilter);
        ivFilter = root.findViewById(R.id.ivFilter);
    }

    public static SectionLayoutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.section_layout, null, false));
    }

    public static SectionLayoutBinding bind(View root) {
        return new SectionLayoutBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
