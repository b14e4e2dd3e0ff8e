/*
 * Describes one onboarding slide by title and description keys, icon and tint.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingSlideData(
    val titleKey: String,
    val descKey: String,
    val icon: ImageVector,
    val iconTint: Color
)
