/*
 * Declares top-level Compose Color constants that serve as palette tokens. They cover base
 * primary, secondary and tertiary colors with container pairs, background, surface and outline
 * grays, card shades, per-category accent pairs and status pairs. They hold no state and are read
 * directly wherever they are imported.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Base Color Tokens (Sage Primary, Slate Secondary, Peach Tertiary)
val SagePrimary = Color(0xFF386C5A)
val SagePrimaryContainer = Color(0xFFD6ECE0)
val OnSagePrimaryContainer = Color(0xFF113529)

/**
 * SlateSecondary is also the default secondary color of PastelShade.
 */
val SlateSecondary = Color(0xFF4C6A7B)
val SlateSecondaryContainer = Color(0xFFD7E5EE)
val OnSlateSecondaryContainer = Color(0xFF142B38)

/**
 * PeachTertiary is also the default tertiary color of PastelShade.
 */
val PeachTertiary = Color(0xFFB5634D)
val PeachTertiaryContainer = Color(0xFFFBE4DC)
val OnPeachTertiaryContainer = Color(0xFF3D1910)

// Peaceful Surface Grays and Backgrounds
val PeacefulBackground = Color(0xFFFAF9F6)
val PeacefulSurface = Color(0xFFFFFFFF)
val PeacefulSurfaceVariant = Color(0xFFEBF1EC)
val PeacefulOutline = Color(0xFFCBD6CF)
val PeacefulOutlineVariant = Color(0xFFE2E9E4)

// Card Shades
val PastelCardSurface = Color(0xFFFFFFFF)
val PastelCardBorder = Color(0xFFE4EDE7)

// Category Palette
val CatFinancialPrimary = Color(0xFF357A5F)
val CatFinancialBg = Color(0xFFE3F3EB)

val CatBusinessPrimary = Color(0xFF5669AB)
val CatBusinessBg = Color(0xFFE9EDFB)

val CatProjectPrimary = Color(0xFF7A5898)
val CatProjectBg = Color(0xFFF1E9F8)

val CatPersonalPrimary = Color(0xFFC46747)
val CatPersonalBg = Color(0xFFFFECE3)

val CatUtilityPrimary = Color(0xFF32798F)
val CatUtilityBg = Color(0xFFE1F3F7)

val CatCustomPrimary = Color(0xFF94732D)
val CatCustomBg = Color(0xFFFAF2DE)

// Status Indicators
val StatusDueSoon = Color(0xFFD97736)
val StatusDueSoonBg = Color(0xFFFEF0E6)

val StatusOverdue = Color(0xFFC53929)
val StatusOverdueBg = Color(0xFFFDE8E5)

val StatusPaid = Color(0xFF2E7D32)
val StatusPaidBg = Color(0xFFE8F5E9)
