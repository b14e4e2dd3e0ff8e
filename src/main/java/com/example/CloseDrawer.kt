package com.example

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer finishes closing or the animation is cancelled.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
