/*
 * Runs PasswordVaultScreen against a real MainViewModel on the Robolectric application and reads
 * the system clipboard to check that a stored password is released only after the module password
 * is entered again. The test creates the vault, saves one login and locks the vault. It then tries
 * a wrong password, which must leave the clipboard empty, and the right one, which must fill it.
 * resetAppState afterwards drops the database and view-model singletons, so the next test starts
 * empty.
 */
package com.example.ui.screens

import android.app.Application
import android.os.Looper
import android.content.ClipboardManager
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.resetAppState
import com.example.ui.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PasswordVaultScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = resetAppState()

    @Test fun passwordIsCopiedOnlyAfterTheVaultIsUnlocked() {
        val vm = MainViewModel(app)
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        rule.setContent { PasswordVaultScreen(viewModel = vm, onSyncToCloud = {}) }

        rule.onNodeWithText("Module password").performTextInput("s3cret")
        rule.onNodeWithText("Confirm password").performTextInput("s3cret")
        rule.onNodeWithText("Create vault").performClick()
        // setup leaves the session open, so adding asks for nothing
        rule.onNodeWithText("Add login").performClick()
        rule.onNodeWithText("Title").performTextInput("Mail")
        rule.onNodeWithText("Username").performTextInput("me@mail.test")
        rule.onNodeWithText("Password").performScrollTo().performTextInput("hunter2")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        // Saving is asynchronous. Idling the main looper inside waitUntil lets posted work run, so
        // allCredentials can emit the new row within ten seconds.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allCredentials.value.isNotEmpty() }
        rule.onNodeWithText("Mail").assertExists()

        rule.onNodeWithText("Lock vault").performClick()
        rule.onNodeWithContentDescription("Copy password").performClick()
        rule.onNodeWithText("Enter module password to copy password").assertExists()
        // The clipboard must stay empty after the copy attempt while the vault is locked, and
        // again after the wrong password.
        assertNull(clipboard.primaryClip)
        rule.onNodeWithText("Module password").performTextInput("wrong")
        rule.onNodeWithText("Unlock").performClick()
        rule.onNodeWithText("Wrong password").assertExists()
        assertNull(clipboard.primaryClip)

        // The field is cleared first because performTextInput adds to the text already there, so
        // "wrong" would otherwise stay in front of the right password.
        rule.onNodeWithText("Module password").performTextClearance()
        rule.onNodeWithText("Module password").performTextInput("s3cret")
        rule.onNodeWithText("Unlock").performClick()
        assertEquals("hunter2", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
