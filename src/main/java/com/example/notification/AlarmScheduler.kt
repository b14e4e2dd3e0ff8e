/*
 * Schedules and cancels AlarmManager alarms that broadcast commitment and note reminders to
 * CommitmentAlarmReceiver. Scheduling wraps an Intent holding the item's display data in a
 * broadcast PendingIntent keyed by the item id, and prefers an exact alarm. Cancelling rebuilds an
 * Intent with the same action, receiver and request code, because extras take no part in
 * PendingIntent matching.
 */
package com.example.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.receiver.CommitmentAlarmReceiver

class AlarmScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun scheduleReminder(commitment: CommitmentEntity) {
        if (commitment.status == "PAID" || commitment.status == "ARCHIVED") {
            return // Do not schedule alerts for completed or archived commitments
        }
        // Trigger is the due time minus the lead time; e.g. reminderBeforeMinutes 15 gives 15 × 60
        // × 1000 = 900,000 ms before dueDateTimeMillis.
        val triggerMillis = commitment.dueDateTimeMillis - (commitment.reminderBeforeMinutes * 60 * 1000L)
        // If only the reminder time has passed but the due time hasn't, the alarm is still set
        // with a past trigger time, which AlarmManager delivers right away.
        if (triggerMillis <= System.currentTimeMillis() && commitment.dueDateTimeMillis <= System.currentTimeMillis()) {
            return // Do not schedule if both reminder and due time are in the past
        }

        val intent = Intent(context, CommitmentAlarmReceiver::class.java).apply {
            action = "com.example.duetrack.ACTION_REMINDER_ALARM"
            putExtra("commitment_id", commitment.id)
            putExtra("title", commitment.title)
            putExtra("due_millis", commitment.dueDateTimeMillis)
            // Amount becomes the currency followed by two decimals in the default locale, e.g.
            // currency "$" and 12.5 give "$12.50"; a null amount puts a null extra.
            putExtra("amount", commitment.amount?.let { "${commitment.currency}${String.format("%.2f", it)}" })
            putExtra("category", commitment.category)
            putExtra("notes", commitment.purposeNotes)
        }

        // Reusing the request code with FLAG_UPDATE_CURRENT refreshes the extras, and setting an
        // alarm on the same PendingIntent replaces the earlier one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            commitment.id.toInt(), // Using ID as unique request code
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerMillis,
                pendingIntent
            )
        } catch (e: SecurityException) {
            // Exact alarms not permitted: fall back to an inexact alarm
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                triggerMillis,
                pendingIntent
            )
        }
    }

    fun cancelReminder(commitmentId: Long) {
        val intent = Intent(context, CommitmentAlarmReceiver::class.java).apply {
            action = "com.example.duetrack.ACTION_REMINDER_ALARM"
        }
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so
        // cancelling a commitment with no alarm does nothing.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            commitmentId.toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
        )
        pendingIntent?.let {
            alarmManager.cancel(it)
        }
    }

    fun scheduleNoteReminder(note: NoteEntity) {
        if (!note.isReminderEnabled || note.reminderDateTimeMillis == null) return
        val triggerMillis = note.reminderDateTimeMillis!!
        // Unlike commitments, a note whose reminder time has already passed gets no alarm at all.
        if (triggerMillis <= System.currentTimeMillis()) return

        val intent = Intent(context, CommitmentAlarmReceiver::class.java).apply {
            action = "com.example.duetrack.ACTION_NOTE_REMINDER"
            putExtra("note_id", note.id)
            putExtra("title", note.title)
            putExtra("content", note.content)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            (700000L + note.id).toInt(), // Offset for notes
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerMillis,
                pendingIntent
            )
        } catch (e: SecurityException) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent)
        }
    }

    fun cancelNoteReminder(noteId: Long) {
        val intent = Intent(context, CommitmentAlarmReceiver::class.java).apply {
            action = "com.example.duetrack.ACTION_NOTE_REMINDER"
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            (700000L + noteId).toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
        )
        pendingIntent?.let { alarmManager.cancel(it) }
    }
}
