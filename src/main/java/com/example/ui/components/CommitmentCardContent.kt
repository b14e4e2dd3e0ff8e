/*
 * Holds the fixed visual pieces of a commitment card as composable lambdas: three status badges,
 * the content of a history button, and five 18 dp action icons. Each val is built once, when the
 * object is first accessed, so callers pass the same lambda instance on every recomposition.
 * Badges use the theme's status colours. Action icons read MaterialTheme.colorScheme when they
 * compose, so they follow the theme around the call site.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.StatusDueSoon
import com.example.ui.theme.StatusOverdue
import com.example.ui.theme.StatusPaid

internal object CommitmentCardContent {
  /**
   * The check icon has no content description because the label beside it already states the
   * status. Icon and text share StatusPaid, so the badge reads as one colour.
   */
  internal val paidBadge: @Composable () -> Unit = {
    Row(
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(
        imageVector = Icons.Default.CheckCircle,
        contentDescription = null,
        modifier = Modifier.size(12.dp),
        tint = StatusPaid
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(
        text = "Paid / Done",
        color = StatusPaid,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
      )
    }
  }

  /**
   * The overdue and due-today badges are text only, but they keep the paid badge's 8 by 3 dp
   * padding and 11 sp size so all three line up. They use Bold where the paid label uses SemiBold.
   */
  internal val overdueBadge: @Composable () -> Unit = {
    Text(
      text = "Overdue",
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
      color = StatusOverdue,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  internal val dueTodayBadge: @Composable () -> Unit = {
    Text(
      text = "Due Today",
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
      color = StatusDueSoon,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * The RowScope receiver lets this go straight into a Row-scoped content slot such as a Material3
   * Button, whose Row places the 15 dp icon, 4 dp gap and label side by side.
   */
  internal val historyButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.History,
      contentDescription = null,
      modifier = Modifier.size(15.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "History", fontSize = 12.sp)
  }

  /**
   * Unlike historyButtonContent, this icon stands alone, so it carries its own description for
   * accessibility services.
   */
  internal val historyIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.History,
      contentDescription = "Payment History",
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  internal val shareIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Share,
      contentDescription = "Share Commitment Deep Link",
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * It is tinted primary rather than onSurfaceVariant, which sets it apart from the other action
   * icons.
   */
  internal val assignOfflineIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.NearMe,
      contentDescription = "Assign Offline via Wi-Fi/Bluetooth",
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.primary
    )
  }

  internal val editIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Edit,
      contentDescription = "Edit Commitment",
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * Error colour at 80% alpha gives a softened red, and copy changes only the alpha, so the
   * theme's hue is kept.
   */
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = "Delete",
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.error.copy(alpha = 0.8f)
    )
  }
}
