/*
 * Checks UniversalSearchSheet filtering. A lowercase query must match both a commitment's purpose
 * notes and a note's content, in any letter case. Non-matching commitments and notes must be
 * hidden. Clicking the matching note must pass that exact NoteEntity to onSelectNote.
 */
package com.example.ui.dialogs

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UniversalSearchSheetTest {
    @get:Rule val rule = createComposeRule()

    @Test fun aWordOfANotesContentFindsItAndOpensIt() {
        val opened = mutableListOf<NoteEntity>()
        // "Passport" is capitalised here while the query is lowercase, so the match must ignore
        // case and look inside the content, not only the title.
        val trip = NoteEntity(id = 1, title = "Trip", content = "Pack the Passport and charger")
        rule.setContent {
            UniversalSearchSheet(
                commitments = listOf(
                    CommitmentEntity(id = 3, title = "Visa fee", purposeNotes = "needs passport copy", dueDateTimeMillis = 1_900_000_000_000L),
                    CommitmentEntity(id = 4, title = "Rent", dueDateTimeMillis = 1_900_000_000_000L)
                ),
                notes = listOf(trip, NoteEntity(id = 2, title = "Groceries", content = "milk")),
                onDismiss = {},
                onSelectCommitment = {},
                onSelectNote = { opened += it }
            )
        }
        rule.onNodeWithText("Search commitments and notes").performTextInput("passport")
        rule.onNodeWithText("Visa fee").assertExists()
        rule.onNodeWithText("Rent").assertDoesNotExist()
        rule.onNodeWithText("Groceries").assertDoesNotExist()
        rule.onNodeWithText("Trip").performClick()
        // Comparing whole lists checks that exactly one note was opened and that it is the same
        // object.
        assertEquals(listOf(trip), opened)
    }
}
