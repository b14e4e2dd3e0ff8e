package com.example.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The id must not contain a comma, because pinned ids are stored comma-joined.
 */
data class ShortcutMenuItem(
    val id: String, // Unique identifier
    val title: String, // Label
    val subtitle: String, // Short description
    val icon: ImageVector, // Material Vector icon
    val targetTab: Int, // Target tab index
    val actionTag: String? = null // Optional action tag
)
