/*
 * Checks that AlarmScheduler sets alarms at the right times and that firing them posts the
 * expected notifications, using Robolectric's shadow AlarmManager and NotificationManager. An
 * alarm fires by sending its PendingIntent and idling the main looper; the posted notification is
 * then read by id. For a commitment, the notification's single action is sent too. The test then
 * polls until three things hold: the payment is in the database, the notification is gone, and the
 * alarm has moved to the next due date.
 */
package com.example.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AppDatabase
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.resetAppState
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
class ReminderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Both are getters, so each access reads the shadow of the current application's service.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @After fun tearDown() = resetAppState()

    /** Fires the single scheduled alarm the way AlarmManager does: its PendingIntent is sent to the receiver. */
    private fun fireScheduledAlarm() {
        // single() fails unless exactly one alarm is scheduled; operation is the PendingIntent the
        // scheduler registered.
        alarms.scheduledAlarms.single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun commitmentReminderPostsNotificationAndMarkPaidRecordsPayment() = runBlocking {
        val dao = AppDatabase.getDatabase(context).commitmentDao()
        // Due in three days, so the reminder one day earlier is still in the future.
        val due = System.currentTimeMillis() + 3 * 24 * 3600_000L
        val id = dao.insert(CommitmentEntity(title = "Rent", dueDateTimeMillis = due, amount = 900.0, currency = "INR", recurringType = "MONTHLY"))
        AlarmScheduler(context).scheduleReminder(dao.getCommitmentById(id)!!)
        // The reminder is set 1440 minutes, one day, before the due time.
        assertEquals(due - 1440 * 60_000L, alarms.scheduledAlarms.single().triggerAtTime)

        fireScheduledAlarm()
        // The notification is posted under the commitment id.
        val posted = notifications.getNotification(id.toInt())
        assertEquals("Reminder: Rent", posted.extras.getString(Notification.EXTRA_TITLE))
        // The text ends with the currency code followed by the amount to two decimals, giving
        // INR900.00.
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Amount: INR900.00"))

        // "Mark as Paid / Done" records the payment: the monthly commitment moves on a month
        posted.actions.single().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The action's work lands asynchronously, so the row is polled every 50 ms, for up to five
        // seconds, until an installment is counted.
        withTimeout(5000) { while (dao.getCommitmentById(id)!!.completedInstallments == 0) delay(50) }
        val paid = dao.getCommitmentById(id)!!
        // The monthly commitment stays PENDING after the payment, and its due date moves past the
        // old one.
        assertEquals("PENDING", paid.status)
        assertTrue(paid.dueDateTimeMillis > due)
        assertEquals(900.0, AppDatabase.getDatabase(context).paymentHistoryDao().getAllPaymentsList().single().amountPaid, 0.0)
        // Waits until the reminder's notification has been removed.
        withTimeout(5000) { while (notifications.allNotifications.isNotEmpty()) delay(50) }
        // and its reminder moves to the new due date
        assertEquals(paid.dueDateTimeMillis - 1440 * 60_000L, alarms.scheduledAlarms.single().triggerAtTime)

        // cancelling finds the alarm by action and request code alone
        AlarmScheduler(context).cancelReminder(id)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    /**
     * A note reminder posts under id 50003 for note id 3. The title is prefixed with "Note
     * Reminder: " and the note content becomes the text.
     */
    @Test fun noteReminderPostsNoteNotification() {
        AlarmScheduler(context).scheduleNoteReminder(
            NoteEntity(id = 3, title = "Call bank", content = "Ask about the loan", isReminderEnabled = true, reminderDateTimeMillis = System.currentTimeMillis() + 60_000L)
        )
        fireScheduledAlarm()
        val posted = notifications.getNotification(50003)
        assertEquals("Note Reminder: Call bank", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ask about the loan", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
