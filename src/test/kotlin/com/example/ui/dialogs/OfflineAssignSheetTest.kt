/*
 * Runs an end-to-end check of OfflineAssignSheet over local sockets. Two OfflinePeerManager
 * instances are built with different profile names and ports, and the sheet is rendered with the
 * sender. The test waits for a send button naming the receiver, clicks it, and waits for the
 * success callback to deliver a receipt. It then checks the receipt, the receiver's decrypted item
 * and the confirmation text. Every manager goes into a list so tearDown can destroy it and then
 * reset the shared app state.
 */
package com.example.ui.dialogs

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.offline.AssignmentReceipt
import com.example.offline.OfflineAssignmentItem
import com.example.offline.OfflinePeerManager
import com.example.resetAppState
import com.example.security.UserProfileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The sheet's manager and a receiving manager run in one process, each on its own port on 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class OfflineAssignSheetTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Holds every manager built through manager(), so tearDown can destroy each one even when a
     * test fails midway.
     */
    private val managers = mutableListOf<OfflinePeerManager>()

    /**
     * The profile name is written immediately before the manager is constructed, so each manager
     * is created right after its own name was stored.
     */
    private fun manager(name: String, port: Int): OfflinePeerManager {
        UserProfileManager(context).updateBasicDetails(name, name, "", "")
        return OfflinePeerManager(context, port).also { managers += it }
    }

    /**
     * Managers are destroyed before resetAppState runs, so no listener is still active while the
     * app state is cleared.
     */
    @After fun tearDown() {
        managers.forEach { it.destroy() }
        resetAppState()
    }

    @Test fun theSheetFindsAListeningPeerAndSendsItTheItem() {
        val sender = manager("Kavya", 42161)
        val receiver = manager("Omar", 42171)
        Thread.sleep(500) // the listeners bind on Dispatchers.IO
        val receipts = mutableListOf<AssignmentReceipt>()
        val item = OfflineAssignmentItem(itemType = "NOTE", originalId = 0, title = "Pick up the keys", purposeOrContent = "from the front desk")
        // onAssignSuccess appends to receipts, which the second waitUntil polls.
        rule.setContent { OfflineAssignSheet(item = item, peerManager = sender, onDismiss = {}, onAssignSuccess = { receipts += it }) }

        // onAllNodesWithText returns an empty list instead of failing while discovery is still
        // running, so it is a usable poll condition for up to 10 seconds.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Send to Omar").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Send to Omar").performScrollTo().performClick()
        rule.waitUntil(15_000) { receipts.isNotEmpty() }

        // single() also fails unless exactly one receipt arrived. The expected username is the
        // lowercase form of the name passed to manager().
        assertEquals("omar", receipts.single().recipientUsername)
        assertEquals("Pick up the keys", receipts.single().itemTitle)
        // Reads the receiving manager's own state, which shows the content crossed the connection
        // and was decrypted there.
        assertEquals("from the front desk", receiver.incomingRequest.value!!.decryptedItem.purposeOrContent)
        rule.onNodeWithText("Delivered to Omar", substring = true).assertExists()
    }
}
