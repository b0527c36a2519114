/*
 * Picks one of three fixed Material 3 color schemes from an AppTheme choice and wraps the given
 * content in MaterialTheme with it. System follows the device dark-mode setting, switching between
 * the light and dark schemes, while Oled reuses the dark scheme builder with black backgrounds.
 */
package net.dalnerel.jamps.seuraksi.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only these roles are set here; every other role keeps the lightColorScheme default.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFF2563EB),
    onPrimary = Color.White,
    secondary = Color(0xFF16A34A),
    onSecondary = Color.White,
    background = Color(0xFFFAFAF7),
    onBackground = Color(0xFF111827),
    surface = Color.White,
    onSurface = Color(0xFF111827),
)

private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFF9DC2FF),
    onPrimary = Color(0xFF06265C),
    secondary = Color(0xFF7DDC9A),
    onSecondary = Color(0xFF003915),
    background = Color(0xFF17191E),
    onBackground = Color(0xFFE3E5EA),
    surface = Color(0xFF202329),
    onSurface = Color(0xFFE3E5EA),
)

// Pure black background and surface for OLED screens
private val OledColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFAFCBFF),
    onPrimary = Color(0xFF06265C),
    secondary = Color(0xFF83E6A1),
    onSecondary = Color(0xFF003915),
    background = Color.Black,
    onBackground = Color(0xFFF1F1F1),
    surface = Color.Black,
    onSurface = Color(0xFFF1F1F1),
    surfaceVariant = Color(0xFF191B20),
)

@Composable
fun SeuraksiTheme(theme: AppTheme, content: @Composable () -> Unit) {
    // This is read on every composition, even for fixed themes, so System recomposes when the
    // device setting changes.
    val isDark = isSystemInDarkTheme()
    val colorScheme = when (theme) {
        // For example, with the device in dark mode, System resolves to DarkColors.
        AppTheme.System -> if (isDark) DarkColors else LightColors
        AppTheme.Light -> LightColors
        AppTheme.Dark -> DarkColors
        AppTheme.Oled -> OledColors
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
