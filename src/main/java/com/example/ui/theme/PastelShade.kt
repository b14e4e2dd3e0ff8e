package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The defaults are the SlateSecondary and PeachTertiary tokens.
 */
data class PastelShade(
    val id: Int,
    val name: String,
    val primary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val outline: Color,
    val outlineVariant: Color,
    val secondary: Color = SlateSecondary,
    val tertiary: Color = PeachTertiary
)
