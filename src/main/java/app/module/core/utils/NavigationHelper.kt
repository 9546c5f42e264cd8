package app.module.core.utils

import android.content.Context
import android.content.Intent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity

/** Opens the screen a deeplink names. */
object NavigationHelper {
    /** [caller] is the caller's user type or DataManager; the screens opened here need neither. */
    @JvmStatic
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, caller: Any?) {
        when (deeplink.screen) {
            "UTIL_LOGIN_REGISTRATION" -> context.startActivity(Intent(context, LoginBottomSheetActivity::class.java))
            "SCREEN_BATCH_DETAILS" -> context.startActivity(Intent(context, BatchDetailsActivity::class.java)
                .putExtra(BatchDetailsActivity.PARAM_BATCH_CODE, deeplink.paramOne))
        }
    }
}
