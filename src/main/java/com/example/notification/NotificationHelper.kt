/*
 * Registers two notification channels and posts reminder notifications for commitments and notes.
 * Constructing a helper registers the channels first; each show method then posts a notification
 * whose tap opens MainActivity with the item id as an extra, and commitment notifications also
 * carry a Mark as Paid / Done action broadcast to CommitmentAlarmReceiver. Request codes and
 * notification ids come from the item id plus fixed offsets so the PendingIntents and
 * notifications stay apart.
 */
package com.example.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.MainActivity
import com.example.receiver.CommitmentAlarmReceiver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationHelper(private val context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        // Runs on every construction; creating a channel again with an existing id doesn't change
        // its importance, only its name and description.
        createNotificationChannel(context)
    }

    companion object {
        const val CHANNEL_COMMITMENTS = "channel_due_commitments"
        const val CHANNEL_DAILY_SUMMARY = "channel_daily_summary"

        fun createNotificationChannel(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android 8.0 (API 26); below that nothing is created and the
            // priority set on each builder applies instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val commitmentChannel = NotificationChannel(
                    CHANNEL_COMMITMENTS,
                    "Upcoming Due Dates & Bills",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Reminders for EMIs, rent, subscriptions, recharges, and personal dates"
                    enableLights(true)
                    enableVibration(true)
                }

                val summaryChannel = NotificationChannel(
                    CHANNEL_DAILY_SUMMARY,
                    "Daily Task Summaries",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "Morning briefings of all commitments due today"
                }

                notificationManager.createNotificationChannel(commitmentChannel)
                notificationManager.createNotificationChannel(summaryChannel)
            }
        }
    }

    // Fire a commitment notification
    fun showCommitmentNotification(
        commitmentId: Long,
        title: String,
        dueDateTimeMillis: Long,
        amountStr: String?,
        category: String,
        notes: String
    ) {
        // Intent to open main activity
        val openIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // reuses a running MainActivity instead of stacking another copy.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("target_commitment_id", commitmentId)
        }
        val openPendingIntent = PendingIntent.getActivity(
            context,
            commitmentId.toInt(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Mark as Paid / Done Intent (Broadcast action back to receiver)
        val markPaidIntent = Intent(context, CommitmentAlarmReceiver::class.java).apply {
            action = "com.example.duetrack.ACTION_MARK_PAID"
            putExtra("commitment_id", commitmentId)
        }
        // Commitment 5 gets request code 100005 for this action, separate from the code 5 used by
        // its open intent.
        val markPaidPendingIntent = PendingIntent.getBroadcast(
            context,
            (100000L + commitmentId).toInt(),
            markPaidIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Gives the abbreviated month, two-digit day and year, then 12-hour time with an AM/PM
        // marker, all in the device locale.
        val formatter = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())
        val dueDateFormatted = formatter.format(Date(dueDateTimeMillis))

        // A null or blank amount leaves only the due date in the collapsed text.
        val contentText = if (!amountStr.isNullOrBlank()) {
            "Due on $dueDateFormatted • Amount: $amountStr"
        } else {
            "Due on $dueDateFormatted"
        }

        // Expanded text adds the notes on a new line, or a tap hint when the notes are blank.
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .bigText("$contentText\n${if (notes.isNotBlank()) notes else "Tap to view commitment details."}")

        val builder = NotificationCompat.Builder(context, CHANNEL_COMMITMENTS)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Reminder: $title")
            .setContentText(contentText)
            .setStyle(bigTextStyle)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setColor(0xFF386C5A.toInt())
            .setContentIntent(openPendingIntent)
            .addAction(
                android.R.drawable.checkbox_on_background,
                "Mark as Paid / Done",
                markPaidPendingIntent
            )

        // Notification id is the commitment id, so a second reminder for the same commitment
        // replaces the first instead of stacking.
        notificationManager.notify(commitmentId.toInt(), builder.build())
    }

    fun showNoteNotification(noteId: Long, title: String, content: String) {
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("target_note_id", noteId)
        }
        // Note request codes use a 200000 offset, e.g. note 5 gives 200005.
        val openPendingIntent = PendingIntent.getActivity(
            context,
            (200000L + noteId).toInt(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val bigTextStyle = NotificationCompat.BigTextStyle()
            .bigText(if (content.isNotBlank()) content else "Scheduled note reminder")

        // Note reminders post on the commitments channel, so they share its high importance.
        val builder = NotificationCompat.Builder(context, CHANNEL_COMMITMENTS)
            .setSmallIcon(android.R.drawable.ic_menu_edit)
            .setContentTitle("Note Reminder: $title")
            .setContentText(if (content.isNotBlank()) content else "Scheduled note reminder")
            .setStyle(bigTextStyle)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setColor(0xFF386C5A.toInt())
            .setContentIntent(openPendingIntent)

        // Notification id uses a 50000 offset, e.g. note 5 posts as 50005, so reposting the same
        // note replaces its notification.
        notificationManager.notify((50000L + noteId).toInt(), builder.build())
    }
}
