/*
 * Tests CalendarScreen with two dues in the current month and a hoisted selected date. Clicking
 * day numbers must switch the listed dues, or show the empty message. Moving to the next month
 * must report, through onMonthChanged, a date in the following month that keeps the picked day.
 * resetAppState runs after the test.
 */
package com.example.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import com.example.resetAppState
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CalendarScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun tearDown() = resetAppState()

    @Test fun choosingADayListsItsDuesAndMonthsMove() {
        // Returns the given day of the current month with the hour set to 9. Minutes, seconds and
        // milliseconds keep the current time's values, so day 10 becomes the 10th of this month at
        // 09:mm.
        fun dayOfThisMonth(day: Int) = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, 9) }.timeInMillis
        val rows = listOf(
            CommitmentEntity(id = 1, title = "Rent", dueDateTimeMillis = dayOfThisMonth(10)),
            CommitmentEntity(id = 2, title = "Gym", dueDateTimeMillis = dayOfThisMonth(20))
        )
        // The date is Compose state, so onDateSelected recomposes the screen with the new day.
        // Starting on day 20 lists only Gym.
        var selected by mutableLongStateOf(dayOfThisMonth(20))
        // A plain variable is enough here, because it is only read after the click has run.
        var monthChange = 0L
        rule.setContent {
            CalendarScreen(
                commitments = rows, notes = emptyList(), selectedDate = selected,
                onDateSelected = { selected = it }, onMonthChanged = { monthChange = it },
                onTogglePaid = {}, onTogglePin = {}, onDeleteCommitment = {}, onUpdateCommitment = {},
                onToggleNoteCompletion = {}, onUpdateNote = {}, onDeleteNote = {}, onTransferToCircle = {}
            )
        }
        rule.onNodeWithText("Gym").assertExists()
        rule.onNodeWithText("Rent").assertDoesNotExist()
        // The day cell is matched by its number text alone, so that text must appear only once on
        // screen.
        rule.onNodeWithText("10").performClick()
        rule.onNodeWithText("Rent").assertExists()
        rule.onNodeWithText("Gym").assertDoesNotExist()
        // No due falls on the 15th, which also leaves 15 as the selected day before changing
        // month.
        rule.onNodeWithText("15").performClick()
        rule.onNodeWithText("Nothing due on this day").assertExists()

        rule.onNodeWithContentDescription("Next month").performClick()
        val next = Calendar.getInstance().apply { timeInMillis = monthChange }
        val expected = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        // Only the year and month come from the expected calendar. The day compared is 15, the day
        // selected before navigating.
        assertEquals(listOf(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH), 15), listOf(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)))
    }
}
