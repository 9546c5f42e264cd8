package app.module.core.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

/** The app's SMS hash for each signing certificate: 11 characters of base64 of SHA-256 over the package name and certificate. */
class AppSignatureHelper(private val context: Context) {

    @Suppress("DEPRECATION")
    fun getAppSignatures(): List<String> {
        val signatures = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        return signatures.orEmpty().map { hash(context.packageName, it.toCharsString()) }
    }

    private fun hash(packageName: String, signature: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest("$packageName $signature".toByteArray())
        return Base64.encodeToString(digest.copyOf(9), Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
    }
}
