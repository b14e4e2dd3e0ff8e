/*
 * Edits a note in AddEditNoteSheet and checks the text stored on the NoteEntity passed to onSave.
 * The first test makes a selected word bold, picks a colour and an alignment, and checks that id
 * and creation time survive the edit. The second removes a bullet from a later line and then
 * inserts bold text, to show where the cursor ended up.
 */
package com.example.ui.dialogs

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.NoteEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AddEditNoteSheetTest {
    @get:Rule val rule = createComposeRule()

    @Test fun selectedWordIsMadeBoldFromTheToolbarAndTheEditedNoteSaved() {
        val saved = mutableListOf<NoteEntity>()
        rule.setContent {
            AddEditNoteSheet(
                existingNote = NoteEntity(id = 4, title = "Shopping", content = "buy milk", createdAtMillis = 5L),
                circles = emptyList(),
                circleMembers = emptyList(),
                onDismiss = {},
                onSave = { saved += it }
            )
        }
        // The selection 4 to 8 covers "milk" in "buy milk".
        rule.onNode(hasSetTextAction() and hasText("buy milk")).performTextInputSelection(TextRange(4, 8))
        rule.onNodeWithContentDescription("Bold").performClick()
        // The swatch described as "Sky Breeze" is stored as "#E0F3F7".
        rule.onNodeWithContentDescription("Sky Breeze").performScrollTo().performClick()
        rule.onNodeWithText("Center").performScrollTo().performClick()
        rule.onNodeWithText("Save").performScrollTo().performClick()

        val note = saved.single()
        // Bold wraps the selected text in double asterisks.
        assertEquals("buy **milk**", note.content)
        assertEquals("#E0F3F7", note.colorHex)
        assertEquals("CENTER", note.textAlignment)
        assertEquals(4L, note.id)
        // Id and creation time come through the edit unchanged.
        assertEquals(5L, note.createdAtMillis)
    }

    @Test fun bulletRemovedAtTheStartOfALaterLineKeepsTheCursorOnThatLine() {
        val saved = mutableListOf<NoteEntity>()
        rule.setContent {
            AddEditNoteSheet(NoteEntity(title = "Shopping", content = "buy milk\n• eggs"), emptyList(), emptyList(), {}, { saved += it })
        }
        // "buy milk\n" is 9 characters, so the cursor sits at the start of the bulleted second
        // line.
        rule.onNode(hasSetTextAction() and hasText("buy milk\n• eggs")).performTextInputSelection(TextRange(9))
        // On a line that already has a bullet, the toolbar button removes the "• " prefix.
        rule.onNodeWithContentDescription("Bullet List").performClick()
        // With nothing selected, Bold inserts "**text**" at the cursor.
        rule.onNodeWithContentDescription("Bold").performClick()
        rule.onNodeWithText("Save").performScrollTo().performClick()

        // "**text**" lands before "eggs", so after the two bullet characters were removed the
        // cursor stayed at the start of that line.
        assertEquals("buy milk\n**text**eggs", saved.single().content)
    }
}
