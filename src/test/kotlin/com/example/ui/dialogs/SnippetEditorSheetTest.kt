/*
 * Checks SnippetEditorSheet's create flow. The system clipboard is filled, pasted into the sheet,
 * and a save is attempted and refused because the title is still empty. Then a title, a circle and
 * a custom tag are added. The single saved SnippetEntity must carry the clipboard text, the custom
 * tag and the chosen circle's id.
 */
package com.example.ui.dialogs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CircleEntity
import com.example.data.model.SnippetEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SnippetEditorSheetTest {
    @get:Rule val rule = createComposeRule()

    @Test fun pastedTextWithACustomTagIsSavedToTheChosenCircle() {
        // The clipboard is filled before the sheet is composed, so the Paste Clipboard button has
        // text to read.
        val context: Context = ApplicationProvider.getApplicationContext()
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("bank", "IFSC HDFC0001234"))
        val saved = mutableListOf<SnippetEntity>()
        rule.setContent {
            // A null existingSnippet opens the sheet for a new snippet. The only circle offered
            // has id 2.
            SnippetEditorSheet(existingSnippet = null, circles = listOf(CircleEntity(id = 2, name = "Office", iconEmoji = "🏢")), onDismiss = {}, onSave = { saved += it })
        }
        // Pasting fills only the content. The title stays empty, so the next save is refused with
        // the message.
        rule.onNodeWithText("Paste Clipboard").performClick()
        rule.onNodeWithText("Save Snippet").performScrollTo().performClick()
        rule.onNodeWithText("Title and content are required").assertExists()
        assertTrue(saved.isEmpty())

        rule.onNodeWithText("Title (to remember)").performTextInput("Bank details")
        // A circle chip's label is its emoji, a space and its name.
        rule.onNodeWithText("🏢 Office").performScrollTo().performClick()
        // The custom tag flow opens a name field whose entry only takes effect once the confirm
        // icon is clicked.
        rule.onNodeWithText("+ Custom").performScrollTo().performClick()
        rule.onNodeWithText("Tag name").performTextInput("Payments")
        rule.onNodeWithContentDescription("Confirm Tag").performClick()
        rule.onNodeWithText("Save Snippet").performScrollTo().performClick()

        val snippet = saved.single()
        assertEquals("Bank details", snippet.title)
        assertEquals("IFSC HDFC0001234", snippet.content)
        assertEquals("Payments", snippet.categoryTag)
        // The circle was given as id 2, and the saved snippet holds it as a Long.
        assertEquals(2L, snippet.circleId)
    }
}
