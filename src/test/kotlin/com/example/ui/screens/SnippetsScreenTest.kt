/*
 * Drives SnippetsScreen with snippets collected from a real MainViewModel, wiring each callback to
 * the matching view model call except the circle hand-over, which is kept in a local variable. One
 * saved snippet is copied, which must raise its usage count and put its text with the share footer
 * on the clipboard. The test then checks what the offline hand-over passes on and that Edit opens
 * the view model's editor.
 */
package com.example.ui.screens

import android.app.Application
import android.os.Looper
import android.content.ClipboardManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.SnippetEntity
import com.example.offline.OfflineAssignmentItem
import com.example.resetAppState
import com.example.ui.MainViewModel
import com.example.security.ShareBrandingManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SnippetsScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = resetAppState()

    @Test fun copiedSnippetCountsItsUseAndCanBeHandedOver() {
        val vm = MainViewModel(app)
        var handedOver: OfflineAssignmentItem? = null
        // The snippet is saved before composition, but it only appears once the database write
        // completes, which the first waitUntil waits for.
        vm.saveSnippet(SnippetEntity(title = "Greeting", content = "Hello there"))
        rule.setContent {
            val snippets by vm.allSnippets.collectAsState()
            SnippetsScreen(
                snippets = snippets,
                circles = emptyList(),
                onAddSnippet = { vm.openAddSnippet() },
                onUpdateSnippet = { vm.saveSnippet(it) },
                onDeleteSnippet = { vm.deleteSnippet(it) },
                onCopySnippet = { vm.copySnippetToClipboard(it) },
                onExecuteSnippet = { vm.executeSnippet(it) },
                onExecuteSnippetAt = { s, millis -> vm.executeSnippetAt(s, millis) },
                onTransferToCircle = { handedOver = it },
                viewModel = vm
            )
        }
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allSnippets.value.isNotEmpty() }
        // The subtitle shows category, group and use count. Replies and Personal are not set on
        // the saved entity here, so they are default values.
        rule.onNodeWithText("Replies · Personal · used 0 times").assertExists()

        rule.onNodeWithContentDescription("Copy snippet").performClick()
        // Copying raises usageCount through the view model asynchronously, so the wait polls until
        // it reads 1 before the subtitle is checked.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allSnippets.value.single().usageCount == 1 }
        rule.onNodeWithText("Replies · Personal · used 1 times").assertExists()
        // copy-to-share carries the share footer (on by default)
        assertEquals("Hello there\n\n" + ShareBrandingManager.BRANDING_FOOTER, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        // offline hand-over as a snippet; edit goes to the view model's snippet sheet
        rule.onNodeWithContentDescription("Assign offline").performClick()
        // The hand-over item carries type SNIPPET, the snippet's content rather than its title,
        // and its category.
        assertEquals(listOf("SNIPPET", "Hello there", "Replies"), handedOver!!.let { listOf(it.itemType, it.purposeOrContent, it.category) })
        rule.onNodeWithContentDescription("Edit snippet").performClick()
        // Edit opens no editor inside the screen. It sets the view model's editingSnippet to the
        // clicked snippet.
        assertEquals("Greeting", vm.editingSnippet.value?.title)
    }
}
