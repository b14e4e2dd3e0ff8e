/*
 * Runs CirclesScreen against a real MainViewModel and repository under Robolectric. The test
 * creates a circle, waits for it and its owner member to be stored, then renders the screen from
 * the view model's flows with a fixed list of dues. It checks the owner's paid and pending totals,
 * adding and removing a member, the connect callback, the invite share chooser and deleting the
 * circle. Repository writes finish off the test thread, so every check after one goes through
 * waitFor, which drains the main looper between polls.
 */
package com.example.ui.screens

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import com.example.resetAppState
import com.example.ui.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CirclesScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun tearDown() = resetAppState()

    /**
     * Each poll first runs everything queued on the Robolectric main looper, then checks the
     * condition, for up to 10 seconds.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test fun addedMemberShowsWithTheirDuesAndCanBeRemoved() {
        val vm = MainViewModel(ApplicationProvider.getApplicationContext<Application>())
        // The description "Flat 4B" is what the screen later shows for this circle.
        vm.createCircle("Home", "Flat 4B", "", "#357A5F", "FAMILY", null, "$")
        waitFor { runBlocking { vm.repository.getAllCirclesList() }.isNotEmpty() }
        val circle = runBlocking { vm.repository.getAllCirclesList() }.single()
        // The owner member is stored separately from the circle, so it needs its own wait.
        waitFor { runBlocking { vm.repository.getMembersForCircleList(circle.id) }.isNotEmpty() }
        val owner = runBlocking { vm.repository.getMembersForCircleList(circle.id) }.single()
        // dues assigned to the owner: one paid, one pending, one for someone else
        val dues = listOf(
            CommitmentEntity(id = 1, title = "Power", dueDateTimeMillis = 1L, amount = 20.0, status = "PAID", circleId = circle.id, assignedMemberIds = "${owner.id}"),
            CommitmentEntity(id = 2, title = "Water", dueDateTimeMillis = 1L, amount = 50.0, circleId = circle.id, assignedMemberIds = "99, ${owner.id}"),
            CommitmentEntity(id = 3, title = "Gas", dueDateTimeMillis = 1L, amount = 7.0, assignedMemberIds = "${owner.id}1")
        )
        var connect = false
        rule.setContent {
            // Collecting the view model flows lets added and removed members and the deleted
            // circle reach the screen.
            val circles by vm.allCircles.collectAsState()
            val members by vm.allCircleMembers.collectAsState()
            CirclesScreen(
                viewModel = vm, circles = circles, commitments = dues, notes = emptyList(), circleMembers = members,
                onAddCircleMember = { id, name -> vm.addMemberToCircle(id, name, name, "", "MEMBER") },
                onDeleteCircleMember = { id, name -> vm.allCircleMembers.value.find { it.circleId == id && it.name == name }?.let(vm::removeMemberFromCircle) },
                onTogglePaid = {}, onTogglePin = {}, onDeleteCommitment = {}, onUpdateCommitment = {},
                onToggleNoteCompletion = {}, onUpdateNote = {}, onDeleteNote = {},
                isOffline = true, onConnectCloud = { connect = true }, onTransferToCircle = {}
            )
        }
        waitFor { rule.onAllNodesWithText("Flat 4B").fetchSemanticsNodes().isNotEmpty() }
        // Paid 20.00 comes from Power and pending 50.00 from Water. Gas is not counted.
        rule.onNodeWithText("owner · Paid $20.00 · Pending $50.00").assertExists()
        // Two dues belong to the circle and one of them is paid.
        rule.onNodeWithText("1 of 2 done").assertExists()

        rule.onNodeWithText("Member name").performTextInput("Asha")
        rule.onNodeWithContentDescription("Add member").performClick()
        waitFor { rule.onAllNodesWithText("Asha").fetchSemanticsNodes().isNotEmpty() }
        // The new member has no dues assigned, so both totals are zero.
        rule.onNodeWithText("member · Paid $0.00 · Pending $0.00").assertExists()
        rule.onNodeWithContentDescription("Remove Asha").performClick()
        waitFor { rule.onAllNodesWithText("Asha").fetchSemanticsNodes().isEmpty() }

        // The Connect account button exists because isOffline is true.
        rule.onNodeWithText("Connect account").performClick()
        assertTrue(connect)

        rule.onNodeWithText("Share invite").performClick()
        // Robolectric records the started activity, which is a chooser wrapping the share intent.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text must include the stored circle's invite code.
        assertTrue(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(circle.inviteCode))

        rule.onNodeWithText("Delete circle").performClick()
        // The first click opens a confirmation, and only Delete removes the circle.
        rule.onNodeWithText("Delete").performClick()
        // Deleting a circle also removes its members.
        waitFor { runBlocking { vm.repository.getAllCirclesList().isEmpty() && vm.repository.getMembersForCircleList(circle.id).isEmpty() } }
        rule.onNodeWithText("No circles yet", substring = true).assertExists()
    }
}
