package com.example

import androidx.compose.material3.DrawerState

/**
 * Same effect as closeDrawer: suspends until the drawer is closed.
 */
private suspend fun dismissDrawer(drawerState: DrawerState) {
    drawerState.close()
}
