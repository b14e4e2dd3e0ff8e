/*
 * Drives NotesScreen with a note list held in Compose state and records what its callbacks
 * receive, so the test checks only what the screen derives from its inputs: pinned notes are drawn
 * above the others, and the quick title field hands its text to onAddTitleNote. Pinning is done by
 * rewriting the state list, which recomposes the screen.
 */
package com.example.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.NoteEntity
import com.example.resetAppState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h800dp")
class NotesScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun tearDown() = resetAppState()

    @Test fun pinnedNoteMovesToTopAndTitleNoteIsSaved() {
        // The notes are Compose state so that onTogglePin's copy with isPinned flipped recomposes
        // the screen; a plain list would leave the order unchanged after the click.
        var notes by mutableStateOf(listOf(NoteEntity(id = 1, title = "Groceries"), NoteEntity(id = 2, title = "Passport")))
        val titles = mutableListOf<String>()
        rule.setContent {
            NotesScreen(
                notes = notes,
                onAddNote = {},
                onAddTitleNote = { titles += it },
                onTogglePin = { n -> notes = notes.map { if (it.id == n.id) it.copy(isPinned = !it.isPinned) else it } },
                onToggleCompletion = {},
                onDeleteNote = {},
                onTransferToCircle = {}
            )
        }
        // Compares vertical positions in root coordinates; a smaller top means the row is drawn
        // higher.
        fun top(title: String) = rule.onNodeWithText(title).getUnclippedBoundsInRoot().top
        assertTrue(top("Groceries") < top("Passport"))
        // Index 1 is the second Pin button. While neither note is pinned, that button belongs to
        // the second note in the list.
        rule.onAllNodesWithText("Pin")[1].performClick()
        assertTrue(top("Passport") < top("Groceries"))
        rule.onNodeWithText("Pinned").assertExists()

        rule.onNodeWithText("Quick note title").performTextInput("Call plumber")
        rule.onNodeWithContentDescription("Save title note").performClick()
        assertEquals(listOf("Call plumber"), titles)
    }
}
