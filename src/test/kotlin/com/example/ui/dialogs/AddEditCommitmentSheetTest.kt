/*
 * Checks AddEditCommitmentSheet in two ways. The first test submits a blank title to see the
 * refusal, then fills each field and checks how every choice is stored on the CommitmentEntity
 * passed to onSave. The second feeds the sheet from a state holder under an Indian locale, first
 * as a new due and then as an existing one, to see which currency the field shows.
 */
package com.example.ui.dialogs

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CustomCategoryEntity
import com.example.ui.localization.LocaleManager
import com.example.ui.localization.LocalizationData
import com.example.ui.localization.ProvideLocaleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AddEditCommitmentSheetTest {
    @get:Rule val rule = createComposeRule()

    @Test fun emptyTitleIsRefusedThenTheFilledFormIsSaved() {
        val saved = mutableListOf<CommitmentEntity>()
        // A fixed timestamp that is never edited, so it must come through unchanged.
        val due = 1_900_000_000_000L
        rule.setContent {
            AddEditCommitmentSheet(
                existingCommitment = CommitmentEntity(title = "", dueDateTimeMillis = due, circleId = 3),
                categories = listOf(CustomCategoryEntity(name = "Rent & Housing", groupType = "FINANCIAL", colorHex = "#B5634D")),
                circles = listOf(CircleEntity(id = 3, name = "Flat")),
                circleMembers = listOf(CircleMemberEntity(id = 11, circleId = 3, name = "Ravi"), CircleMemberEntity(id = 12, circleId = 3, name = "Mia")),
                onDismiss = {},
                onSave = { saved += it }
            )
        }
        // performScrollTo is needed because the sheet scrolls and the button may start off screen.
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.onNodeWithText("Title is required").assertExists()
        // A refused form never calls onSave.
        assertTrue(saved.isEmpty())

        rule.onNodeWithText("Title").performTextInput("Flat rent")
        rule.onNodeWithText("Amount").performTextInput("1200.5")
        rule.onNodeWithText("Quarterly").performScrollTo().performClick()
        rule.onNodeWithText("Rent & Housing").performScrollTo().performClick()
        rule.onNodeWithText("High").performScrollTo().performClick()
        rule.onNodeWithText("1 hour").performScrollTo().performClick()
        rule.onNodeWithText("Ravi").performScrollTo().performClick()
        rule.onNodeWithText("Mia").performScrollTo().performClick()
        rule.onNodeWithText("Save").performScrollTo().performClick()

        val c = saved.single()
        // The id stays 0, as given on the passed commitment.
        assertEquals(0L, c.id)
        assertEquals("Flat rent", c.title)
        assertEquals(1200.5, c.amount!!, 0.0)
        assertEquals(due, c.dueDateTimeMillis)
        // Each chip label is stored as its upper-case code: "Quarterly" → "QUARTERLY", "High" →
        // "HIGH".
        assertEquals("QUARTERLY", c.recurringType)
        assertEquals("Rent & Housing", c.customLabel)
        assertEquals("HIGH", c.priority)
        // "1 hour" is stored as 60 minutes.
        assertEquals(60, c.reminderBeforeMinutes)
        assertEquals(3L, c.circleId)
        // Both selected member ids, 11 and 12, are joined with a comma and no space.
        assertEquals("11,12", c.assignedMemberIds)
    }

    @Test fun newDueStartsInTheCountryCurrencyWhileAnEditedOneKeepsItsOwn() {
        // A locale set to India, whose currency the sheet should take up for new dues.
        val india = LocaleManager().apply { updateCountry(LocalizationData.findCountry("India")) }
        // Null means the sheet opens for a new due; assigning below reuses the same sheet.
        var existing by mutableStateOf<CommitmentEntity?>(null)
        rule.setContent {
            ProvideLocaleManager(india) {
                // Positional arguments: the commitment, then empty categories, circles and
                // members.
                AddEditCommitmentSheet(existing, emptyList(), emptyList(), emptyList(), onDismiss = {}, onSave = {})
            }
        }
        rule.onNodeWithText("Currency").assert(hasText("₹"))

        // An existing due keeps its own "$" even under the Indian locale.
        existing = CommitmentEntity(id = 7, title = "Rent", dueDateTimeMillis = 1L, currency = "$")
        rule.onNodeWithText("Currency").assert(hasText("$"))
    }
}
