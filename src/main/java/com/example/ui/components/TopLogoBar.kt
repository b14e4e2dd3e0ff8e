package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.security.UserProfile

/**
 * =========================================================================================
 * Component: TopLogoBar (thanh trên cùng)
 * =========================================================================================
 * - Nút Menu (☰) nằm bên TRÁI.
 * - Máy tính + Search (🔍) + Offline Radar + Profile nằm bên PHẢI;
 *   các nút tùy chọn chỉ hiển thị khi có callback.
 * - Có statusBarsPadding để không bị thanh trạng thái che.
 *
 * @param userProfile profile người dùng.
 * @param onProfileClick callback khi bấm nút profile.
 * @param onMenuClick callback mở Navigation Menu.
 * @param onOfflineRadarClick callback mở Offline Radar.
 * @param onSearchClick callback tìm kiếm.
 * @param onCalculatorClick callback mở máy tính.
 * @param isCalculatorActive trạng thái active của nút máy tính.
 * @param modifier modifier tùy chỉnh.
 */
@Composable
fun TopLogoBar(
    userProfile: UserProfile,
    onProfileClick: () -> Unit,
    onMenuClick: (() -> Unit)? = null,
    onOfflineRadarClick: (() -> Unit)? = null,
    onSearchClick: (() -> Unit)? = null,
    onCalculatorClick: (() -> Unit)? = null,
    isCalculatorActive: Boolean = false,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp,
        shadowElevation = 1.dp
    ) {
        // statusBarsPadding sits inside the Surface, so the surface color fills behind the status
        // bar while the buttons are pushed below it. It comes before padding, so the 8 dp is added
        // under the inset. SpaceBetween with exactly two children puts the menu at the far left
        // and the right group at the far right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ---- LEFT SIDE: HAMBURGER MENU BUTTON ----

            IconButton(
                onClick = {
                    onMenuClick?.invoke()
                },
                modifier = Modifier
                    .size(44.dp)
                    .testTag("top_menu_hamburger_button")
            ) {
                // This button is always shown. When onMenuClick is null it still takes taps but
                // does nothing.
                TopLogoBarIcons.menuIcon()
            }

            // ---- RIGHT SIDE: CALCULATOR + SEARCH + OFFLINE RADAR + PROFILE ----
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 1. Calculator Toggle Button
                if (onCalculatorClick != null) {
                    // When active, the button gets a primaryContainer fill with a primary tint.
                    // When inactive, it stays transparent with onSurfaceVariant, like the other
                    // buttons.
                    val containerColor = if (isCalculatorActive) {
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        Color.Transparent
                    }

                    // clip comes before background, so the active fill is drawn as a circle. In
                    // the other order the square corners would show.
                    IconButton(
                        onClick = onCalculatorClick,
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .background(containerColor)
                            .testTag("top_calculator_button")
                    ) {
                        Icon(
                            imageVector = Icons.Default.Calculate,
                            contentDescription = "Voice & Smart Calculator",
                            modifier = Modifier.size(22.dp),
                            tint = if (isCalculatorActive) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )
                    }
                }

                // 2. Search Button
                if (onSearchClick != null) {
                    // A null callback removes the button entirely. spacedBy only adds 8 dp between
                    // buttons that are shown, so the right group shrinks without leaving gaps.
                    IconButton(
                        onClick = onSearchClick,
                        modifier = Modifier
                            .size(42.dp)
                            .testTag("top_search_button")
                    ) {
                        TopLogoBarIcons.searchIcon()
                    }
                }

                // 3. Offline Radar Button
                if (onOfflineRadarClick != null) {
                    IconButton(
                        onClick = onOfflineRadarClick,
                        modifier = Modifier
                            .size(42.dp)
                            .testTag("btn_offline_radar_top_bar")
                    ) {
                        TopLogoBarIcons.radarIcon()
                    }
                }

                // 4. Profile Button - always rendered
                IconButton(
                    onClick = onProfileClick,
                    modifier = Modifier
                        .size(42.dp)
                        .testTag("top_profile_button")
                ) {
                    // Profile has no null check, so the right group is never empty and always
                    // holds at least this button.
                    TopLogoBarIcons.profileIcon()
                }
            }
        }
    }
}
