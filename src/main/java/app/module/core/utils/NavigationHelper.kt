package app.module.core.utils

import android.content.Context
import android.content.Intent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity

/** Opens the screen a deeplink names. */
object NavigationHelper {
    @JvmStatic
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, userType: String?) {
        when (deeplink.screen) {
            "UTIL_LOGIN_REGISTRATION" -> context.startActivity(Intent(context, LoginBottomSheetActivity::class.java))
        }
    }
}
