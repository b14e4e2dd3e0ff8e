/*
 * Mounts SettingsScreen with a real MainViewModel and its managers, passing no-ops for the cloud,
 * notification and profile callbacks. It checks three flows: custom categories with local backups,
 * the share footer switch for each module, and the app lock switch that needs a quick PIN. View
 * model work finishes in posted or background tasks, so each wait idles the main looper before it
 * polls state. resetAppState after each test drops the database, view-model factory and share
 * footer singletons, so switch states and rows do not carry over between tests.
 */
package com.example.ui.screens

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.resetAppState
import com.example.ui.MainViewModel
import com.example.ui.theme.ThemeManager
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import com.example.data.model.SnippetEntity
import com.example.security.ShareBrandingManager
import com.example.security.ShareModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = resetAppState()

    /**
     * Categories are collected as Compose state inside setContent, so adding or deleting one
     * recomposes the list. Every other input is a view model member or a no-op lambda.
     */
    private fun showSettings(vm: MainViewModel) {
        rule.setContent {
            val categories by vm.allCategories.collectAsState()
            SettingsScreen(
                lockManager = vm.lockManager,
                backupManager = vm.backupManager,
                customCategories = categories,
                onAddCustomCategory = { name, group, hex -> vm.addCustomCategory(name, group, hex) },
                onDeleteCustomCategory = { vm.deleteCustomCategory(it) },
                onCreateBackup = { vm.createLocalAndroidBackup() },
                onRestoreBackup = { vm.restoreFromSnapshot(it) },
                onDeleteBackup = { vm.deleteSnapshot(it) },
                onSaveOnesignalConfig = {},
                onRunOnesignalNotifications = {},
                onSyncProfileToMetadata = {},
                onResetProfile = {},
                onToggleUserProfile = {},
                themeManager = ThemeManager(app),
                syncManager = vm.syncManager,
                onPullGlobalCloudData = {},
                onPullCurrentCloudData = {},
                onConnectCloud = {},
                onSyncNow = {},
                onLogout = {},
                viewModel = vm
            )
        }
    }

    @Test fun customCategoryAndBackupAreCreatedFromSettings() {
        val vm = MainViewModel(app)
        showSettings(vm)
        rule.onNodeWithText("New category").performScrollTo().performTextInput("Gym")
        // hasClickAction narrows the match to the clickable option labelled PERSONAL.
        rule.onNode(hasText("PERSONAL") and hasClickAction()).performScrollTo().performClick()
        rule.onNodeWithText("Add").performScrollTo().performClick()
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allCategories.value.any { it.name == "Gym" } }
        val gym = vm.allCategories.value.single { it.name == "Gym" }
        // Checks the group and colour hex the new category was stored with after the PERSONAL
        // option was chosen.
        assertEquals(listOf("PERSONAL", "#C46747"), listOf(gym.groupType, gym.colorHex))
        // only custom categories can be deleted
        rule.onNodeWithText("EMI & Loans").assertExists()
        // EMI & Loans is listed with no delete button while Gym has one, so built-in categories
        // cannot be removed here.
        rule.onNodeWithContentDescription("Delete EMI & Loans").assertDoesNotExist()
        rule.onNodeWithContentDescription("Delete Gym").performScrollTo().performClick()
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allCategories.value.none { it.name == "Gym" } }

        rule.onNodeWithText("Create backup").performScrollTo().performClick()
        // The new backup appears as a row whose text contains duetrack_backup_, and the backup
        // manager must then list exactly one local snapshot.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); rule.onAllNodesWithText("duetrack_backup_", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, vm.backupManager.getLocalSnapshots().size)
        rule.onNodeWithContentDescription("Delete backup").performScrollTo().performClick()
        // The delete is done when no "Delete backup" button is left.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); rule.onAllNodesWithContentDescription("Delete backup").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun sharedSnippetCarriesTheFooterUntilItsSwitchIsTurnedOff() {
        val vm = MainViewModel(app)
        showSettings(vm)
        vm.saveSnippet(SnippetEntity(title = "Bank", content = "IBAN 42"))
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allSnippets.value.isNotEmpty() }
        val snippet = vm.allSnippets.value.single()
        // executeSnippet starts a chooser activity. The shared text is read from the Intent
        // wrapped in the chooser's EXTRA_INTENT, taken from Robolectric's record of started
        // activities. Each call takes one started activity off that record.
        fun sharedText(): String {
            vm.executeSnippet(snippet)
            val chooser = shadowOf(app).nextStartedActivity
            return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        }
        // With the footer on, a blank line separates the snippet content from BRANDING_FOOTER.
        assertEquals("IBAN 42\n\n" + ShareBrandingManager.BRANDING_FOOTER, sharedText())
        // nothing shares a calculation, so its module has no switch
        rule.onNodeWithText("Calculator Records").assertDoesNotExist()
        // Three toggles sit beside the Snippets Hub label. The test picks one by the SNIPPETS
        // ordinal, so it relies on the switches being laid out in ShareModule declaration order.
        rule.onAllNodes(isToggleable() and hasAnySibling(hasText("Snippets Hub"))).assertCountEquals(3)
        rule.onAllNodes(isToggleable() and hasAnySibling(hasText("Snippets Hub")))[ShareModule.SNIPPETS.ordinal].performScrollTo().performClick()
        // With the snippet switch off, the shared text is exactly the snippet content, with no
        // footer.
        assertEquals("IBAN 42", sharedText())
        // both shares counted as uses
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allSnippets.value.single().usageCount == 2 }
    }

    @Test fun appLockSwitchStaysOffUntilAQuickPinIsSet() {
        val vm = MainViewModel(app)
        val profiles = vm.lockManager.profileManager
        // An offline account exists before the screen opens, so the switch works on a real profile
        // that has no quick PIN yet.
        profiles.setupOfflineAccount(vaultName = "Home")
        showSettings(vm)
        val lockSwitch = rule.onAllNodes(isToggleable() and hasAnySibling(hasText("Lock the app")))[0]
        // Without a quick PIN, the click leaves the switch off, keeps isAppLockEnabled false and
        // shows the hint.
        lockSwitch.performClick().assertIsOff()
        assertFalse(profiles.userProfile.isAppLockEnabled)
        rule.onNodeWithText("Set a quick PIN first to lock the app").assertExists()

        rule.onNodeWithText("New quick PIN").performScrollTo().performTextInput("2468")
        rule.onNodeWithText("Change PIN").performScrollTo().performClick()
        rule.onNodeWithText("Set a quick PIN first to lock the app").assertDoesNotExist()
        // The same switch is clicked again now that a PIN is set, and this time the setting must
        // turn on.
        lockSwitch.performScrollTo().performClick()
        assertTrue(profiles.userProfile.isAppLockEnabled)
    }
}
