/*
 * Defines the dashboard's three sections, each pairing a string id with a display label and a
 * Material icon.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The ids are distinct across entries, so an id string can identify a single section.
 */
enum class DashboardSection(val id: String, val label: String, val icon: ImageVector) {
    DUES("dues", "Dues", Icons.Default.ReceiptLong),
    NOTES("notes", "Notes", Icons.Default.EditNote),
    CIRCLES("circles", "Circles", Icons.Default.Groups)
}
