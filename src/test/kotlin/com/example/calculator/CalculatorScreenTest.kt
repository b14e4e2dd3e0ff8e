/*
 * Drives the calculator screen through its on-screen keys under Robolectric and checks three
 * things: the shown result, the calculation the view model stores, and the amount handed to
 * onSaveAmount. Each test composes CalculatorScreen with a MainViewModel built on the test
 * application, then presses keys by their labels. resetAppState runs after each test and drops the
 * singletons, so the next test gets a new database and view model.
 */
package com.example.calculator

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.resetAppState
import com.example.ui.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CalculatorScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Created on first use inside setContent, on this test's application.
     */
    private val vm by lazy { MainViewModel(app) }
    /**
     * Holds the amount, title and category passed to onSaveAmount; stays null until Save is
     * pressed.
     */
    private var saved: Triple<Double, String, String>? = null

    @After fun tearDown() = resetAppState()

    /**
     * Each character is one key label, so "12×3=" clicks 1, 2, ×, 3 and =. A label shown on more
     * than one node would make onNodeWithText fail.
     */
    private fun press(keys: String) = keys.forEach { rule.onNodeWithText(it.toString()).performClick() }

    @Test fun resultIsKeptAsCalculationAndSavedAsAmount() {
        rule.setContent { CalculatorScreen(viewModel = vm, onBack = {}, onSaveAmount = { a, t, c -> saved = Triple(a, t, c) }) }
        press("12×3=")
        rule.onNodeWithText("36").assertExists()
        // The calculation is stored off the composition. Each poll idles the main looper and then
        // checks the stored list, for up to ten seconds.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.allCalculations.value.isNotEmpty() }
        assertEquals(listOf("12×3", 36.0, "36"), vm.allCalculations.value.single().let { listOf(it.expression, it.result, it.resultFormatted) })
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("12×3 = 36"))

        rule.onNodeWithText("Save amount").performScrollTo().performClick()
        rule.onNodeWithText("Payment").performClick()
        rule.onNodeWithText("Title").performTextInput("Lunch")
        rule.onNodeWithText("Save").performClick()
        // No category was chosen, so General is what the save form starts with.
        assertEquals(Triple(36.0, "Lunch", "General"), saved)
        assertFalse(vm.calculatorSaveTab.value)
    }

    @Test fun evaluatesWithPrecedencePercentAndDivisionByZero() {
        rule.setContent { CalculatorScreen(viewModel = vm, onBack = {}, onSaveAmount = { _, _, _ -> }) }
        // 2+3×4-6÷4 evaluates as 2+12-1.5 = 12.5, so × and ÷ bind tighter than + and -.
        press("2+3×4-6÷4=")
        rule.onNodeWithText("12.5").assertExists()
        // C clears the display; 50% becomes 0.5, and 0.5×30 gives 15.
        press("C50%×30=")
        rule.onNodeWithText("15").assertExists()
        // an operator after another replaces it; a digit after = starts anew
        press("C7×+10=")
        rule.onNodeWithText("17").assertExists()
        // No C before this press: the 9 after the previous = starts a new expression.
        press("9÷0=")
        rule.onNodeWithText("Error").assertExists()
    }
}
