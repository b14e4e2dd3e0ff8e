/*
 * Exposes one ThemeManager to a composition subtree through a static composition local; reading
 * LocalThemeManager outside any ProvideThemeManager throws an error.
 */
package com.example.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

val LocalThemeManager = staticCompositionLocalOf<ThemeManager> {
    error("ThemeManager not provided")
}

@Composable
fun ProvideThemeManager(themeManager: ThemeManager, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalThemeManager provides themeManager, content = content)
}
