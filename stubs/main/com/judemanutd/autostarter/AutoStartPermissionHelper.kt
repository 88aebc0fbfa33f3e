/*
 * Stand-in for com.github.judemanutd:autostarter (JitPack only; no registry here serves it). Like
 * the library, it knows the vendor autostart settings screens by manufacturer: the permission is
 * "available" when the device's vendor has one and it resolves, and asking for it opens it.
 */
package com.judemanutd.autostarter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

class AutoStartPermissionHelper private constructor() {

    fun isAutoStartPermissionAvailable(context: Context): Boolean = autoStartIntent(context) != null

    /** Opens the vendor's autostart settings; false when there are none. */
    fun getAutoStartPermission(context: Context): Boolean {
        val intent = autoStartIntent(context) ?: return false
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    private fun autoStartIntent(context: Context): Intent? =
        SCREENS[Build.MANUFACTURER.lowercase()].orEmpty()
            .map { Intent().setComponent(ComponentName.unflattenFromString(it)) }
            .firstOrNull { context.packageManager.resolveActivity(it, 0) != null }

    companion object {
        private val SCREENS = mapOf(
            "xiaomi" to listOf("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
            "huawei" to listOf(
                "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
                "com.huawei.systemmanager/.optimize.process.ProtectActivity"
            ),
            "oppo" to listOf("com.coloros.safecenter/.permission.startup.StartupAppListActivity"),
            "vivo" to listOf("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity"),
            "letv" to listOf("com.letv.android.letvsafe/.AutobootManageActivity"),
            "asus" to listOf("com.asus.mobilemanager/.powersaver.PowerSaverSettings"),
        )

        private val instance = AutoStartPermissionHelper()

        fun getInstance(): AutoStartPermissionHelper = instance
    }
}
