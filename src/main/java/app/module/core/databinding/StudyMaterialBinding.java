/*
 * Binds the study_material screen: three included layouts are wrapped in their own bindings, and
 * the refresh container, scroll view, list, hint, options, empty state and external-link views are
 * found directly. All lookups happen once in the constructor, and inflate inflates the layout
 * without a parent and binds its root.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import co.valmera.jrf.R;

/** Written by hand for layout study_material, as the Android build's view binding would generate it. */
public final class StudyMaterialBinding implements ViewBinding {
    private final View root;
    public final SectionLayoutBinding layoutSection;
    public final SearchLayoutBinding llCommonSearchView;
    public final HeaderLayoutBinding layoutHeader;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final NestedScrollView nestedScrollView;
    public final RecyclerView rvStudyMaterial;
    public final View llAddHint;
    public final View ivOptions;
    public final View llNoData;
    public final TextView tvNoData;
    public final View llExternalLink;
    public final TextView tvLinkName;
    public final TextView tvLinkUrl;
    public final TextView tvCreatedBy;

    private StudyMaterialBinding(View root) {
        this.root = root;
        // Each include is found by id and bound as its own binding. If an id is absent, bind
        // receives null and the nested constructor throws NullPointerException, so study_material
        // must contain all three.
        layoutSection = SectionLayoutBinding.bind(root.findViewById(R.id.layoutSection));
        llCommonSearchView = SearchLayoutBinding.bind(root.findViewById(R.id.llCommonSearchView));
        layoutHeader = HeaderLayoutBinding.bind(root.findViewById(R.id.layoutHeader));
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        nestedScrollView = root.findViewById(R.id.nestedScrollView);
        // The layout id is rv_study_material, while the field is named rvStudyMaterial.
        rvStudyMaterial = root.findViewById(R.id.rv_study_material);
        llAddHint = root.findViewById(R.id.llAddHint);
        ivOptions = root.findViewById(R.id.ivOptions);
        llNoData = root.findViewById(R.id.llNoData);
        tvNoData = root.findViewById(R.id.tvNoData);
        llExternalLink = root.findViewById(R.id.llExternalLink);
        tvLinkName = root.findViewById(R.id.tvLinkName);
        tvLinkUrl = root.findViewById(R.id.tvLinkUrl);
        tvCreatedBy = root.findViewById(R.id.tvCreatedBy);
    }

    public static StudyMaterialBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.study_material, null, false));
    }

    public static StudyMaterialBinding bind(View root) {
        return new StudyMaterialBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
