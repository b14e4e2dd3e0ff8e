/*
 * Drives PaymentHistorySheet with one commitment of 40.0 and one recorded payment. It first checks
 * the summary and history row text. It then checks that clearing the amount and saving shows an
 * error without calling onAddPayment. Last, it enters a partial payment and checks that the four
 * callback arguments arrive once, with a current timestamp.
 */
package com.example.ui.dialogs

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import com.example.data.model.PaymentHistoryEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PaymentHistorySheetTest {
    @get:Rule val rule = createComposeRule()

    @Test fun historyIsListedAndAPartialPaymentIsAdded() {
        // Each callback's four arguments are kept as one list, so the call can be destructured
        // into amount, notes, status and date further down.
        val added = mutableListOf<List<Any>>()
        val gym = CommitmentEntity(id = 9, title = "Gym", dueDateTimeMillis = 1_900_000_000_000L, amount = 40.0)
        rule.setContent {
            PaymentHistorySheet(
                commitment = gym,
                payments = listOf(PaymentHistoryEntity(commitmentId = 9, commitmentTitle = "Gym", amountPaid = 40.0, paymentMethod = "PAID", notes = "March")),
                onDismiss = {},
                onAddPayment = { amount, notes, status, date -> added += listOf(amount, notes, status, date) }
            )
        }
        // One payment of 40.0 is summed and formatted with two decimals and a count.
        rule.onNodeWithText("Total paid: $40.00 in 1 payment(s)").assertExists()
        // The history row joins the payment method and the notes with a middle dot.
        rule.onNodeWithText("PAID · March").assertExists()

        // The amount field is found by its prefilled text, which matches the commitment amount
        // 40.0. After it is cleared, it can only be found by its label.
        val amountField = rule.onNodeWithText("40.00")
        amountField.performTextClearance()
        rule.onNodeWithText("Add Payment").performScrollTo().performClick()
        rule.onNodeWithText("Enter the amount paid").assertExists()
        // The refused save must not have reached the callback.
        assertTrue(added.isEmpty())

        val before = System.currentTimeMillis()
        rule.onNodeWithText("Amount paid").performTextInput("25")
        rule.onNodeWithText("Payment notes").performTextInput("half now")
        // Choosing the Partial option makes the status argument "PARTIAL", as asserted below.
        rule.onNodeWithText("Partial").performScrollTo().performClick()
        rule.onNodeWithText("Add Payment").performScrollTo().performClick()
        // single() also proves the earlier refused attempt recorded nothing.
        val (amount, notes, status, date) = added.single()
        assertEquals(25.0, amount)
        assertEquals("half now", notes)
        assertEquals("PARTIAL", status)
        // The date must fall between one minute before the inputs were entered and the moment of
        // checking.
        assertTrue(date as Long in (before - 60_000)..System.currentTimeMillis())
    }
}
