/*
 * Tests LocalSimVerificationScreen's number entry. A one-digit number must be refused with its
 * message. Completing it to ten digits must lead to the proceed button, whose title is passed in.
 * Clicking that button must hand a successful SimBindingResult to onVerificationSuccess. The
 * result must carry the number with its prefix, a binding id built from the last four digits, and
 * a verification code that is shown on screen.
 */
package com.example.ui.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.security.SimBindingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LocalSimVerificationScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test fun enteredNumberIsBoundToSimAndHandedOn() {
        // Set only by the success callback, and read after the proceed button is clicked.
        var bound: SimBindingResult? = null
        rule.setContent {
            LocalSimVerificationScreen(onVerificationSuccess = { bound = it }, onInitiateProfileSetup = {}, buttonTitle = "Proceed to Profile Creation")
        }
        // a number too short for the handshake is refused with its message
        rule.onNodeWithText("Mobile Number").performTextInput("1")
        rule.onNodeWithText("Verify SIM").performClick()
        // Verification finishes asynchronously, so the message is polled. onAllNodes yields an
        // empty list rather than failing while it is absent.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Invalid mobile number. Please check the digits.")).fetchSemanticsNodes().isNotEmpty() }

        // The text is added after the "1" already in the field, giving 1234567890.
        rule.onNodeWithText("Mobile Number").performTextInput("234567890")
        rule.onNodeWithText("Verify SIM").performClick()
        // The proceed button carries the title passed in buttonTitle, and it appears only after
        // verification succeeds.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Proceed to Profile Creation")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Proceed to Profile Creation").performScrollTo().performClick()

        val result = bound!!
        assertTrue(result.isSuccess)
        // The ten entered digits are stored with a +91 prefix.
        assertEquals("+911234567890", result.mobileNumber)
        // The binding id contains 7890, the last four digits of the number.
        assertTrue(result.bindingId.startsWith("BIND-7890-SIM-"))
        // the code sent during the handshake was auto-filled
        rule.onNodeWithText(result.verificationCode).assertExists()
    }
}
