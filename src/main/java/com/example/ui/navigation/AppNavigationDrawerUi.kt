package com.example.ui.navigation

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.security.UserProfile
import com.example.ui.localization.LocalLocaleManager

// The lambdas of AppNavigationDrawerLambdas are compiled composables (Composer, changed), so they
// are called with the current composer.

/**
 * The side menu: app and user header, every page of BottomMenuShortcutsManager.drawerItems and the
 * version chip. A tap opens the page (or fires its action tag) and closes the drawer; a long press
 * pins or unpins the page in the bottom bar and shows the manager's message.
 */
@Composable
fun AppNavigationDrawerContent(
    userProfile: UserProfile,
    currentSelectedTab: Int,
    shortcutsManager: BottomMenuShortcutsManager,
    onTabSelected: (Int) -> Unit,
    onActionSelected: (String) -> Unit,
    onCloseDrawer: () -> Unit
) {
    val context = LocalContext.current
    val localeManager = LocalLocaleManager.current

    ModalDrawerSheet {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.remindesk_logo),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = localeManager.string("app_name"),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                    if (userProfile.name.isNotBlank()) {
                        Text(
                            text = userProfile.name,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp
                        )
                    }
                }
                IconButton(onClick = onCloseDrawer) { AppNavigationDrawerLambdas.closeMenuIcon(currentComposer, 0) }
            }
            Surface(
                modifier = Modifier.padding(vertical = 10.dp),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
            ) { AppNavigationDrawerLambdas.pinShortcutHint(currentComposer, 0) }
            HorizontalDivider()

            BottomMenuShortcutsManager.drawerItems.forEach { item ->
                val selected = item.targetTab == currentSelectedTab
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 2.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                        .combinedClickable(
                            onClick = {
                                val tag = item.actionTag
                                if (tag != null) onActionSelected(tag) else onTabSelected(item.targetTab)
                                onCloseDrawer()
                            },
                            onLongClick = {
                                val (_, message) = shortcutsManager.toggleShortcut(item.id)
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                        )
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                        .testTag("drawer_item_${item.id}"),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = item.icon,
                        contentDescription = null,
                        tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.width(14.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = item.title, fontWeight = FontWeight.SemiBold)
                        Text(
                            text = item.subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp
                        )
                    }
                    if (shortcutsManager.isPinned(item.id)) {
                        Icon(
                            imageVector = Icons.Default.PushPin,
                            contentDescription = "Pinned",
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))
            Surface(
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primaryContainer
            ) { AppNavigationDrawerLambdas.versionChip(currentComposer, 0) }
        }
    }
}
