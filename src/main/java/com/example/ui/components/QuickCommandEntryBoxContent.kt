/*
 * Provides the icons and small labels used inside the quick command entry box as composable
 * lambdas created once per object, so the same instances are reused across recompositions. Two of
 * them show the same microphone image at different sizes and tints and differ in their content
 * descriptions. Colours come from MaterialTheme at composition time, except where Icon's default
 * content colour is left to the caller.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object QuickCommandEntryBoxContent {
  internal val quickSpeakIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Mic,
      contentDescription = "Quick Speak",
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * This is declared without a RowScope receiver, so it builds its own padded Row instead of
   * relying on the caller's layout.
   */
  internal val hideButtonContent: @Composable () -> Unit = {
    Row(
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(
        imageVector = Icons.Default.ExpandMore,
        contentDescription = "Hide Command Box",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
      )
      Spacer(modifier = Modifier.width(2.dp))
      Text(
        text = "Hide",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
      )
    }
  }

  /**
   * The sample command text is dimmed to 60% alpha so it reads as a hint, not as entered input.
   */
  internal val commandPlaceholder: @Composable () -> Unit = {
    Text(
      text = "Review legal brief tomorrow at 2pm @Alex Phase 2",
      color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
      fontSize = 12.sp
    )
  }

  /**
   * No tint is given, so Icon falls back to LocalContentColor and takes the colour of whatever
   * button hosts it. sendIcon does the same.
   */
  internal val clearIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Clear,
      contentDescription = "Clear",
      modifier = Modifier.size(16.dp)
    )
  }

  /**
   * This icon is larger (20 dp) than quickSpeakIcon and uses onSecondaryContainer, the Material3
   * foreground colour paired with secondaryContainer surfaces.
   */
  internal val dictateIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Mic,
      contentDescription = "Speak into box",
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.onSecondaryContainer
    )
  }

  internal val sendIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Send,
      contentDescription = "Create Item",
      modifier = Modifier.size(18.dp)
    )
  }
}
