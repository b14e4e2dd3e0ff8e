/*
 * Runs two OfflinePeerManager instances in one Robolectric process. The tests check discovery,
 * sending an assignment with its receipt, acceptance into the local database, and failure against
 * a listener that has stopped. manager() writes the profile name just before building each
 * instance, so each manager is created right after its own name is set. Managers are kept in a
 * list so tearDown destroys every listener before the singletons are reset.
 */
package com.example.offline

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AppDatabase
import com.example.resetAppState
import com.example.security.UserProfileManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Two managers in one process, each with its own identity and listen port, talk over 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class OfflinePeerManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val managers = mutableListOf<OfflinePeerManager>()
    /**
     * A commitment item with originalId 0; once accepted, the receiver stores it as a new
     * commitment.
     */
    private val item = OfflineAssignmentItem(itemType = "COMMITMENT", originalId = 0, title = "Rent", amount = 900.0, dueDateTimeMillis = 1_700_000_000_000L)

    private fun manager(name: String, port: Int): OfflinePeerManager {
        UserProfileManager(context).updateBasicDetails(name, name, "", "")
        return OfflinePeerManager(context, port).also { managers += it }
    }

    @After fun tearDown() {
        managers.forEach { it.destroy() }
        resetAppState()
    }

    @Test fun peersFindEachOtherAndHandOverACommitment() = runBlocking {
        val asha = manager("Asha", 41962)
        val ben = manager("Ben", 41972)
        delay(500) // the listeners bind on Dispatchers.IO
        asha.startPeerDiscovery()
        // Waits up to ten seconds for a discovered list that contains ben. The names were given as
        // Asha and Ben, and the usernames come out lower-case.
        val peer = withTimeout(10_000) { asha.discoveredPeers.first { peers -> peers.any { it.username == "ben" } } }
            .first { it.username == "ben" }
        assertEquals(41972, peer.port)
        // Asha's own listener must not show up among her peers.
        assertTrue(asha.discoveredPeers.value.none { it.username == "asha" })

        // getOrThrow rethrows the send's failure, and the trailing lambda is left empty.
        val receipt = asha.sendAssignment(peer, item) {}.getOrThrow()
        assertEquals("Ben", receipt.recipientDisplayName)
        // The receipt's digest must equal one recomputed from the transaction id and the sender
        // and recipient usernames.
        assertEquals(OfflineSecurityHelper.generateVerificationDigest(receipt.transactionId, "asha", "ben"), receipt.verificationDigest)
        assertEquals(TransferStatusState.SUCCESS, asha.transferState.value)
        assertEquals(receipt, asha.receiptsHistory.value.first())

        // The item waits on ben as an incoming request. Accepting it clears the request and stores
        // a commitment whose notes name the sender.
        val request = ben.incomingRequest.value!!
        assertEquals("asha", request.packet.senderUsername)
        assertEquals("Rent", request.decryptedItem.title)
        assertTrue(ben.acceptIncomingAssignment(request).isSuccess)
        assertNull(ben.incomingRequest.value)
        val stored = AppDatabase.getDatabase(context).commitmentDao().getAllCommitmentsList().single()
        assertEquals(900.0, stored.amount!!, 0.0)
        assertTrue(stored.purposeNotes.contains("[Received offline from @asha]"))
    }

    @Test fun sendToAPeerThatStoppedListeningFails() = runBlocking {
        val asha = manager("Asha", 41962)
        val ben = manager("Ben", 41972)
        delay(500)
        ben.destroy()
        // The peer is built by hand with ben's old port because ben was destroyed without any
        // discovery. A failed send must record no receipt.
        val result = asha.sendAssignment(DiscoveredPeer(username = "ben", displayName = "Ben", deviceModel = "Pixel", port = 41972), item) {}
        assertTrue(result.isFailure)
        assertTrue(asha.receiptsHistory.value.isEmpty())
    }
}
