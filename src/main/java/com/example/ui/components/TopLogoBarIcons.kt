/*
 * Supplies the top bar's four graphics as composable lambdas: a logo button, search and radar
 * icons, and a profile avatar. The logo and the avatar each wrap their image in a clipped circular
 * Box. The two plain icons use the theme's onSurfaceVariant tint.
 */
package com.example.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.R

internal object TopLogoBarIcons {
  /**
   * Modifier order matters here. clip comes before background, so the white fill is painted inside
   * the circle; swapping them would draw a square. The 32 dp logo leaves 4 dp of white on each
   * side of the 40 dp circle.
   */
  internal val menuIcon: @Composable () -> Unit = {
    Box(
      modifier = Modifier
        .size(40.dp)
        .clip(CircleShape)
        .background(Color.White),
      contentAlignment = Alignment.Center
    ) {
      // This uses Image rather than Icon, so the logo keeps its own colours with no tint. The
      // fixed white backing does not follow the theme.
      Image(
        painter = painterResource(R.drawable.remindesk_logo),
        contentDescription = "Open Sidebar Navigation Drawer",
        modifier = Modifier.size(32.dp)
      )
    }
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = "Search Dues & Notes",
      modifier = Modifier.size(22.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  internal val radarIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.NearMe,
      contentDescription = "Offline Peer Radar",
      modifier = Modifier.size(21.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * The same clip-then-background order is used at 36 dp. A primaryContainer circle behind an
   * onPrimaryContainer icon keeps the theme's matched contrast pair, with 7 dp of margin around
   * the 22 dp icon.
   */
  internal val profileIcon: @Composable () -> Unit = {
    Box(
      modifier = Modifier
        .size(36.dp)
        .clip(CircleShape)
        .background(MaterialTheme.colorScheme.primaryContainer),
      contentAlignment = Alignment.Center
    ) {
      Icon(
        imageVector = Icons.Default.Person,
        contentDescription = "User Profile",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer
      )
    }
  }
}
