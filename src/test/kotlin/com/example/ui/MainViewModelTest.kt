/*
 * Drives MainViewModel under Robolectric against its real repository, alarm scheduling, network
 * callbacks and backup manager, and reads results back through the repository rather than through
 * screen state. Each view-model call finishes its work asynchronously, so every check polls with
 * awaitValue until the expected rows, alarms or messages appear. The view model is built lazily,
 * once per test instance, and resetAppState runs after each test so no test starts from another's
 * leftovers. The last test builds its own instance through a ViewModelStore to watch what clearing
 * it does to the registered network callbacks.
 */
package com.example.ui

import android.app.AlarmManager
import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.data.model.SnippetEntity
import com.example.resetAppState
import com.example.startStubServer
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so an instance and anything it registers when built exist only in tests that touch vm;
     * the network test never does and builds its own.
     */
    private val vm by lazy { MainViewModel(app) }
    /**
     * A getter rather than a stored value, so it always reads through vm and creates it on first
     * use.
     */
    private val repo get() = vm.repository

    /**
     * Runs after every test, passing or failing, so each test begins from the same app state.
     */
    @After fun tearDown() = resetAppState()

    /** viewModelScope runs on the main looper, the database on its own threads: idle one while waiting for the other. */
    private fun <T> awaitValue(read: suspend () -> T, done: (T) -> Boolean): T = runBlocking {
        // A condition that never comes true fails the test with a timeout after 10 seconds instead
        // of hanging the run.
        withTimeout(10_000) {
            // The first read happens before any idling, so a value that is already done comes back
            // at once.
            var value = read()
            // Each pass runs the queued main-looper work from viewModelScope, then waits 20 ms so
            // database threads can finish before the next read.
            while (!done(value)) { shadowOf(Looper.getMainLooper()).idle(); delay(20); value = read() }
            value
        }
    }

    /**
     * Follows one commitment from save through its reminder alarm, an edit, quick pay, a payment
     * and two status toggles.
     */
    @Test fun savedCommitmentIsListedWithItsReminderAndPaymentsToggleIt() {
        // Three days ahead at 86,400,000 ms a day, so the default one-day reminder still falls in
        // the future.
        val due = System.currentTimeMillis() + 3 * 86_400_000L
        vm.saveCommitment(CommitmentEntity(title = "Rent", dueDateTimeMillis = due, amount = 900.0, recurringType = "NONE"))
        val saved = awaitValue({ repo.getAllCommitmentsList() }) { it.isNotEmpty() }.single()
        val alarms = awaitValue({ shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms }) { it.isNotEmpty() }
        // No reminderBeforeMinutes was given, so the alarm sits 1440 minutes before the due time:
        // due minus 1440 × 60,000 = due − 86,400,000 ms.
        assertEquals(due - 1440 * 60_000L, alarms.single().triggerAtTime)
        // an edit that moves the reminder moves the alarm
        vm.saveCommitment(saved.copy(reminderBeforeMinutes = 60))
        awaitValue({ repo.getAllCommitmentsList().single() }) { it.reminderBeforeMinutes == 60 }
        // Waits for exactly one alarm at due − 3,600,000 ms, showing the one-day alarm was
        // replaced, not joined by a second.
        val moved = awaitValue({ shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms }) { it.singleOrNull()?.triggerAtTime == due - 60 * 60_000L }
        assertEquals(1, moved.size)

        // with an amount, the paid toggle opens quick pay; the payment closes the one-time due
        vm.toggleCommitmentPaidStatus(saved)
        // Checked without waiting: the toggle on a commitment with an amount sets
        // quickPayCommitment right away instead of changing the status.
        assertEquals(saved, vm.quickPayCommitment.value)
        vm.recordPayment(saved, 900.0, "UPI", "R1", "rent")
        // recurringType is NONE, so a single full payment moves the row to PAID.
        assertEquals("PAID", awaitValue({ repo.getAllCommitmentsList().single() }) { it.status == "PAID" }.status)
        awaitValue({ vm.quickPayCommitment.value }) { it == null }
        // toggling a paid one sets it back to pending
        vm.toggleCommitmentPaidStatus(repo.let { runBlocking { it.getAllCommitmentsList().single() } })
        awaitValue({ repo.getAllCommitmentsList().single() }) { it.status == "PENDING" }
        // Arguments in order: amount 100.0, notes "part", then a method and a date that the check
        // below reads back.
        vm.addPayment(saved, 100.0, "part", "PARTIAL", 1_000L)
        // Two payments now exist, the 900.0 one from recordPayment and this one, which is picked
        // out by its notes.
        val payment = awaitValue({ repo.getAllPaymentsList() }) { it.size == 2 }.first { it.notes == "part" }
        // The fourth argument of addPayment lands in paymentMethod and the fifth in
        // paymentDateMillis.
        assertEquals(listOf("PARTIAL", 1_000L), listOf(payment.paymentMethod, payment.paymentDateMillis))
    }

    /**
     * Calls the three computation methods directly on hand-built lists, so no database or waiting
     * is involved.
     */
    @Test fun summaryAndTrendsComeFromRows() {
        val now = System.currentTimeMillis()
        // Local midnight at the start of today, taken by zeroing hour, minute, second and
        // millisecond.
        val startOfToday = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // One pending row 1 ms after midnight, one pending row 1 ms before it, and one paid row
        // due now.
        val rows = listOf(
            CommitmentEntity(title = "today", dueDateTimeMillis = startOfToday + 1, amount = 10.0),
            CommitmentEntity(title = "late", dueDateTimeMillis = startOfToday - 1, amount = 5.0),
            CommitmentEntity(title = "paid", dueDateTimeMillis = now, amount = 40.0, status = "PAID")
        )
        val summary = vm.computeDailySummary(rows, listOf(NoteEntity(title = "n", isReminderEnabled = true)))
        // "late", one millisecond before midnight, is the single overdue row; "today" is the only
        // row due today.
        assertEquals(listOf(1, 1, 1), listOf(summary.dueTodayCount, summary.dueThisWeekCount, summary.overdueCount))
        // Only the PAID row adds to the paid total, and the 0.0 delta demands exactly 40.0.
        assertEquals(40.0, summary.paidAmountThisMonth, 0.0)
        // The single note has its reminder enabled, so it is counted once.
        assertEquals(1, summary.reminderNotesCount)
        val trends = vm.computeMonthlyTrends(rows, emptyList())
        // Six monthly buckets come back even though no payments are passed.
        assertEquals(6, trends.size)
        // this month's pending rows: "late" is last month's on the 1st
        assertEquals(if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) 1 else 2, trends.last().commitmentsCount)
        // Each label is its own title, making three categories; "paid" holds the largest amount,
        // 40.0 against 10.0 and 5.0, and is expected first.
        assertEquals("paid", vm.computeCategoryBreakdown(rows.map { it.copy(customLabel = it.title) }).first().categoryName)
    }

    @Test fun circleGetsItsOwnerAndMembersComeAndGo() {
        // The invite code is built from the circle name: "Home" is expected to give "HOM-"
        // followed by four digits.
        vm.createCircle("Home", "", "", "#123456", "FAMILY", null, "$")
        val circle = awaitValue({ repo.getAllCirclesList() }) { it.isNotEmpty() }.single()
        // The code itself is the failure message, so a mismatch shows what was generated.
        assertTrue(circle.inviteCode, circle.inviteCode.matches(Regex("HOM-\\d{4}")))
        val owner = awaitValue({ repo.getMembersForCircleList(circle.id) }) { it.isNotEmpty() }.single()
        // Creating a circle also selects it.
        assertEquals(circle.id, awaitValue({ vm.selectedCircleId.value }) { it != null })
        // The creator is added as the current user with the OWNER role.
        assertTrue(owner.isCurrentUser && owner.role == "OWNER")
        vm.addMemberToCircle(circle.id, " Asha ", "@asha", "", "MEMBER")
        val asha = awaitValue({ repo.getMembersForCircleList(circle.id) }) { it.size == 2 }.first { !it.isCurrentUser }
        // The stored name has its spaces trimmed and the username loses its leading "@".
        assertEquals(listOf("Asha", "asha"), listOf(asha.name, asha.username))
        vm.removeMemberFromCircle(asha)
        // After removal only the owner is left.
        awaitValue({ repo.getMembersForCircleList(circle.id) }) { it.size == 1 }
    }

    @Test fun notesAndSnippetsSavePinCompleteAndDelete() {
        vm.saveNote(NoteEntity(title = "Memo"))
        val note = awaitValue({ repo.getAllNotesList() }) { it.isNotEmpty() }.single()
        vm.toggleNotePin(note)
        // Waits for the pinned row and passes that, so the completion toggle works from the
        // stored, pinned state.
        vm.toggleNoteCompletion(awaitValue({ repo.getAllNotesList().single() }) { it.isPinned })
        awaitValue({ repo.getAllNotesList().single() }) { it.isReminderCompleted }
        vm.deleteNote(note)
        awaitValue({ repo.getAllNotesList() }) { it.isEmpty() }

        vm.saveSnippet(SnippetEntity(title = "Bank", content = "IBAN 1"))
        val snippet = awaitValue({ repo.getAllSnippetsList() }) { it.isNotEmpty() }.single()
        vm.toggleSnippetPin(snippet)
        // Copying a snippet counts one use.
        vm.copySnippetToClipboard(snippet)
        // Pin and usage count are awaited together, so the check does not depend on which update
        // lands first.
        awaitValue({ repo.getAllSnippetsList().single() }) { it.isPinned && it.usageCount == 1 }
        vm.deleteSnippet(snippet)
        awaitValue({ repo.getAllSnippetsList() }) { it.isEmpty() }
    }

    @Test fun announcementsAndOneSignalGoThroughTheConfiguredServer() {
        // The stub server on port 8787 is destroyed in finally, so it stops even when an assertion
        // fails.
        val server = startStubServer(8787)
        try {
            vm.pullGlobalCloudData()
            assertEquals("No new announcements", awaitValue({ vm.userMessage.value }) { it != null })
            // Clearing matters: the next awaitValue waits on any non-null message and would
            // otherwise return this old one.
            vm.clearUserMessage()
            vm.runOnesignalNotifications(emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
            // Without a saved app id, sending is refused with a message.
            assertEquals("Save the OneSignal app id first", awaitValue({ vm.userMessage.value }) { it != null })
            vm.saveOneSignalConfig("app-1")
            // One commitment due now, which the message below counts as one due this week.
            vm.runOnesignalNotifications(listOf(CommitmentEntity(title = "Rent", dueDateTimeMillis = System.currentTimeMillis())), emptyList(), emptyList(), emptyList(), emptyList())
            // Waits for the "Push" prefix because the refusal message above was never cleared and
            // is still non-null.
            assertEquals("Push sent: 1 dues this week, 0 note reminders, 0 payments recorded", awaitValue({ vm.userMessage.value }) { it?.startsWith("Push") == true })
            vm.syncProfileToMetadata(emptyList(), emptyList(), listOf(NoteEntity(title = "n")))
            // The "Profile" prefix likewise skips the push message that is still shown.
            assertEquals("Profile synced to OneSignal", awaitValue({ vm.userMessage.value }) { it?.startsWith("Profile") == true })
        } finally {
            server.destroy()
        }
    }

    @Test fun calculationCredentialAndLocalBackup() {
        // Expression, numeric result and display text.
        vm.saveCalculation("12*3", 36.0, "36")
        val calc = awaitValue({ repo.getAllCalculationsList() }) { it.isNotEmpty() }.single()
        // Day of week and formatted time are filled in by the view model, not the caller.
        assertTrue(calc.dayOfWeek.isNotBlank() && calc.formattedTime.isNotBlank())

        // The vault password encrypts the stored password, so decrypting with the same "vault" key
        // gives back "s3cret".
        vm.saveCredential("Mail", "", "general", "me", "s3cret", "", false, vaultPassword = "vault")
        val cred = awaitValue({ repo.getAllCredentialsList() }) { it.isNotEmpty() }.single()
        assertEquals("s3cret", vm.vaultManager.decryptField(cred.encryptedPassword, "vault"))

        vm.saveCommitment(CommitmentEntity(title = "Rent", dueDateTimeMillis = 1L))
        awaitValue({ repo.getAllCommitmentsList() }) { it.isNotEmpty() }
        // the backup reads every table, though no screen collects the lists
        vm.createLocalAndroidBackup()
        // awaitValue only returns once the snapshot is non-null, so the !! never throws here.
        val snapshot = awaitValue({ vm.backupManager.getLatestBackupSnapshot() }) { it != null }!!
        // Both rows are deleted so that only the restore can bring them back.
        runBlocking { repo.deleteCommitment(repo.getAllCommitmentsList().single()); repo.deleteCredential(cred) }
        vm.restoreFromSnapshot(snapshot)
        assertEquals("Rent", awaitValue({ repo.getAllCommitmentsList() }) { it.isNotEmpty() }.single().title)
        assertEquals("Mail", awaitValue({ repo.getAllCredentialsList() }) { it.isNotEmpty() }.single().title)
    }

    @Test fun clearedViewModelStopsWatchingTheNetwork() {
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Baseline count, so the check holds whatever callbacks were registered before.
        val before = network.networkCallbacks.size
        val store = ViewModelStore()
        // The factory builds a MainViewModel owned by store, which registers one network callback.
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(app))[MainViewModel::class.java]
        assertEquals(before + 1, network.networkCallbacks.size)
        // Clearing the store clears its view models, which must take that callback back off.
        store.clear()
        assertEquals(before, network.networkCallbacks.size)
    }
}
