/*
 * Lists the selectable app themes, each with a label string resource, and restores one from its
 * stored name.
 */
package net.dalnerel.jamps.seuraksi.ui.theme

import androidx.annotation.StringRes
import net.dalnerel.jamps.seuraksi.R

enum class AppTheme(@StringRes val labelRes: Int) {
    System(R.string.theme_system),
    Light(R.string.theme_light),
    Dark(R.string.theme_dark),
    Oled(R.string.theme_oled);

    companion object {
        fun fromStorage(value: String?): AppTheme {
            // A null or unrecognised name falls back to System.
            return entries.find { it.name == value } ?: System
        }
    }
}
