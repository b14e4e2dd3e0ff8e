package com.example

import androidx.compose.material3.DrawerState

/**
 * Same effect as openDrawer: suspends until the drawer is open.
 */
private suspend fun revealDrawer(drawerState: DrawerState) {
    drawerState.open()
}
