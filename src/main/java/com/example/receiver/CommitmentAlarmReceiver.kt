package com.example.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.data.AppDatabase
import com.example.data.repository.CommitmentRepository
import com.example.notification.AlarmScheduler
import com.example.notification.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the reminder alarms set by AlarmScheduler and the "Mark as Paid / Done" action of a
 * commitment notification.
 */
class CommitmentAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.example.duetrack.ACTION_REMINDER_ALARM" -> NotificationHelper(context).showCommitmentNotification(
                commitmentId = intent.getLongExtra("commitment_id", -1L),
                title = intent.getStringExtra("title").orEmpty(),
                dueDateTimeMillis = intent.getLongExtra("due_millis", 0L),
                amountStr = intent.getStringExtra("amount"),
                category = intent.getStringExtra("category").orEmpty(),
                notes = intent.getStringExtra("notes").orEmpty()
            )
            "com.example.duetrack.ACTION_NOTE_REMINDER" -> NotificationHelper(context).showNoteNotification(
                noteId = intent.getLongExtra("note_id", -1L),
                title = intent.getStringExtra("title").orEmpty(),
                content = intent.getStringExtra("content").orEmpty()
            )
            "com.example.duetrack.ACTION_MARK_PAID" -> {
                val commitmentId = intent.getLongExtra("commitment_id", -1L)
                // goAsync keeps the broadcast alive until the payment is written.
                val pendingResult = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // A recurring commitment advances to its next due date, where its next
                        // reminder is set; a one-time one closes.
                        val db = AppDatabase.getDatabase(context)
                        db.commitmentDao().getCommitmentById(commitmentId)?.let {
                            CommitmentRepository(db).recordPayment(it, it.amount ?: 0.0, null, null, null)
                        }
                        db.commitmentDao().getCommitmentById(commitmentId)?.let { AlarmScheduler(context).scheduleReminder(it) }
                        // The commitment id is the notification id of its reminder.
                        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(commitmentId.toInt())
                    } finally {
                        pendingResult.finish()
                    }
                }
            }
        }
    }
}
