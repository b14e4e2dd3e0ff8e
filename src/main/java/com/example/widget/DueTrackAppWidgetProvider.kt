/*
 * Drives a home-screen widget that shows the soonest pending commitment, how many are due and the
 * pending amounts per currency. onUpdate calls updateAppWidget once per widget id; each call
 * starts its own IO coroutine and returns its Job. A final coroutine waits for all those jobs
 * before finishing the goAsync result. Each coroutine reads one snapshot of active commitments,
 * derives the display strings and pushes a RemoteViews to its widget.
 */
package com.example.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.example.MainActivity
import com.example.R
import com.example.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class DueTrackAppWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Refresh all widget instances; goAsync keeps the broadcast (and the process) alive until
        // every database read has updated its widget
        val pendingResult = goAsync()
        val jobs = mutableListOf<Job>()
        for (appWidgetId in appWidgetIds) {
            jobs += updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        // The waiting coroutine finishes the broadcast only after every widget's job has
        // completed, whether that job updated its widget or caught an exception.
        CoroutineScope(Dispatchers.IO).launch { jobs.joinAll(); pendingResult?.finish() }
    }

    companion object {
        /**
         * Returns the launched Job instead of blocking, so callers choose whether to wait; it
         * needs only a context and a manager, not a provider instance.
         */
        fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): Job {
            // Open app when widget is tapped
            val intent = Intent(context, MainActivity::class.java)
            // Request code 0 and the same intent give every widget instance the same
            // PendingIntent; FLAG_IMMUTABLE stops the holder from filling in or changing the
            // intent.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Run database fetch on IO thread
            return CoroutineScope(Dispatchers.IO).launch {
                try {
                    val db = AppDatabase.getDatabase(context)
                    val dao = db.commitmentDao()
                    
                    // Take the current snapshot of active commitments
                    val commitmentsList = dao.getActiveCommitments().first()
                    val now = System.currentTimeMillis()
                    
                    // Pending ones due no earlier than a day ago, soonest first
                    val pendingItems = commitmentsList.filter { 
                        // 24 * 60 * 60 is the Int 86400; multiplying by 1000L promotes it to Long,
                        // so the 86,400,000 ms window is computed without Int overflow.
                        it.status == "PENDING" && it.dueDateTimeMillis >= now - 24 * 60 * 60 * 1000L 
                    }.sortedBy { it.dueDateTimeMillis }

                    // Sums of amounts of all pending commitments, one per currency
                    val pendingTotals = linkedMapOf<String, Double>()
                    val pendingWithAmount = commitmentsList.filter { it.amount != null && it.status == "PENDING" }
                    // Adds each amount to its currency's running sum; the linked map keeps
                    // currencies in first-seen order, so USD 10, EUR 3 and USD 5.5 give USD 15.5
                    // and EUR 3 in that order.
                    pendingWithAmount.forEach { pendingTotals[it.currency] = (pendingTotals[it.currency] ?: 0.0) + (it.amount ?: 0.0) }

                    val nextDue = pendingItems.firstOrNull()
                    
                    // Build Views
                    val views = RemoteViews(context.packageName, R.layout.widget_due_track)
                    
                    views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
                    
                    // Because pendingItems drops anything due more than a day ago, an overdue item
                    // here is at most a day late, giving -1 and "Overdue!".
                    if (nextDue != null) {
                        // Floor division: anything less than a full day away reads as 0 and anything
                        // already past due as negative. Due in 30 h gives 1, due 5 h ago gives -1.
                        val daysRemaining = Math.floorDiv(nextDue.dueDateTimeMillis - now, 1000L * 60 * 60 * 24).toInt()
                        val timeLabel = when {
                            daysRemaining < 0 -> "Overdue!"
                            daysRemaining == 0 -> "Due Today"
                            daysRemaining == 1 -> "Due Tomorrow"
                            else -> "Due in ${daysRemaining} days"
                        }
                        
                        val amountStr = if (nextDue.amount != null) {
                            // String.format uses the default locale, so the decimal separator may
                            // be a comma.
                            val rounded = String.format("%.2f", nextDue.amount)
                            "${nextDue.currency}$rounded • "
                        } else {
                            ""
                        }
                        
                        views.setTextViewText(R.id.widget_next_due_title, nextDue.title)
                        views.setTextViewText(R.id.widget_next_due_details, "$amountStr$timeLabel")
                        // The badge counts only items inside the one-day window, while the total
                        // below also includes older pending items that have an amount.
                        views.setTextViewText(R.id.widget_count_badge, "${pendingItems.size} Due")
                    } else {
                        views.setTextViewText(R.id.widget_next_due_title, "All caught up!")
                        views.setTextViewText(R.id.widget_next_due_details, "No pending commitments")
                        views.setTextViewText(R.id.widget_count_badge, "0 Due")
                    }
                    
                    // With no pending amounts the joined string is empty, so the total reads
                    // "0.00" with no currency.
                    val totalText = pendingTotals.entries.joinToString(" + ") { "${it.key}${String.format("%.2f", it.value)}" }
                    views.setTextViewText(R.id.widget_total_due, "Pending total: ${totalText.ifEmpty { "0.00" }}")

                    // Reached only if every step above succeeded; on an exception the widget keeps
                    // whatever it showed before.
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                    
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
