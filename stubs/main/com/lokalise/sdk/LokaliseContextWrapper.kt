/*
 * Stand-in for the Lokalise SDK (over-the-air string updates), which no registry here serves.
 * It hands back a plain wrapper, so string lookups fall through to the app's own resources.
 */
package com.lokalise.sdk

import android.content.Context
import android.content.ContextWrapper

class LokaliseContextWrapper private constructor(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(newBase: Context): Context = LokaliseContextWrapper(newBase)
    }
}
