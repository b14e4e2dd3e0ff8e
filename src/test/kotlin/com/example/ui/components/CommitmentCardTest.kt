/*
 * Renders CommitmentCard from a Compose state holder, so assigning a new copy recomposes the same
 * card and the status badge can be checked for overdue, due-today, paid and later-due rows in
 * turn. Each action callback appends a name to a list, and the final list shows which callback
 * each button fired and in what order.
 */
package com.example.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CommitmentCardTest {
    @get:Rule val rule = createComposeRule()

    @Test fun cardShowsTitleAmountStatusBadgeAndFiresActions() {
        // Milliseconds in one day.
        val day = 24 * 60 * 60 * 1000L
        // A state delegate, so each reassignment below recomposes the card; it starts three days
        // overdue.
        var commitment by mutableStateOf(
            CommitmentEntity(title = "Rent", amount = 1500.0, currency = "₹", dueDateTimeMillis = System.currentTimeMillis() - 3 * day)
        )
        val clicks = mutableListOf<String>()
        rule.setContent {
            CommitmentCard(
                commitment = commitment,
                onHistoryClick = { clicks += "history" },
                onEditClick = { clicks += "edit" },
                onDeleteClick = { clicks += "delete" },
                onAssignOfflineClick = { clicks += "assign" }
            )
        }
        rule.onNodeWithText("Rent").assertExists()
        // The amount is shown after its currency sign with two decimals: 1500.0 becomes
        // "₹1500.00".
        rule.onNodeWithText("₹1500.00").assertExists()
        rule.onNodeWithText("Overdue").assertExists()

        // Due now, so the badge switches to due today and the overdue badge goes away.
        commitment = commitment.copy(dueDateTimeMillis = System.currentTimeMillis())
        rule.onNodeWithText("Due Today").assertExists()
        rule.onNodeWithText("Overdue").assertDoesNotExist()

        // paid wins over the date; a pending one due later has no badge
        commitment = commitment.copy(status = "PAID", dueDateTimeMillis = System.currentTimeMillis() - 3 * day)
        // PAID shows its badge even though the date is three days past.
        rule.onNodeWithText("Paid / Done").assertExists()
        commitment = commitment.copy(status = "PENDING", dueDateTimeMillis = System.currentTimeMillis() + 5 * day)
        rule.onNodeWithText("Due Today").assertDoesNotExist()
        rule.onNodeWithText("Overdue").assertDoesNotExist()

        rule.onNodeWithContentDescription("Edit Commitment").performClick()
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("History").performClick()
        // Only three buttons are tapped, so "assign" never appears.
        assertEquals(listOf("edit", "delete", "history"), clicks)
    }
}
