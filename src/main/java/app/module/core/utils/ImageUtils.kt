/*
 * Loads a url into an ImageView with Glide, showing the placeholder until the image arrives.
 */
package app.module.core.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads images into views with Glide. */
object ImageUtils {
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Drawable?) {
        Glide.with(view).load(url).placeholder(placeholder).into(view)
    }
}
