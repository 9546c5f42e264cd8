/*
 * Holds the new_folder layout's toolbar, name field, categories text and categories control, found
 * once in the constructor. inflate inflates the layout without a parent and passes its root to
 * bind, which wraps it.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import co.valmera.jrf.R;

/** Written by hand for layout new_folder, as the Android build's view binding would generate it. */
public final class NewFolderBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final EditText etFolderName;
    public final TextView tvCategories;
    /**
     * Typed only as View, so the layout may use any view class for this id.
     */
    public final View btnCategories;

    private NewFolderBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        etFolderName = root.findViewById(R.id.etFolderName);
        tvCategories = root.findViewById(R.id.tvCategories);
        btnCategories = root.findViewById(R.id.btnCategories);
    }

    public static NewFolderBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.new_folder, null, false));
    }

    public static NewFolderBinding bind(View root) {
        return new NewFolderBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
