/*
 * Renders SlidableBottomMenu and AppNavigationDrawerContent together in a Column, sharing one
 * BottomMenuShortcutsManager. The test checks that every drawer item can be scrolled to, that
 * Settings is last and that the default pins show in the bottom menu. A long press on a drawer
 * item pins it at the end of the bottom menu. Taps in either menu report tab indices through the
 * same list, and a drawer tap also closes the drawer.
 */
package com.example.ui.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.security.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NavigationMenusTest {
    @get:Rule val rule = createComposeRule()

    @Test fun drawerListsPagesAndLongPressPinsToBottomMenu() {
        // Both composables get this one manager, so a pin made from the drawer must show up in the
        // bottom menu.
        val shortcuts = BottomMenuShortcutsManager(ApplicationProvider.getApplicationContext())
        // Both menus append to this list, so its order is the order of the clicks that select
        // tabs.
        val tabs = mutableListOf<Int>()
        var closed = 0
        rule.setContent {
            Column {
                SlidableBottomMenu(
                    selectedTab = 0,
                    shortcutsManager = shortcuts,
                    onTabSelected = { tabs += it },
                    onFastActionTrigger = {},
                    onOpenSideMenu = {}
                )
                AppNavigationDrawerContent(
                    userProfile = UserProfile(name = "Asha"),
                    currentSelectedTab = 0,
                    shortcutsManager = shortcuts,
                    onTabSelected = { tabs += it },
                    onActionSelected = {},
                    onCloseDrawer = { closed++ }
                )
            }
        }
        // every drawer item is listed, Settings last; the bottom menu starts with the default pins
        BottomMenuShortcutsManager.drawerItems.forEach { rule.onNodeWithTag("drawer_item_${it.id}").performScrollTo() }
        assertEquals("settings", BottomMenuShortcutsManager.drawerItems.last().id)
        BottomMenuShortcutsManager.DEFAULT_PINNED_IDS.forEach { rule.onNodeWithTag("bottom_menu_item_$it").assertExists() }
        // Passwords starts unpinned, so its appearance later can only come from the long press.
        rule.onNodeWithTag("bottom_menu_item_passwords").assertDoesNotExist()

        // long-press pins Passwords at the end of the bottom menu; a tap there opens its tab
        rule.onNodeWithTag("drawer_item_passwords").performScrollTo().performTouchInput { longClick() }
        assertTrue(shortcuts.isPinned("passwords"))
        // The new pin is appended after the existing ones, not inserted earlier.
        assertEquals("passwords", shortcuts.pinnedIds.last())
        rule.onNodeWithTag("bottom_menu_item_passwords").performScrollTo().performClick()

        // a tap in the drawer opens the page and closes the drawer
        rule.onNodeWithTag("drawer_item_calendar").performScrollTo().performClick()
        // 6 comes from the bottom menu tap on passwords and 4 from the drawer tap on calendar. The
        // long press added no entry.
        assertEquals(listOf(6, 4), tabs)
        // Only the drawer tap closed the drawer. The long press did not.
        assertEquals(1, closed)
    }
}
