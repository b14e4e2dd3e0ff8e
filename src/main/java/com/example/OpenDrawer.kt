package com.example

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer finishes opening or the animation is cancelled.
 */
private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
