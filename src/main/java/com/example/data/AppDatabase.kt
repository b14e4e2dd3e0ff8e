/*
 * Provides one process-wide Room database with eight DAOs over nine entity tables, built lazily by
 * getDatabase. The builder attaches a callback that reacts to three lifecycle events. On first
 * creation or a destructive schema rebuild, it seeds nine default categories through
 * customCategoryDao. On every open, it deletes fixed sample rows once per install, guarded by a
 * shared-preferences flag. Both seeding paths read the shared INSTANCE field from background IO
 * coroutines, so seeding depends on getDatabase having stored the instance by the time the
 * coroutine runs.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.dao.CalculationDao
import com.example.data.dao.CircleDao
import com.example.data.dao.CommitmentDao
import com.example.data.dao.CredentialDao
import com.example.data.dao.CustomCategoryDao
import com.example.data.dao.NoteDao
import com.example.data.dao.PaymentHistoryDao
import com.example.data.dao.SnippetDao
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import com.example.data.model.SnippetEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Raising the version without adding a migration makes the destructive fallback below drop and
 * recreate every table; exportSchema false stops Room from writing a schema file.
 */
@Database(
    entities = [
        CommitmentEntity::class,
        PaymentHistoryEntity::class,
        CredentialEntity::class,
        SnippetEntity::class,
        NoteEntity::class,
        CircleEntity::class,
        CircleMemberEntity::class,
        CalculationEntity::class,
        CustomCategoryEntity::class
    ],
    version = 11,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun commitmentDao(): CommitmentDao
    abstract fun paymentHistoryDao(): PaymentHistoryDao
    abstract fun credentialDao(): CredentialDao
    abstract fun snippetDao(): SnippetDao
    abstract fun noteDao(): NoteDao
    abstract fun circleDao(): CircleDao
    abstract fun calculationDao(): CalculationDao
    abstract fun customCategoryDao(): CustomCategoryDao

    companion object {
        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees a fully published
         * reference.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking: the unlocked read is the fast path, and the lock lets only
            // one thread build the database at a time.
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock
                INSTANCE?.let { return it }
                // Passes the application context so the singleton does not keep a caller's
                // Activity alive; with no migrations registered, a version bump wipes stored data
                // and triggers onDestructiveMigration.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "due_track_database"
                )
                .fallbackToDestructiveMigration()
                .addCallback(DatabaseCallback(context.applicationContext))
                .build()
                // Published here; the seeding coroutines read this field, so categories appear
                // only if it is set by the time they run.
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * Holds the application context only to reach the shared preferences used by onOpen.
     */
    private class DatabaseCallback(private val context: Context) : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // Initialize default categories in background coroutine
            CoroutineScope(Dispatchers.IO).launch {
                // If INSTANCE is still null when this runs, no categories are seeded.
                INSTANCE?.let { database ->
                    populateInitialData(database)
                }
            }
        }

        /**
         * After a destructive rebuild all tables are empty again, so the default categories are
         * seeded a second time through the same path as onCreate.
         */
        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            super.onDestructiveMigration(db)
            CoroutineScope(Dispatchers.IO).launch {
                INSTANCE?.let { populateInitialData(it) }
            }
        }

        /**
         * Runs on every open, but the leftover sample rows are deleted only once per install: a
         * flag set after the deletes keeps later opens from removing the user's own rows that
         * share a sample's title or contact.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            val prefs = context.getSharedPreferences("due_track_database_prefs", Context.MODE_PRIVATE)
            // Read synchronously on the opening thread, so once the flag is set no coroutine is
            // launched at all.
            if (prefs.getBoolean("sample_rows_removed", false)) return
            // The deletes use the raw SupportSQLiteDatabase handed to the callback rather than the
            // DAOs, so they do not wait on INSTANCE.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Remove leftover sample data rows on open
                    db.execSQL("DELETE FROM commitments WHERE title IN ('Car Loan EMI', 'Apartment Rent', 'Netflix & Spotify Bundle', 'AWS Hosting & Domains', \"Mom's Birthday\", '5G Fiber & Mobile Recharge', 'Client MVP Milestone Deliverable', 'Whole Foods Grocery Stockup', 'Quarterly Solar Energy Utility', 'Family Cloud Storage Plan')")
                    db.execSQL("DELETE FROM notes WHERE title IN ('Call Health Insurance Rep', 'Lease Agreement Checklist', 'Tax Deduction Invoices', 'Emergency Fund Target Memo', 'House Rules & Utility Split Guidelines', 'Inspect Water Filter & HVAC Vents')")
                    db.execSQL("DELETE FROM circles WHERE inviteCode IN ('FAM-7824', 'ROOM-4091', 'START-9231')")
                    db.execSQL("DELETE FROM circle_members WHERE emailOrPhone IN ('you@example.com', '+1 555-0142', '+1 555-0199', '+1 555-0821', '+1 555-0763', 'member@demo.example')")
                    db.execSQL("DELETE FROM snippets WHERE title IN ('UPI & Bank Details', 'Meeting Reschedule Request', 'Address & Directions', 'Client Project Delivery Follow-up')")
                    // Written only after all five deletes succeed; if any statement throws, the
                    // flag stays false and the whole cleanup is retried on the next open.
                    prefs.edit().putBoolean("sample_rows_removed", true).apply()
                } catch (e: Exception) {
                    // Failures are ignored
                }
            }
        }

        /**
         * Builds nine categories, each flagged isDefault, spread over four group types: four
         * FINANCIAL, two BUSINESS, one PROJECT and two PERSONAL.
         */
        private suspend fun populateInitialData(db: AppDatabase) {
            // Seed default custom categories
            val catDao = db.customCategoryDao()

            val defaultCategories = listOf(
                CustomCategoryEntity(name = "EMI & Loans", groupType = "FINANCIAL", colorHex = "#357A5F", iconKey = "loan", isDefault = true),
                CustomCategoryEntity(name = "Subscriptions", groupType = "FINANCIAL", colorHex = "#2E7D7A", iconKey = "sub", isDefault = true),
                CustomCategoryEntity(name = "Recharges & Utilities", groupType = "FINANCIAL", colorHex = "#32798F", iconKey = "utility", isDefault = true),
                CustomCategoryEntity(name = "Rent & Housing", groupType = "FINANCIAL", colorHex = "#B5634D", iconKey = "rent", isDefault = true),
                CustomCategoryEntity(name = "Business Invoices", groupType = "BUSINESS", colorHex = "#5669AB", iconKey = "invoice", isDefault = true),
                CustomCategoryEntity(name = "Taxes & Compliance", groupType = "BUSINESS", colorHex = "#4C6A7B", iconKey = "tax", isDefault = true),
                CustomCategoryEntity(name = "Project Milestones", groupType = "PROJECT", colorHex = "#7A5898", iconKey = "project", isDefault = true),
                CustomCategoryEntity(name = "Birthdays & Anniversaries", groupType = "PERSONAL", colorHex = "#C46747", iconKey = "birthday", isDefault = true),
                CustomCategoryEntity(name = "Health & Wellness", groupType = "PERSONAL", colorHex = "#94732D", iconKey = "health", isDefault = true)
            )
            // A single batch insert; how repeated seeding is handled depends on insertAll's
            // conflict strategy.
            catDao.insertAll(defaultCategories)
        }
    }
}
