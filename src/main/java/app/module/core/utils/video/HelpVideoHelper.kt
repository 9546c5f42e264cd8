package app.module.core.utils.video

import android.app.Activity
import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.jwplayer.HelpVideoData

/** Opens a help video with the app that plays its link. */
object HelpVideoHelper {
    @JvmStatic
    fun openHelpVideo(activity: Activity?, video: HelpVideoData?) {
        video?.url?.let { activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
