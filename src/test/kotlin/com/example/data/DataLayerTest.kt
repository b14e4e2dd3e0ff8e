/*
 * Exercises the commitment repository and the Room database behind it. The tests cover round trips
 * through each DAO, the schema's seeding and cascade rules, payment bookkeeping on one-time and
 * recurring commitments, and JSON and CSV export with restore and merge. db is a getter, so every
 * use goes through AppDatabase.getDatabase and gets a new instance once resetAppState has cleared
 * the singleton. repo is lazy and keeps the instance it first saw. Suspend calls run in
 * runBlocking on the test thread.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.NoteEntity
import com.example.data.model.SnippetEntity
import com.example.data.repository.CommitmentRepository
import com.example.resetAppState
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    private val db get() = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
    private val repo by lazy { CommitmentRepository(db) }
    /**
     * A fixed due time shared by the tests; later assertions compare due dates against it exactly.
     */
    private val due = 1_700_000_000_000L

    @After fun tearDown() = resetAppState()

    /**
     * Each insert is read back through either a Flow's first emission or a list query, so both of
     * the repository's read paths are covered.
     */
    @Test fun eachDaoWritesAndReadsBackAndFlowsEmit() = runBlocking {
        val cId = repo.insertCommitment(CommitmentEntity(title = "Rent", dueDateTimeMillis = due, amount = 900.0))
        assertEquals("Rent", repo.allCommitments.first().single().title)
        repo.recordPayment(repo.getAllCommitmentsList().single(), 900.0, "UPI", "R1", "ok")
        assertEquals(cId, repo.getPaymentsForCommitment(cId).first().single().commitmentId)
        repo.insertNote(NoteEntity(title = "Call"))
        assertEquals("Call", repo.allNotes.first().single().title)
        val circleId = repo.insertCircle(CircleEntity(name = "Home"))
        repo.insertCircleMember(CircleMemberEntity(circleId = circleId, name = "Asha"))
        assertEquals("Asha", repo.getMembersForCircleList(circleId).single().name)
        repo.insertCredential(CredentialEntity(title = "Mail", encryptedPassword = "x"))
        assertEquals("x", repo.allCredentials.first().single().encryptedPassword)
        repo.insertCalculation(CalculationEntity(expression = "2+2", result = 4.0, resultFormatted = "4"))
        assertEquals(4.0, repo.allCalculations.first().single().result, 0.0)
        repo.insertSnippet(SnippetEntity(title = "Bank"))
        val snippet = repo.allSnippets.first().single()
        repo.incrementSnippetUsage(snippet.id)
        // One incrementSnippetUsage on a new snippet must leave usageCount at 1.
        assertEquals(1, repo.getSnippetById(snippet.id)!!.usageCount)
        // the default categories are seeded when the file is created
        val categories = withTimeout(5000) { repo.allCategories.first { it.isNotEmpty() } }
        // The seeded default set has nine categories; inserting a category earlier in this test
        // would change the count.
        assertEquals(9, categories.size)
        // deleting the commitment cascades to its payments
        repo.deleteCommitment(repo.getAllCommitmentsList().single())
        // Checks payments, not commitments: the 900 payment recorded above must be gone along with
        // its parent.
        assertTrue(repo.getAllPaymentsList().isEmpty())
    }

    /**
     * Writes a row whose title matches a sample title, reopens the database, and checks that the
     * open-time cleanup leaves the row in place.
     */
    @Test fun aCommitmentTitledLikeASampleSurvivesTheNextOpen() = runBlocking {
        db.commitmentDao().getAllCommitmentsList() // the first open clears leftover sample rows on Dispatchers.IO
        // The cleanup runs on Dispatchers.IO rather than inside the query call. Waiting a second
        // lets it finish before the insert, so it cannot remove the new row by running afterwards.
        delay(1000)
        repo.insertCommitment(CommitmentEntity(title = "Apartment Rent", dueDateTimeMillis = due, amount = 900.0))
        resetAppState() // the next getDatabase opens the file again, as after a restart
        // Touching the DAO triggers the reopen; the delay lets that open's cleanup run before the
        // row is checked.
        db.commitmentDao().getAllCommitmentsList()
        delay(1000)
        assertEquals("Apartment Rent", db.commitmentDao().getAllCommitmentsList().single().title)
    }

    @Test fun recordPaymentAdvancesRecurringAndClosesOneTime() = runBlocking {
        // MONTHLY with totalInstallments 2: the first payment moves the due date and counts one
        // installment, and the second payment closes the commitment.
        repo.insertCommitment(CommitmentEntity(title = "EMI", dueDateTimeMillis = due, amount = 50.0, recurringType = "MONTHLY", totalInstallments = 2))
        repo.recordPayment(repo.getAllCommitmentsList().single(), 50.0, null, null, null)
        val afterFirst = repo.getAllCommitmentsList().single()
        // The expected value adds one calendar month in the default time zone, not a fixed number
        // of days, so month length decides the gap.
        val expected = Calendar.getInstance().apply { timeInMillis = due; add(Calendar.MONTH, 1) }.timeInMillis
        assertEquals(expected, afterFirst.dueDateTimeMillis)
        assertEquals(1, afterFirst.completedInstallments)
        assertEquals("PENDING", afterFirst.status)
        // The payment row carries installment number 1, the first of two.
        assertEquals(1, repo.getAllPaymentsList().single().installmentNumber)
        repo.recordPayment(afterFirst, 50.0, null, null, null)
        assertEquals("PAID", repo.getAllCommitmentsList().single().status)

        repo.deleteCommitment(repo.getAllCommitmentsList().single())
        // A one-time commitment: paying it marks it PAID and leaves its due date where it was.
        repo.insertCommitment(CommitmentEntity(title = "Gift", dueDateTimeMillis = due, recurringType = "NONE"))
        repo.recordPayment(repo.getAllCommitmentsList().single(), 20.0, null, null, null)
        val oneTime = repo.getAllCommitmentsList().single()
        assertEquals("PAID", oneTime.status)
        assertEquals(due, oneTime.dueDateTimeMillis)
    }

    @Test fun jsonExportRestoresAndMergesAndCsvListsRows() = runBlocking {
        // A title with a comma and quotes exercises CSV escaping: inner quotes are doubled and the
        // field is wrapped in quotes.
        repo.insertCommitment(CommitmentEntity(title = "Rent, \"flat\"", dueDateTimeMillis = due, amount = 900.0))
        repo.insertNote(NoteEntity(title = "Memo", content = "milk"))
        repo.insertSnippet(SnippetEntity(title = "Addr", content = "12 Road"))
        val json = repo.exportToJson(repo.getAllCommitmentsList(), repo.getAllPaymentsList(), repo.getAllCategoriesList(),
            notes = repo.getAllNotesList(), snippets = repo.getAllSnippetsList())
        val csv = repo.exportToCsv(repo.getAllCommitmentsList(), repo.getAllPaymentsList(), repo.getAllNotesList())
        // Expects the title written as "Rent, ""flat""" followed by an empty quoted field, and the
        // note row with the columns General, NO, None, NO. The whole CSV is passed as the message,
        // so a failure prints it.
        assertTrue(csv, csv.contains("\"Rent, \"\"flat\"\"\",\"\"") && csv.contains("\"Memo\",General,NO,None,NO,\"milk\""))

        repo.deleteCommitment(repo.getAllCommitmentsList().single())
        repo.deleteNote(repo.getAllNotesList().single())
        // Restore brings back the deleted commitment and note, and the snippet that was never
        // deleted is still a single row.
        assertTrue(repo.restoreFromJson(json))
        assertEquals("Rent, \"flat\"", repo.getAllCommitmentsList().single().title)
        assertEquals("milk", repo.getAllNotesList().single().content)
        assertEquals("12 Road", repo.getAllSnippetsList().single().content)

        // merging the same backup again adds no duplicates
        assertTrue(repo.mergeFromJson(json))
        // Each count stays at one, so merge matches the existing rows rather than inserting
        // copies.
        assertEquals(1, repo.getAllCommitmentsList().size)
        assertEquals(1, repo.getAllNotesList().size)
        assertEquals(1, repo.getAllSnippetsList().size)
    }
}
