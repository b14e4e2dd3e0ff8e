package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The defaults copy the SlateSecondary and PeachTertiary values literally, so editing those tokens
 * won't change them.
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
    val secondary: Color = Color(0xFF4C6A7B), // Slate secondary
    val tertiary: Color = Color(0xFFB5634D)  // Peach tertiary
)
