/*
 * Stand-in for com.github.judemanutd:autostarter (JitPack only; no registry here serves it). The
 * library opens a phone vendor's own "autostart" settings screen; the device the app runs on here
 * has no such vendor screen, so this plain stand-in reports none and opens nothing.
 */
package com.judemanutd.autostarter

import android.content.Context

class AutoStartPermissionHelper private constructor() {

    fun isAutoStartPermissionAvailable(context: Context): Boolean = false

    /** Opens the vendor's autostart settings; false when there are none. */
    fun getAutoStartPermission(context: Context): Boolean = false

    companion object {
        private val instance = AutoStartPermissionHelper()

        fun getInstance(): AutoStartPermissionHelper = instance
    }
}
