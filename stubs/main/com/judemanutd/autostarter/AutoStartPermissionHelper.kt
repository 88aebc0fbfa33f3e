/*
 * Stand-in for com.github.judemanutd:autostarter (JitPack only; no registry here serves it), which
 * opens a phone vendor's own "autostart" settings screen. Written from the app's calls: a screen
 * is available where the device's manufacturer has one of the vendor screens below and it resolves
 * on the device; getAutoStartPermission opens it. Robolectric's own device has none.
 */
package com.judemanutd.autostarter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

class AutoStartPermissionHelper private constructor() {

    fun isAutoStartPermissionAvailable(context: Context): Boolean = screen(context) != null

    /** Opens the vendor's autostart settings; false when there are none or they refuse to open. */
    fun getAutoStartPermission(context: Context): Boolean {
        val intent = screen(context) ?: return false
        return runCatching { context.startActivity(intent) }.isSuccess
    }

    /** The first of the manufacturer's autostart screens that resolves on this device. */
    private fun screen(context: Context): Intent? = vendorScreens[Build.MANUFACTURER.lowercase()].orEmpty()
        .map { (pkg, cls) -> Intent().setComponent(ComponentName(pkg, cls)) }
        .firstOrNull { context.packageManager.resolveActivity(it, 0) != null }

    companion object {
        private val instance = AutoStartPermissionHelper()

        fun getInstance(): AutoStartPermissionHelper = instance

        /** Each vendor's autostart settings screens (package to activity), by Build.MANUFACTURER. */
        private val vendorScreens: Map<String, List<Pair<String, String>>> = run {
            val huawei = listOf(
                "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.process.ProtectActivity",
            )
            mapOf(
                "xiaomi" to listOf("com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                "huawei" to huawei,
                "honor" to huawei,
                "oppo" to listOf(
                    "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                    "com.coloros.safecenter" to "com.coloros.safecenter.startupapp.StartupAppListActivity",
                ),
                "vivo" to listOf(
                    "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                    "com.iqoo.secure" to "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
                ),
                "letv" to listOf("com.letv.android.letvsafe" to "com.letv.android.letvsafe.AutobootManageActivity"),
                "asus" to listOf("com.asus.mobilemanager" to "com.asus.mobilemanager.autostart.AutoStartActivity"),
                "oneplus" to listOf("com.oneplus.security" to "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
            )
        }
    }
}
