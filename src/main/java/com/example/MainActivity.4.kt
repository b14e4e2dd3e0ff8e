package com.example

import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.security.UserProfile
import com.example.security.UserProfileManager
import com.example.ui.MainViewModel
import com.example.ui.components.TopLogoBar
import com.example.ui.navigation.SlidableBottomMenu
import kotlinx.coroutines.launch

// Top bar of the app scaffold: profile, side menu, radar, search and tab 7 toggle actions.
@Composable
private fun topBarContent(
    userProfile: UserProfile,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState,
    selectedTab: State<Int>,
    viewModel: MainViewModel,
    showUserProfileDialog: MutableState<Boolean>,
    showRadarDialog: MutableState<Boolean>,
    showUniversalSearch: MutableState<Boolean>
) {
    // The highlight and the click branch both test for tab 7, so they agree.
    TopLogoBar(
        userProfile = userProfile,
        onProfileClick = {
            showUserProfileDialog.value = true
        },
        onMenuClick = {
            coroutineScope.launch {
                // open() suspends while the drawer animates, so it runs in the caller's scope
                // because the click callback cannot suspend.
                drawerState.open()
            }
        },
        onRadarClick = {
            showRadarDialog.value = true
        },
        onSearchClick = {
            showUniversalSearch.value = true
        },
        onSettingsClick = {
            // Toggles between tab 7 and the first tab
            if (selectedTab.value == 7) {
                // Leaving tab 7 always goes to tab 0, not back to the tab shown before it.
                viewModel.setTab(0)
            } else {
                viewModel.setTab(7)
            }
        },
        isSettingsSelected = selectedTab.value == 7
    )
}

// Bottom bar of the app scaffold, hidden while the keyboard is shown.
@Composable
private fun bottomBarContent(
    isImeVisible: Boolean,
    shortcutsManager: com.example.ui.navigation.BottomMenuShortcutsManager,
    viewModel: MainViewModel,
    profileManager: UserProfileManager,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState,
    selectedTab: State<Int>,
    showUniversalSearch: MutableState<Boolean>,
    showRadarDialog: MutableState<Boolean>,
    showUserProfileDialog: MutableState<Boolean>
) {
    // While the keyboard is up, the menu is not composed at all, so none of its tabs or fast
    // actions can fire.
    if (!isImeVisible) {
        // Tags other than the four matched strings do nothing. "LOCK" acts at once; the others
        // only set dialog flags.
        SlidableBottomMenu(
            selectedTab = selectedTab.value,
            shortcutsManager = shortcutsManager,
            onTabSelected = { tab ->
                viewModel.setTab(tab)
            },
            onFastActionTrigger = { actionTag ->
                when (actionTag) {
                    "SEARCH" -> showUniversalSearch.value = true
                    "LOCK" -> profileManager.lockApp()
                    "RADAR" -> showRadarDialog.value = true
                    "PROFILE" -> showUserProfileDialog.value = true
                }
            },
            onOpenSideMenu = {
                coroutineScope.launch {
                    // Same as the top bar: the drawer opens in a coroutine because open()
                    // suspends.
                    drawerState.open()
                }
            }
        )
    }
}

@Composable
private fun snackbarHostContent(snackbarHostState: androidx.compose.material3.SnackbarHostState) {
    SnackbarHost(hostState = snackbarHostState)
}
