/*
 * Types a command into QuickCommandEntryBox, taps create, and checks that no item was made and the
 * text stayed in the field. The box is then hidden, which removes the create button, and reopened
 * with Quick Speak, where the typed text is still present.
 */
package com.example.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class QuickCommandEntryBoxTest {
    @get:Rule val rule = createComposeRule()

    @Test fun unreadableCommandStaysInBoxAndBoxHidesAndReopens() {
        // One counter serves both callbacks, so any item of either kind makes it non-zero.
        var created = 0
        rule.setContent { QuickCommandEntryBox(onAddCommitment = { created++ }, onAddNote = { created++ }) }
        // the parser's patterns are hidden strings here, so it cannot read this: nothing is created, nothing crashes
        rule.onNodeWithText("Review legal brief tomorrow at 2pm @Alex Phase 2").performTextInput("Pay rent 500")
        rule.onNodeWithContentDescription("Create Item").performClick()
        rule.onNodeWithText("Pay rent 500").assertExists()
        assertEquals(0, created)

        rule.onNodeWithText("Hide").performClick()
        // Hiding the box removes its create button.
        rule.onNodeWithContentDescription("Create Item").assertDoesNotExist()
        rule.onNodeWithContentDescription("Quick Speak").performClick()
        // The reopened box still holds the text typed before it was hidden.
        rule.onNodeWithText("Pay rent 500").assertExists()
    }
}
