/*
 * Holds typed references to the views of activity_add_resource, found once when the binding is
 * made so that a screen reads fields instead of searching the view tree. inflate builds the layout
 * with no parent and passes its root to bind, which runs the private constructor. bind can also
 * wrap a root that was inflated elsewhere.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import co.valmera.jrf.R;

/** Written by hand for layout activity_add_resource, as the Android build's view binding would generate it. */
public final class ActivityAddResourceBinding implements ViewBinding {
    /**
     * The layout's top view, returned by getRoot.
     */
    private final View root;
    public final Toolbar toolbar;
    public final EditText etEnterLink;
    public final EditText etEnterTitle;
    public final ImageView ivThumbnail;
    public final TextView tvDuration;
    public final TextView tvLive;
    public final View layoutPreview;
    public final View layoutCategories;
    public final TextView tvCategories;
    public final Button btnAction;

    private ActivityAddResourceBinding(View root) {
        this.root = root;
        // findViewById is cast to each field's type at assignment, so a view of another class
        // under the same id throws ClassCastException during binding, and a missing id leaves the
        // field null.
        toolbar = root.findViewById(R.id.toolbar);
        etEnterLink = root.findViewById(R.id.etEnterLink);
        etEnterTitle = root.findViewById(R.id.etEnterTitle);
        ivThumbnail = root.findViewById(R.id.ivThumbnail);
        tvDuration = root.findViewById(R.id.tvDuration);
        tvLive = root.findViewById(R.id.tvLive);
        layoutPreview = root.findViewById(R.id.layoutPreview);
        layoutCategories = root.findViewById(R.id.layoutCategories);
        tvCategories = root.findViewById(R.id.tvCategories);
        btnAction = root.findViewById(R.id.btnAction);
    }

    public static ActivityAddResourceBinding inflate(LayoutInflater inflater) {
        // With no parent, LayoutInflater ignores the layout_ attributes on the layout's root view.
        return bind(inflater.inflate(R.layout.activity_add_resource, null, false));
    }

    public static ActivityAddResourceBinding bind(View root) {
        return new ActivityAddResourceBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
