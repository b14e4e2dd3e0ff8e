/*
 * Chooses the Material 3 color scheme for the app and wraps content in MaterialTheme with it. With
 * no ThemeManager, or any color option other than "DARK", the fixed default scheme is used. With
 * "DARK", a light scheme is built from the stored pastel shade, with its index clamped to the
 * shade list. Both paths share the same error colors, on-colors and secondary and tertiary
 * container colors, so only the roles taken from the shade differ between them.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val DefaultLightColorScheme = lightColorScheme(
    primary = SagePrimary,
    onPrimary = Color.White,
    primaryContainer = SagePrimaryContainer,
    onPrimaryContainer = OnSagePrimaryContainer,
    secondary = SlateSecondary,
    onSecondary = Color.White,
    secondaryContainer = SlateSecondaryContainer,
    onSecondaryContainer = OnSlateSecondaryContainer,
    tertiary = PeachTertiary,
    onTertiary = Color.White,
    tertiaryContainer = PeachTertiaryContainer,
    onTertiaryContainer = OnPeachTertiaryContainer,
    background = PeacefulBackground,
    onBackground = Color(0xFF1E2421),
    surface = PeacefulSurface,
    onSurface = Color(0xFF1E2421),
    surfaceVariant = PeacefulSurfaceVariant,
    onSurfaceVariant = Color(0xFF45504A),
    error = Color(0xFFB33A3A),
    onError = Color.White,
    errorContainer = Color(0xFFFDE8E8),
    onErrorContainer = Color(0xFF501212),
    outline = PeacefulOutline,
    outlineVariant = PeacefulOutlineVariant
)

/**
 * Maps the shade's primary, secondary, tertiary, background, surface and outline roles onto a
 * light scheme; the secondary and tertiary containers stay fixed, so changing the shade never
 * alters them.
 */
fun buildColorSchemeForShade(shade: PastelShade): ColorScheme {
    return lightColorScheme(
        primary = shade.primary,
        onPrimary = Color.White,
        primaryContainer = shade.primaryContainer,
        onPrimaryContainer = shade.onPrimaryContainer,
        secondary = shade.secondary,
        onSecondary = Color.White,
        secondaryContainer = SlateSecondaryContainer,
        onSecondaryContainer = OnSlateSecondaryContainer,
        tertiary = shade.tertiary,
        onTertiary = Color.White,
        tertiaryContainer = PeachTertiaryContainer,
        onTertiaryContainer = OnPeachTertiaryContainer,
        background = shade.background,
        onBackground = Color(0xFF1E2421),
        surface = shade.surface,
        onSurface = Color(0xFF1E2421),
        surfaceVariant = shade.surfaceVariant,
        onSurfaceVariant = Color(0xFF45504A),
        error = Color(0xFFB33A3A),
        onError = Color.White,
        errorContainer = Color(0xFFFDE8E8),
        onErrorContainer = Color(0xFF501212),
        outline = shade.outline,
        outlineVariant = shade.outlineVariant
    )
}

@Composable
fun MyApplicationTheme(
    themeManager: ThemeManager? = null,
    content: @Composable () -> Unit
) {
    val colorScheme = if (themeManager != null) {
        if (themeManager.selectedColorOption == "DARK") {
            // The "DARK" option applies the selected pastel shade
            val shadeIndex = themeManager.selectedPastelShadeIndex.coerceIn(ThemeManager.pastelLightShades.indices)
            val shade = ThemeManager.pastelLightShades[shadeIndex]
            buildColorSchemeForShade(shade)
        } else {
            // The comparison above is exact and case-sensitive, so any other stored option ends up
            // here.
            DefaultLightColorScheme
        }
    } else {
        DefaultLightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
