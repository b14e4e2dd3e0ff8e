/*
 * Renders DashboardScreen with summary, trend and breakdown values computed by a real
 * MainViewModel from the same rows and notes. It checks that each summary label sits in the same
 * node as its value. Inside the scrollable list it checks that the week view shows pending dues
 * from today on. It then checks that choosing Today narrows the list to today's dues and
 * reminders.
 */
package com.example.ui.screens

import android.app.Application
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.resetAppState
import com.example.ui.MainViewModel
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DashboardScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun tearDown() = resetAppState()

    @Test fun totalsComeFromTheRowsAndTheRangeNarrowsTheDues() {
        val vm = MainViewModel(ApplicationProvider.getApplicationContext<Application>())
        // Every due time below is an offset from the start of today, so the expected counts do not
        // depend on the current hour.
        val today = startOfDay(System.currentTimeMillis())
        val day = 86_400_000L
        // Gym at one millisecond before today and Old loan two days back are overdue. Insurance at
        // three days plus an hour and Gym have no amount, so the money totals hold even when they
        // fall in another month.
        val rows = listOf(
            CommitmentEntity(id = 1, title = "Rent", dueDateTimeMillis = today + 3_600_000L, amount = 100.0),
            CommitmentEntity(id = 2, title = "Insurance", dueDateTimeMillis = today + 3 * day + 3_600_000L),
            CommitmentEntity(id = 3, title = "Gym", dueDateTimeMillis = today - 1),
            CommitmentEntity(id = 4, title = "Old loan", dueDateTimeMillis = today - 2 * day),
            CommitmentEntity(id = 5, title = "Netflix", dueDateTimeMillis = today + 60_000L, amount = 40.0, status = "PAID")
        )
        val notes = listOf(NoteEntity(id = 1, title = "Call bank", isReminderEnabled = true, reminderDateTimeMillis = today + 7_200_000L))
        rule.setContent {
            DashboardScreen(
                commitments = rows, notes = notes, circles = emptyList(), circleMembers = emptyList(),
                summary = vm.computeDailySummary(rows, notes),
                monthlyTrends = vm.computeMonthlyTrends(rows, emptyList()),
                categoryBreakdown = vm.computeCategoryBreakdown(rows),
                profileManager = vm.profileManager,
                onAddCommitment = {}, onAddNote = {}, onToggleNotePin = {}, onToggleNoteCompletion = {}, onDeleteNote = {},
                onTogglePaid = {}, onTogglePin = {}, onDeleteCommitment = {}, onUpdateCommitment = {},
                onOpenCommitments = {}, onOpenNotes = {}, onOpenCircles = {}, onOpenCalendar = {},
                onDateSelected = {}, onConnectOnline = {}, onOpenSearch = {}, onTransferToCircle = {}, viewModel = vm
            )
        }
        // Due today 1 is Rent, since paid Netflix is excluded. Next 7 days 2 is Rent and
        // Insurance. Month total 140.00 is Rent's pending 100 plus Netflix's paid 40.
        listOf("Due today" to "1", "Next 7 days" to "2", "Overdue" to "2", "Pending this month" to "₹100.00",
            "Paid this month" to "₹40.00", "Month total" to "₹140.00", "Reminders" to "1").forEach { (label, value) ->
            rule.onNodeWithText(label).assert(hasText(value))
        }

        // this week lists the pending dues from today on, not the overdue or paid ones; today drops Insurance
        val list = rule.onNode(hasScrollToIndexAction())
        // Items are scrolled to before being checked, because the lazy list composes only rows
        // near the viewport.
        list.performScrollToNode(hasText("Insurance"))
        rule.onNodeWithText("Gym").assertDoesNotExist()
        rule.onNodeWithText("Netflix").assertDoesNotExist()
        list.performScrollToNode(hasText("Today"))
        rule.onNodeWithText("Today").performClick()
        list.performScrollToNode(hasText("Rent"))
        rule.onNodeWithText("Insurance").assertDoesNotExist()
        // The note's reminder is two hours into today, so it is listed under Today.
        rule.onNodeWithText("Call bank").assertExists()
    }
}
