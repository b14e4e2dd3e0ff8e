/*
 * Runs the app's main flows under Robolectric, starting MainActivity the way a device does and
 * driving it through its Compose UI. Each test first goes through onboarding and creates an
 * offline vault with a PIN lock. It then checks one flow: adding a due, locking when the app goes
 * to the background, commitment deep links, or recording installment payments. Besides checking
 * the screen, the tests read the Room database and the shadow AlarmManager directly, and
 * resetAppState runs after every test.
 */
package com.example

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AppDatabase
import com.example.data.model.CommitmentEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app from MainActivity, as a device starts it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AppFlowTest {
    /**
     * The empty rule launches no activity of its own. It finds the Compose content of the activity
     * that Robolectric sets up in start().
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own activity
     * controller.
     */
    private val app = Robolectric.buildActivity(MainActivity::class.java)

    /**
     * setup() takes the activity through create, start and resume, so its UI exists before the
     * test body runs.
     */
    @Before fun start() { app.setup() }

    @After fun tearDown() = resetAppState()

    /**
     * Waits until at least one node shows exactly this text, failing the test after 10 seconds.
     */
    private fun waitForText(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Onboarding to the last slide, then an offline vault with a PIN lock. */
    private fun setUpOfflineVault() {
        repeat(5) { rule.onNodeWithText("Next").performClick() }
        rule.onNodeWithText("Vault Name").performScrollTo().performTextInput("Home")
        rule.onNodeWithText("Vault PIN").performScrollTo().performTextInput("2468")
        // Turning on the PIN lock is what backgroundLocksTheAppAndThePinUnlocksIt relies on when
        // it expects an Enter PIN prompt.
        rule.onNodeWithText("Lock app with PIN").performScrollTo().performClick()
        rule.onNodeWithText("Create Offline Vault").performScrollTo().performClick()
        // "Add due" appearing shows that vault creation has finished and the dashboard is showing.
        waitForText("Add due")
    }

    @Test fun offlineVaultLeadsToDashboardWhereADueIsAddedAndListed() {
        setUpOfflineVault()
        rule.onNodeWithText("Hello, Home").assertExists()
        rule.onNodeWithText("Add due").performClick()
        rule.onNodeWithText("Title").performTextInput("Water bill")
        rule.onNodeWithText("Amount").performTextInput("40")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        waitForText("Added \"Water bill\"")
        rule.onNodeWithTag("bottom_menu_item_commitments").performClick()
        waitForText("Water bill")
        // single() fails if the table holds zero rows or more than one, so this also checks that
        // Save stored the due exactly once.
        assertEquals("Water bill", runBlocking { AppDatabase.getDatabase(context).commitmentDao().getAllCommitmentsList() }.single().title)
    }

    @Test fun backgroundLocksTheAppAndThePinUnlocksIt() {
        setUpOfflineVault()
        // Pausing and stopping, then restarting and resuming, sends the activity to the background
        // and brings it back.
        app.pause().stop()
        app.restart().start().resume()
        waitForText("Enter PIN")
        // A wrong PIN is tried first, so the test checks both the rejection and the unlock with
        // 2468, the PIN set during setup.
        rule.onNodeWithText("Enter PIN").performTextInput("1111")
        rule.onNodeWithText("Unlock").performClick()
        rule.onNodeWithText("Incorrect PIN.").assertExists()
        rule.onNodeWithText("Enter PIN").performTextInput("2468")
        rule.onNodeWithText("Unlock").performClick()
        waitForText("Add due")
    }

    @Test fun commitmentDeepLinkOpensItsSheetOnceEachTimeItArrives() {
        setUpOfflineVault()
        val dao = AppDatabase.getDatabase(context).commitmentDao()
        val id = runBlocking { dao.insert(CommitmentEntity(title = "Gym fee", dueDateTimeMillis = System.currentTimeMillis(), amount = 25.0)) }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("remindesk://commitment?id=$id"))
        // newIntent hands the link to the already running activity instead of starting a new one.
        app.newIntent(link)
        // This text appears in the commitment's sheet while it has no payments, which shows the
        // link opened that sheet.
        waitForText("No payments recorded yet")
        rule.onNodeWithText("Close").performScrollTo().performClick()
        // another due changes the list; the link was used up and opens nothing again
        runBlocking { dao.insert(CommitmentEntity(title = "Pool pass", dueDateTimeMillis = System.currentTimeMillis(), amount = 9.0)) }
        // Waiting for the new due confirms the screen has recomposed before checking that the
        // sheet did not reopen.
        waitForText("Pool pass")
        rule.onNodeWithText("No payments recorded yet").assertDoesNotExist()
        // the same link arriving again opens it again
        app.newIntent(link)
        waitForText("No payments recorded yet")
    }

    @Test fun paymentsAddedInTheOpenSheetEachAdvanceTheDueAndItsReminder() {
        setUpOfflineVault()
        val db = AppDatabase.getDatabase(context)
        // The due is set two days ahead, which is 2 × 86,400,000 ms.
        val due = System.currentTimeMillis() + 2 * 86_400_000L
        val id = runBlocking { db.commitmentDao().insert(CommitmentEntity(title = "Loan", dueDateTimeMillis = due, amount = 50.0, recurringType = "MONTHLY", totalInstallments = 3)) }
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("remindesk://commitment?id=$id")))
        waitForText("No payments recorded yet")
        rule.onNodeWithText("Add Payment").performScrollTo().performClick()
        // Each payment is the commitment's amount of 50.0, so the totals go 50 then 100.
        waitForText("Total paid: $50.00 in 1 payment(s)")
        rule.onNodeWithText("Add Payment").performScrollTo().performClick()
        waitForText("Total paid: $100.00 in 2 payment(s)")

        // Calendar adds the two months so that varying month lengths are respected. A fixed number
        // of milliseconds would not give the expected date.
        val twoMonthsOn = Calendar.getInstance().apply { timeInMillis = due; add(Calendar.MONTH, 2) }.timeInMillis
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // The alarm should fire 1440 minutes (86,400,000 ms) before the new due. singleOrNull
        // requires exactly one scheduled alarm, so earlier reminders must have been replaced
        // rather than added to.
        rule.waitUntil(10_000) { alarms.scheduledAlarms.singleOrNull()?.triggerAtTime == twoMonthsOn - 1440 * 60_000L }
        val loan = runBlocking { db.commitmentDao().getCommitmentById(id)!! }
        assertEquals(2, loan.completedInstallments)
        assertEquals(twoMonthsOn, loan.dueDateTimeMillis)
        // mapNotNull drops payments with no installmentNumber. Sorting makes the check independent
        // of the order the DAO returns.
        assertEquals(listOf(1, 2), runBlocking { db.paymentHistoryDao().getAllPaymentsList() }.mapNotNull { it.installmentNumber }.sorted())
        // The date is formatted with the default locale, the same way the screen formats it, and
        // matched as a substring of the row's text.
        rule.onNodeWithText("Due " + SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date(twoMonthsOn)), substring = true).assertExists()
    }
}
