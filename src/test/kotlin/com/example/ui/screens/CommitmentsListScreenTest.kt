/*
 * Checks how CommitmentsListScreen narrows the list by search text and status filter, with both
 * values hoisted into Compose state. The callbacks write the state back, so each change recomposes
 * the screen. The test also checks that the transfer button on a card passes that commitment,
 * turned into an OfflineAssignmentItem, to onTransferToCircle.
 */
package com.example.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import com.example.offline.OfflineAssignmentItem
import com.example.resetAppState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CommitmentsListScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun tearDown() = resetAppState()

    @Test fun searchTextAndStatusNarrowTheList() {
        // Rent is due in 5 days and pending, Gym is due now and paid with notes, and Car loan was
        // due 5 days ago and is pending.
        val now = System.currentTimeMillis()
        val rows = listOf(
            CommitmentEntity(id = 1, title = "Rent", dueDateTimeMillis = now + 5 * 86_400_000L),
            CommitmentEntity(id = 2, title = "Gym", purposeNotes = "monthly fee", dueDateTimeMillis = now, status = "PAID"),
            CommitmentEntity(id = 3, title = "Car loan", dueDateTimeMillis = now - 5 * 86_400_000L)
        )
        var query by mutableStateOf("")
        var status by mutableStateOf("ALL")
        var transferred: OfflineAssignmentItem? = null
        rule.setContent {
            CommitmentsListScreen(
                commitments = rows, searchQuery = query, selectedCategoryFilter = "ALL", selectedStatusFilter = status,
                onSearchQueryChange = { query = it }, onCategoryFilterChange = {}, onStatusFilterChange = { status = it },
                onClearFilters = { query = ""; status = "ALL" },
                onTogglePaid = {}, onTogglePin = {}, onDeleteCommitment = {}, onUpdateCommitment = {},
                onTransferToCircle = { transferred = it }
            )
        }
        // The uppercase query matches only Gym's lowercase purpose notes, so the search ignores
        // case and covers notes, leaving 1 of 3.
        rule.onNodeWithText("Search dues").performTextInput("FEE")
        rule.onNodeWithText("1 of 3 dues").assertExists()
        rule.onNodeWithText("Gym").assertExists()
        rule.onNodeWithText("Rent").assertDoesNotExist()

        // onClearFilters resets both the query and the status.
        rule.onNodeWithText("Clear").performClick()
        // The clickable matcher picks the filter chip, since the same word can appear on other
        // nodes that cannot be clicked.
        rule.onNode(hasText("Overdue") and hasClickAction()).performClick()
        rule.onNodeWithText("Car loan").assertExists()
        rule.onNodeWithText("Gym").assertDoesNotExist()
        // Car loan is the only card left, so its transfer button is the one clicked.
        rule.onNodeWithContentDescription("Assign Offline via Wi-Fi/Bluetooth").performClick()
        assertEquals("Car loan", transferred?.title)

        rule.onNodeWithText("Pending").performClick()
        // Pending keeps Rent and the overdue Car loan, 2 of 3, and drops only the paid Gym.
        rule.onNodeWithText("2 of 3 dues").assertExists()
        rule.onNodeWithText("Gym").assertDoesNotExist()
    }
}
