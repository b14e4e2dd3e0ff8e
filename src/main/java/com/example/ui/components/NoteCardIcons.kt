/*
 * Keeps the four icon slots that NoteCard passes as IconButton content. Each slot is a val in an
 * object, so each lambda is built once and reused by every card.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * These are the commitment card's action icons at 16dp instead of 18dp, with note-specific
 * descriptions. The tints match: primary for offline assign, and the error colour at 0.8 alpha for
 * delete.
 */
internal object NoteCardIcons {
  /**
   * Each lambda reads MaterialTheme only when it runs. The tints therefore follow the theme in
   * effect where the button is drawn, not a theme fixed when the object was created.
   */
  internal val shareIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Share,
      contentDescription = "Share Note Deep Link",
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * The content description is what accessibility services announce for this button, since the
   * button itself has no label.
   */
  internal val assignOfflineIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.NearMe,
      contentDescription = "Assign Offline via Wi-Fi/Bluetooth",
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.primary
    )
  }

  internal val editIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Edit,
      contentDescription = "Edit Note",
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * The 0.8 alpha is applied through copy on the theme's current error colour, so the delete tint
   * still tracks theme changes.
   */
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = "Delete Note",
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.error.copy(alpha = 0.8f)
    )
  }
}
