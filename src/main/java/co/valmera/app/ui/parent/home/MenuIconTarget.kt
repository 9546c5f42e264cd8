package co.valmera.app.ui.parent.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import j.c.a.a.a.q.k.f_2
import j.c.a.a.a.q.l.d_2

/**
 * Delivers a fallback icon load to the given bottom menu item of the activity.
 */
class MenuIconTarget(val activity: ParentHomeActivity, val menuItemId: Int) : f_2<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: d_2<in Bitmap>?) {
        val menuItem = activity.binding.bottomView.menu.findItem(menuItemId)
        // The item may have left the menu by the time the bitmap arrives.
        if (menuItem != null) {
            menuItem.icon = BitmapDrawable(activity.resources, resource)
        }
    }
}
