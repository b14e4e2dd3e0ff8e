/*
 * Exercises UserProfileDialog with real managers built on the application context. It edits the
 * name and gender and checks the values sent to onUpdate. It picks a theme option and reads the
 * result back from ThemeManager. Finally it opens today in the calendar and checks that onNavigate
 * got a current timestamp and that the dialog asked to be dismissed once. tearDown resets the app
 * state the real managers and database touched.
 */
package com.example.ui.dialogs

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.backup.AndroidBackupManager
import com.example.data.AppDatabase
import com.example.data.repository.CommitmentRepository
import com.example.resetAppState
import com.example.security.UserProfileManager
import com.example.sync.CloudflareSyncManager
import com.example.ui.theme.ThemeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UserProfileDialogTest {
    @get:Rule val rule = createComposeRule()

    @After fun tearDown() = resetAppState()

    @Test fun profileIsEditedThemeChosenAndTodayOpenedInTheCalendar() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // Details are stored before composing, so the dialog shows the stored username with an @
        // prefix and keeps the stored phone when only the name and gender change.
        val profileManager = UserProfileManager(context).apply { updateBasicDetails("Asha", "asha", "asha@example.org", "9876543210") }
        // A database-backed repository is needed only to construct the backup and sync managers
        // the dialog requires.
        val repository = CommitmentRepository(AppDatabase.getDatabase(context))
        val themeManager = ThemeManager(context)
        // Each onUpdate call is recorded as a name, gender, phone list.
        val updates = mutableListOf<List<String>>()
        val navigated = mutableListOf<Long>()
        var dismissed = 0
        rule.setContent {
            UserProfileDialog(
                profileManager = profileManager,
                backupManager = AndroidBackupManager(context, repository),
                syncManager = CloudflareSyncManager(context, repository, profileManager),
                themeManager = themeManager,
                allCategories = emptyList(),
                onUpdate = { name, gender, phone -> updates += listOf(name, gender, phone) },
                onNavigate = { navigated += it },
                onSyncNow = {},
                onDismiss = { dismissed++ },
                onLock = {},
                onLogout = {}
            )
        }
        rule.onNodeWithText("@asha").assertExists()
        rule.onNodeWithText("Edit Profile").performClick()
        rule.onNodeWithText("Name").performTextReplacement("Asha Rao")
        // Clicking the Female option sends the gender as "FEMALE".
        rule.onNodeWithText("Female").performClick()
        rule.onNodeWithText("Save Profile").performClick()
        assertEquals(listOf(listOf("Asha Rao", "FEMALE", "9876543210")), updates)

        // Selecting this option is checked through ThemeManager state: the color option becomes
        // "DARK" and the pastel shade index becomes 1.
        rule.onNodeWithText("Pastel Mint").performScrollTo().performClick()
        assertEquals("DARK", themeManager.selectedColorOption)
        assertEquals(1, themeManager.selectedPastelShadeIndex)

        val before = System.currentTimeMillis()
        rule.onNodeWithText("Open Today in Calendar").performScrollTo().performClick()
        // The navigation argument must be no earlier than the click, and single() requires exactly
        // one navigation.
        assertTrue(navigated.single() >= before)
        // Opening the calendar also dismisses the dialog, exactly once.
        assertEquals(1, dismissed)
    }
}
