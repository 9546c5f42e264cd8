/*
 * Holds the header's message text and its add control, found once when a header_layout root is
 * bound. inflate creates that root without a parent and passes it to bind.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import co.valmera.jrf.R;

/** Written by hand for layout header_layout, as the Android build's view binding would generate it. */
public final class HeaderLayoutBinding implements ViewBinding {
    private final View root;
    public final TextView tvHeaderMessage;
    /**
     * Typed as View, so any view class may carry this id without the cast failing.
     */
    public final View ivAdd;

    private HeaderLayoutBinding(View root) {
        this.root = root;
        tvHeaderMessage = root.findViewById(R.id.tvHeaderMessage);
        ivAdd = root.findViewById(R.id.ivAdd);
    }

    public static HeaderLayoutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.header_layout, null, false));
    }

    public static HeaderLayoutBinding bind(View root) {
        return new HeaderLayoutBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
