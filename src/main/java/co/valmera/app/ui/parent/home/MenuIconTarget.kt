/*
 * Sets a Glide-loaded bitmap as the bottom navigation icon of one menu item of a
 * ParentHomeActivity, found by item id.
 */
package co.valmera.app.ui.parent.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class MenuIconTarget(val activity: ParentHomeActivity, val menuItemId: Int) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val menuItem = activity.binding.bottomView.menu.findItem(menuItemId)
        // If that item no longer exists when loading finishes, the bitmap is dropped.
        if (menuItem != null) {
            menuItem.icon = BitmapDrawable(activity.resources, resource)
        }
    }
}
