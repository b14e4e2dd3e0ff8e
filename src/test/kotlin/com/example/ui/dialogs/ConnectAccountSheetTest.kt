/*
 * Walks ConnectAccountSheet through linking a cloud account by email. Connecting is refused until
 * the email is verified; a code is sent, a wrong code is refused, and the right code, read back
 * through the sandbox hook, verifies the address. Only a later tap on Connect calls onConnect and
 * moves the profile to cloud mode with the email channel marked verified.
 */
package com.example.ui.dialogs

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.security.EmailVerificationManager
import com.example.security.UserProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ConnectAccountSheetTest {
    @get:Rule val rule = createComposeRule()

    @Test fun accountIsLinkedOnlyAfterTheEmailCodeIsVerified() {
        val profileManager = UserProfileManager(ApplicationProvider.getApplicationContext())
        var connected = 0
        rule.setContent { ConnectAccountSheet(profileManager = profileManager, onDismiss = {}, onConnect = { connected++ }) }

        rule.onNodeWithText("Email Address").performTextInput("asha@example.org")
        rule.onNodeWithText("Master Password or PIN").performScrollTo().performTextInput("s3cret-pass")
        rule.onNodeWithText("Connect").performScrollTo().performClick()
        // Connecting before verification shows this message and does not call onConnect.
        rule.onNodeWithText("Verify your email or mobile number first").assertExists()

        rule.onNodeWithText("Send Code").performClick()
        // Sending finishes asynchronously, so the test waits up to 5 seconds for the code field to
        // appear.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Code").fetchSemanticsNodes().isNotEmpty() }
        val code = EmailVerificationManager.getPendingOtpForSandbox()
        // no mail credentials here: the sheet shows the code it reported
        rule.onNodeWithText("Verification code $code", substring = true).assertExists()
        // Always types a code that differs from the real one: if the real code is "123456",
        // "654321" is used instead.
        rule.onNodeWithText("Code").performTextInput(if (code == "123456") "654321" else "123456")
        rule.onNodeWithText("Verify").performClick()
        rule.onNodeWithText("Incorrect verification code", substring = true).assertExists()
        // Replacement, not input, so the wrong code is overwritten rather than added to.
        rule.onNodeWithText("Code").performTextReplacement(code)
        rule.onNodeWithText("Verify").performClick()
        rule.onNodeWithText("Email verified").assertExists()
        // Verifying alone does not connect.
        assertEquals(0, connected)

        rule.onNodeWithText("Connect").performScrollTo().performClick()
        assertEquals(1, connected)
        val profile = profileManager.userProfile
        assertEquals("CLOUD", profile.accountMode)
        assertEquals("asha@example.org", profile.email)
        assertTrue(profile.isEmailVerified && !profile.isMobileVerified)
        // The account moves to CLOUD mode with only email verified and EMAIL recorded as the
        // channel.
        assertEquals("EMAIL", profile.verificationChannel)
    }
}
