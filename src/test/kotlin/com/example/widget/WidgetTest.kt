package com.example.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.R
import com.example.data.AppDatabase
import com.example.data.model.CommitmentEntity
import com.example.resetAppState
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WidgetTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = resetAppState()

    @Test fun onUpdateFillsTheViewsFromTheDatabase() = runBlocking {
        val manager = AppWidgetManager.getInstance(context)
        // createWidget runs the provider's onUpdate; the views fill in from Dispatchers.IO
        val widgetId = shadowOf(manager).createWidget(DueTrackAppWidgetProvider::class.java, R.layout.widget_due_track)
        fun text(id: Int) = shadowOf(manager).getViewFor(widgetId).findViewById<TextView>(id)!!.text.toString()
        suspend fun awaitTitle(title: String) = withTimeout(5000) { while (text(R.id.widget_next_due_title) != title) delay(50) }
        awaitTitle("All caught up!")
        assertEquals("0 Due", text(R.id.widget_count_badge))

        val now = System.currentTimeMillis()
        val dao = AppDatabase.getDatabase(context).commitmentDao()
        dao.insert(CommitmentEntity(title = "Phone", dueDateTimeMillis = now + 5 * 86_400_000L, amount = 20.0))
        dao.insert(CommitmentEntity(title = "Rent", dueDateTimeMillis = now + 30 * 3_600_000L, amount = 900.0))
        dao.insert(CommitmentEntity(title = "Old fee", dueDateTimeMillis = now - 3 * 86_400_000L, amount = 5.0))
        DueTrackAppWidgetProvider().onUpdate(context, manager, intArrayOf(widgetId))
        awaitTitle("Rent")
        assertEquals("$900.00 • Due Tomorrow", text(R.id.widget_next_due_details))
        assertEquals("2 Due", text(R.id.widget_count_badge))
        // the total counts every pending amount, the one more than a day overdue too
        assertEquals("Pending total: $925.00", text(R.id.widget_total_due))
    }

    @Test fun pendingTotalSumsEachCurrencyOnItsOwn() = runBlocking {
        val now = System.currentTimeMillis()
        val dao = AppDatabase.getDatabase(context).commitmentDao()
        dao.insert(CommitmentEntity(title = "Rent", dueDateTimeMillis = now + 86_400_000L, amount = 900.0, currency = "₹"))
        dao.insert(CommitmentEntity(title = "Hosting", dueDateTimeMillis = now + 2 * 86_400_000L, amount = 20.0, currency = "€"))
        dao.insert(CommitmentEntity(title = "Power", dueDateTimeMillis = now + 3 * 86_400_000L, amount = 100.0, currency = "₹"))
        val manager = AppWidgetManager.getInstance(context)
        val widgetId = shadowOf(manager).createWidget(DueTrackAppWidgetProvider::class.java, R.layout.widget_due_track)
        fun text(id: Int) = shadowOf(manager).getViewFor(widgetId).findViewById<TextView>(id)!!.text.toString()
        withTimeout(5000) { while (text(R.id.widget_next_due_title) != "Rent") delay(50) }
        assertEquals("Pending total: ₹1000.00 + €20.00", text(R.id.widget_total_due))
    }
}
