/*
 * Connects the abstract AppDatabase to a concrete SQLite schema at version 11 and supplies one
 * instance of each of its eight DAO implementations. On a new file, the delegate from
 * createOpenDelegate creates nine entity tables plus room_master_table and writes the identity
 * hash into it. Every open then turns on foreign keys and starts change tracking. onValidateSchema
 * compares each live table against an expected description of its columns, foreign keys and
 * indexes. createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables each repeat the same nine table names, so adding or renaming a table means
 * editing all five together.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.example.data.dao.CalculationDao
import com.example.data.dao.CalculationDao_Impl
import com.example.data.dao.CircleDao
import com.example.data.dao.CircleDao_Impl
import com.example.data.dao.CommitmentDao
import com.example.data.dao.CommitmentDao_Impl
import com.example.data.dao.CredentialDao
import com.example.data.dao.CredentialDao_Impl
import com.example.data.dao.CustomCategoryDao
import com.example.data.dao.CustomCategoryDao_Impl
import com.example.data.dao.NoteDao
import com.example.data.dao.NoteDao_Impl
import com.example.data.dao.PaymentHistoryDao
import com.example.data.dao.PaymentHistoryDao_Impl
import com.example.data.dao.SnippetDao
import com.example.data.dao.SnippetDao_Impl

import kotlin.reflect.KClass

/**
 * Silences unchecked-cast and early-declaration warnings for the whole class; neither suppression
 * changes what runs.
 */
@Suppress("UNCHECKED_CAST", "LOCAL_VARIABLE_EARLY_DECLARATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy, so its implementation is built on the first call to the
   * matching accessor below and reused afterwards. The default lazy mode locks, so two threads
   * calling at the same moment still share one instance. Each implementation receives this
   * database as its owner.
   */
  private val _commitmentDao: Lazy<CommitmentDao> = lazy {
    CommitmentDao_Impl(this)
  }

  /**
   * Like the other DAO fields, this one is not constructed until its accessor is first called, so
   * opening the database by itself creates no DAO objects.
   */
  private val _paymentHistoryDao: Lazy<PaymentHistoryDao> = lazy {
    PaymentHistoryDao_Impl(this)
  }

  private val _customCategoryDao: Lazy<CustomCategoryDao> = lazy {
    CustomCategoryDao_Impl(this)
  }

  private val _noteDao: Lazy<NoteDao> = lazy {
    NoteDao_Impl(this)
  }

  private val _circleDao: Lazy<CircleDao> = lazy {
    CircleDao_Impl(this)
  }

  private val _credentialDao: Lazy<CredentialDao> = lazy {
    CredentialDao_Impl(this)
  }

  private val _calculationDao: Lazy<CalculationDao> = lazy {
    CalculationDao_Impl(this)
  }

  private val _snippetDao: Lazy<SnippetDao> = lazy {
    SnippetDao_Impl(this)
  }

  /**
   * Supplies the object Room drives while opening the file. That object creates tables on a fresh
   * file, runs hooks around migrations and on every open, and validates the resulting schema. It
   * is an anonymous object that captures this database, which is how onOpen can reach
   * internalInitInvalidationTracker and how the validation can read through the same connection.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The database version is 11. The first hash must equal the identity_hash written into
    // room_master_table below. On open, a mismatch between the stored and expected hash means the
    // file does not match these entities. Change the schema, this hash, the INSERT and the
    // validation blocks together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11, "5d0f3c2a9e7b41c8a6f2e1d4b7c9a803", "0cedc2fb12c866b3d9aa96d952be0d67") {
      // Runs against a file with no tables yet. Every statement uses IF NOT EXISTS, so running it
      // over tables that already exist leaves those tables and their rows untouched. Each column
      // list here must agree with the TableInfo description in onValidateSchema on type, NOT NULL
      // and primary key. For example, a column written here without NOT NULL but described there
      // with notNull true fails the next check.
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT makes SQLite remember the largest id ever issued, so ids of deleted
        // commitments are not reused. The five columns without NOT NULL (tillWhenMillis,
        // totalInstallments, amount, lastPaidDateMillis, circleId) are exactly the ones validated
        // with notNull false.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `commitments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `purposeNotes` TEXT NOT NULL, `dueDateTimeMillis` INTEGER NOT NULL, `tillWhenMillis` INTEGER, `totalInstallments` INTEGER, `completedInstallments` INTEGER NOT NULL, `amount` REAL, `currency` TEXT NOT NULL, `recurringType` TEXT NOT NULL, `customIntervalDays` INTEGER NOT NULL, `category` TEXT NOT NULL, `customLabel` TEXT NOT NULL, `priority` TEXT NOT NULL, `reminderBeforeMinutes` INTEGER NOT NULL, `status` TEXT NOT NULL, `lastPaidDateMillis` INTEGER, `circleId` INTEGER, `assignedMemberIds` TEXT NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL)")
        // Each payment row points at one commitment. ON DELETE CASCADE removes a commitment's
        // payments when that commitment row is deleted, but only while foreign key enforcement is
        // on, which onOpen arranges. With enforcement on, an insert whose commitmentId has no
        // matching commitments row is rejected.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payment_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commitmentId` INTEGER NOT NULL, `commitmentTitle` TEXT NOT NULL, `amountPaid` REAL NOT NULL, `currency` TEXT NOT NULL, `paymentDateMillis` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `transactionReference` TEXT NOT NULL, `notes` TEXT NOT NULL, `installmentNumber` INTEGER, FOREIGN KEY(`commitmentId`) REFERENCES `commitments`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexes the child key of the foreign key, so cascading deletes and lookups by commitment
        // need not scan every payment. The index name, its non-unique flag and its ascending order
        // are checked again during validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_history_commitmentId` ON `payment_history` (`commitmentId`)")
        // No foreign key ties these rows to the category text columns of other tables, so deleting
        // or renaming a category row changes nothing else in the database.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `custom_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `groupType` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `isDefault` INTEGER NOT NULL)")
        // isReminderCompleted comes after updatedAtMillis here. Column order does not matter to
        // validation, which looks columns up by name.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `categoryTag` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `isReminderEnabled` INTEGER NOT NULL, `reminderDateTimeMillis` INTEGER, `isPinned` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `circleId` INTEGER, `assignedMemberIds` TEXT NOT NULL, `textAlignment` TEXT NOT NULL, `fontSizeSp` INTEGER NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL, `isReminderCompleted` INTEGER NOT NULL)")
        // inviteCode is TEXT NOT NULL with no UNIQUE constraint, so SQLite accepts two circles
        // with the same code.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `circles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `iconEmoji` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `circleType` TEXT NOT NULL, `inviteCode` TEXT NOT NULL, `targetBudget` REAL, `currencySymbol` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL)")
        // circle_members has a circleId column but no FOREIGN KEY clause. SQLite therefore does
        // not check that the circle exists, and deleting a circle leaves its member rows in place.
        // The validation below expects an empty foreign key set for this table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `circle_members` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `circleId` INTEGER NOT NULL, `name` TEXT NOT NULL, `username` TEXT NOT NULL, `emailOrPhone` TEXT NOT NULL, `role` TEXT NOT NULL, `avatarColorHex` TEXT NOT NULL, `isCurrentUser` INTEGER NOT NULL, `joinedAtMillis` INTEGER NOT NULL)")
        // These columns are declared as plain TEXT NOT NULL, and this class applies no
        // transformation to the values stored in them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `credentials` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `serviceUrl` TEXT NOT NULL, `category` TEXT NOT NULL, `encryptedUsername` TEXT NOT NULL, `encryptedPassword` TEXT NOT NULL, `encryptedNotes` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL)")
        // dayOfWeek, formattedDate and formattedTime are stored as text alongside timestampMillis;
        // nothing at the database level keeps them consistent with one another.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calculations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `expression` TEXT NOT NULL, `result` REAL NOT NULL, `resultFormatted` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `notes` TEXT NOT NULL, `dayOfWeek` TEXT NOT NULL, `formattedDate` TEXT NOT NULL, `formattedTime` TEXT NOT NULL, `timestampMillis` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `currencySymbol` TEXT NOT NULL, `calculationType` TEXT NOT NULL)")
        // circleId here is nullable and has no constraint, the same as circleId in commitments and
        // notes.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `snippets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `categoryTag` TEXT NOT NULL, `alignment` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `usageCount` INTEGER NOT NULL, `circleId` INTEGER, `colorHex` TEXT NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL)")
        // room_master_table is Room's own bookkeeping table. It is absent from the tracked,
        // cleared and dropped table lists, so it survives dropAllTables and clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so writing the hash a second time
        // overwrites the row instead of adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d0f3c2a9e7b41c8a6f2e1d4b7c9a803')")
      }

      // Drops the nine entity tables, which Room does when it discards a schema instead of
      // migrating it. room_master_table stays, and the next createAllTables overwrites its single
      // row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `commitments`")
        connection.execSQL("DROP TABLE IF EXISTS `payment_history`")
        connection.execSQL("DROP TABLE IF EXISTS `custom_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `notes`")
        connection.execSQL("DROP TABLE IF EXISTS `circles`")
        connection.execSQL("DROP TABLE IF EXISTS `circle_members`")
        connection.execSQL("DROP TABLE IF EXISTS `credentials`")
        connection.execSQL("DROP TABLE IF EXISTS `calculations`")
        connection.execSQL("DROP TABLE IF EXISTS `snippets`")
      }

      // Nothing runs here beyond what createAllTables already did when the file was first set up.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Prepares change tracking on this connection, so that writes to the nine tables listed in
        // createInvalidationTracker reach observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Called before any Migration runs; it removes full-text-search sync triggers from the
        // connection so the migration steps work on the tables without them.
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after migrations here; the schema comparison is done separately in
      // onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected description of each table and compares it with what read finds on the
      // connection, one table at a time in the same order as createAllTables. The first mismatch
      // returns false with a message naming that table and its entity class, and the tables after
      // it are not checked. Only when all nine tables match does it return true.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsCommitments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, declared type, notNull, position in the primary key, default
        // value and origin. id is INTEGER, not null and key position 1, which matches `id INTEGER
        // PRIMARY KEY AUTOINCREMENT NOT NULL`. Every other column has position 0 because it is not
        // part of the key.
        _columnsCommitments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("purposeNotes", TableInfo.Column("purposeNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("dueDateTimeMillis", TableInfo.Column("dueDateTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull false matches `tillWhenMillis INTEGER` in createAllTables, which has no NOT
        // NULL. Changing either side alone makes validation fail.
        _columnsCommitments.put("tillWhenMillis", TableInfo.Column("tillWhenMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("totalInstallments", TableInfo.Column("totalInstallments", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("completedInstallments", TableInfo.Column("completedInstallments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("amount", TableInfo.Column("amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("recurringType", TableInfo.Column("recurringType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("customIntervalDays", TableInfo.Column("customIntervalDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("customLabel", TableInfo.Column("customLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("priority", TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("reminderBeforeMinutes", TableInfo.Column("reminderBeforeMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("lastPaidDateMillis", TableInfo.Column("lastPaidDateMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("circleId", TableInfo.Column("circleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("assignedMemberIds", TableInfo.Column("assignedMemberIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("createdAtMillis", TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommitments.put("updatedAtMillis", TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The empty sets describe a table with no foreign keys and no indexes. They are compared
        // against what is read from the file in the same way as the columns.
        val _foreignKeysCommitments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCommitments: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCommitments: TableInfo = TableInfo("commitments", _columnsCommitments, _foreignKeysCommitments, _indicesCommitments)
        // read inspects the live table through the connection. A table that is missing yields no
        // columns, so it fails the equality check below.
        val _existingCommitments: TableInfo = read(connection, "commitments")
        // Equality covers the table name, the column map keyed by column name, and the foreign key
        // and index sets. Column order is therefore irrelevant, but type, nullability and key
        // position all count.
        if (!_infoCommitments.equals(_existingCommitments)) {
          // trimMargin strips everything up to the bar on each line. The message becomes
          // `commitments(com.example.data.model.CommitmentEntity).`, then ` Expected:` on its own
          // line and the expected TableInfo, then ` Found:` on its own line and the TableInfo read
          // from the file.
          return ValidationResult(false, """
              |commitments(com.example.data.model.CommitmentEntity).
              | Expected:
              |""".trimMargin() + _infoCommitments + """
              |
              | Found:
              |""".trimMargin() + _existingCommitments)
        }
        // Follows the same pattern as commitments, but this table also carries one foreign key and
        // one index, and both must match.
        val _columnsPaymentHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPaymentHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("commitmentId", TableInfo.Column("commitmentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("commitmentTitle", TableInfo.Column("commitmentTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("amountPaid", TableInfo.Column("amountPaid", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("paymentDateMillis", TableInfo.Column("paymentDateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("transactionReference", TableInfo.Column("transactionReference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentHistory.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // installmentNumber is the only nullable payment column, matching the one column in the
        // CREATE statement without NOT NULL.
        _columnsPaymentHistory.put("installmentNumber", TableInfo.Column("installmentNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaymentHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns. This one reads as commitmentId pointing at
        // commitments.id, with CASCADE on delete and NO ACTION on update, mirroring the FOREIGN
        // KEY clause in createAllTables.
        _foreignKeysPaymentHistory.add(TableInfo.ForeignKey("commitments", "CASCADE", "NO ACTION", listOf("commitmentId"), listOf("id")))
        val _indicesPaymentHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        // false means non-unique, and the single ASC entry pairs with the single indexed column.
        // The name must equal the one used in the CREATE INDEX statement.
        _indicesPaymentHistory.add(TableInfo.Index("index_payment_history_commitmentId", false, listOf("commitmentId"), listOf("ASC")))
        val _infoPaymentHistory: TableInfo = TableInfo("payment_history", _columnsPaymentHistory, _foreignKeysPaymentHistory, _indicesPaymentHistory)
        // read also collects the foreign keys and indexes present on disk, and those are what the
        // two sets above are compared with.
        val _existingPaymentHistory: TableInfo = read(connection, "payment_history")
        if (!_infoPaymentHistory.equals(_existingPaymentHistory)) {
          return ValidationResult(false, """
              |payment_history(com.example.data.model.PaymentHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoPaymentHistory + """
              |
              | Found:
              |""".trimMargin() + _existingPaymentHistory)
        }
        // Every custom category column is notNull. A nullable column added later needs false here
        // and no NOT NULL in createAllTables.
        val _columnsCustomCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCustomCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomCategories.put("groupType", TableInfo.Column("groupType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomCategories.put("colorHex", TableInfo.Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomCategories.put("iconKey", TableInfo.Column("iconKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomCategories.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCustomCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCustomCategories: TableInfo = TableInfo("custom_categories", _columnsCustomCategories, _foreignKeysCustomCategories, _indicesCustomCategories)
        val _existingCustomCategories: TableInfo = read(connection, "custom_categories")
        if (!_infoCustomCategories.equals(_existingCustomCategories)) {
          return ValidationResult(false, """
              |custom_categories(com.example.data.model.CustomCategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCustomCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCustomCategories)
        }
        // reminderDateTimeMillis and circleId are the only nullable note columns, matching the two
        // note columns declared without NOT NULL.
        val _columnsNotes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("categoryTag", TableInfo.Column("categoryTag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("colorHex", TableInfo.Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("isReminderEnabled", TableInfo.Column("isReminderEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("reminderDateTimeMillis", TableInfo.Column("reminderDateTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("isArchived", TableInfo.Column("isArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("circleId", TableInfo.Column("circleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("assignedMemberIds", TableInfo.Column("assignedMemberIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("textAlignment", TableInfo.Column("textAlignment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("fontSizeSp", TableInfo.Column("fontSizeSp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("createdAtMillis", TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotes.put("updatedAtMillis", TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The map lookup ignores insertion order, so this entry only has to exist with the right
        // type and nullability.
        _columnsNotes.put("isReminderCompleted", TableInfo.Column("isReminderCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotes: TableInfo = TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes)
        val _existingNotes: TableInfo = read(connection, "notes")
        if (!_infoNotes.equals(_existingNotes)) {
          return ValidationResult(false, """
              |notes(com.example.data.model.NoteEntity).
              | Expected:
              |""".trimMargin() + _infoNotes + """
              |
              | Found:
              |""".trimMargin() + _existingNotes)
        }
        // The circle columns follow the same rules; only targetBudget differs from the rest.
        val _columnsCircles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCircles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("iconEmoji", TableInfo.Column("iconEmoji", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("colorHex", TableInfo.Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("circleType", TableInfo.Column("circleType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("inviteCode", TableInfo.Column("inviteCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // targetBudget is the one nullable circle column, and its type REAL must match the
        // declared type above.
        _columnsCircles.put("targetBudget", TableInfo.Column("targetBudget", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("currencySymbol", TableInfo.Column("currencySymbol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("isArchived", TableInfo.Column("isArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("createdAtMillis", TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircles.put("updatedAtMillis", TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCircles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCircles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCircles: TableInfo = TableInfo("circles", _columnsCircles, _foreignKeysCircles, _indicesCircles)
        val _existingCircles: TableInfo = read(connection, "circles")
        if (!_infoCircles.equals(_existingCircles)) {
          return ValidationResult(false, """
              |circles(com.example.data.model.CircleEntity).
              | Expected:
              |""".trimMargin() + _infoCircles + """
              |
              | Found:
              |""".trimMargin() + _existingCircles)
        }
        // circleId is notNull here but gets no ForeignKey entry, in line with the table
        // definition. Adding a FOREIGN KEY clause to circle_members would also require an entry in
        // the empty set below.
        val _columnsCircleMembers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCircleMembers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("circleId", TableInfo.Column("circleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("username", TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("emailOrPhone", TableInfo.Column("emailOrPhone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("avatarColorHex", TableInfo.Column("avatarColorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("isCurrentUser", TableInfo.Column("isCurrentUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCircleMembers.put("joinedAtMillis", TableInfo.Column("joinedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCircleMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCircleMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCircleMembers: TableInfo = TableInfo("circle_members", _columnsCircleMembers, _foreignKeysCircleMembers, _indicesCircleMembers)
        val _existingCircleMembers: TableInfo = read(connection, "circle_members")
        if (!_infoCircleMembers.equals(_existingCircleMembers)) {
          return ValidationResult(false, """
              |circle_members(com.example.data.model.CircleMemberEntity).
              | Expected:
              |""".trimMargin() + _infoCircleMembers + """
              |
              | Found:
              |""".trimMargin() + _existingCircleMembers)
        }
        // The credential columns named encrypted are validated as ordinary TEXT NOT NULL columns,
        // like any other text field.
        val _columnsCredentials: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCredentials.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("serviceUrl", TableInfo.Column("serviceUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("encryptedUsername", TableInfo.Column("encryptedUsername", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("encryptedPassword", TableInfo.Column("encryptedPassword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("encryptedNotes", TableInfo.Column("encryptedNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("createdAtMillis", TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCredentials.put("updatedAtMillis", TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCredentials: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCredentials: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCredentials: TableInfo = TableInfo("credentials", _columnsCredentials, _foreignKeysCredentials, _indicesCredentials)
        val _existingCredentials: TableInfo = read(connection, "credentials")
        if (!_infoCredentials.equals(_existingCredentials)) {
          return ValidationResult(false, """
              |credentials(com.example.data.model.CredentialEntity).
              | Expected:
              |""".trimMargin() + _infoCredentials + """
              |
              | Found:
              |""".trimMargin() + _existingCredentials)
        }
        // The calculation description has no nullable columns, no foreign keys and no indexes.
        val _columnsCalculations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCalculations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("expression", TableInfo.Column("expression", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // result is REAL NOT NULL, unlike amount in commitments, so every calculation row carries
        // a number.
        _columnsCalculations.put("result", TableInfo.Column("result", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("resultFormatted", TableInfo.Column("resultFormatted", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("dayOfWeek", TableInfo.Column("dayOfWeek", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("formattedDate", TableInfo.Column("formattedDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("formattedTime", TableInfo.Column("formattedTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("timestampMillis", TableInfo.Column("timestampMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("currencySymbol", TableInfo.Column("currencySymbol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalculations.put("calculationType", TableInfo.Column("calculationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalculations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCalculations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCalculations: TableInfo = TableInfo("calculations", _columnsCalculations, _foreignKeysCalculations, _indicesCalculations)
        val _existingCalculations: TableInfo = read(connection, "calculations")
        if (!_infoCalculations.equals(_existingCalculations)) {
          return ValidationResult(false, """
              |calculations(com.example.data.model.CalculationEntity).
              | Expected:
              |""".trimMargin() + _infoCalculations + """
              |
              | Found:
              |""".trimMargin() + _existingCalculations)
        }
        val _columnsSnippets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSnippets.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("categoryTag", TableInfo.Column("categoryTag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("alignment", TableInfo.Column("alignment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // usageCount is INTEGER NOT NULL with no default on either side, so a raw INSERT that
        // omits it fails.
        _columnsSnippets.put("usageCount", TableInfo.Column("usageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("circleId", TableInfo.Column("circleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("colorHex", TableInfo.Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("createdAtMillis", TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("updatedAtMillis", TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSnippets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSnippets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSnippets: TableInfo = TableInfo("snippets", _columnsSnippets, _foreignKeysSnippets, _indicesSnippets)
        val _existingSnippets: TableInfo = read(connection, "snippets")
        if (!_infoSnippets.equals(_existingSnippets)) {
          return ValidationResult(false, """
              |snippets(com.example.data.model.SnippetEntity).
              | Expected:
              |""".trimMargin() + _infoSnippets + """
              |
              | Found:
              |""".trimMargin() + _existingSnippets)
        }
        // Reached only after all nine tables matched; the message is null because there is nothing
        // to report.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that turns writes on the nine named tables into change notifications. Both
   * maps are empty because no shadow tables or views are registered here. A table left out of this
   * list is never reported as changed, so queries observing it would not refresh after writes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "commitments", "payment_history", "custom_categories", "notes", "circles", "circle_members", "credentials", "calculations", "snippets")
  }

  /**
   * Deletes every row from the nine tables but keeps the tables themselves. true tells
   * performClear that the schema has foreign keys, since payment_history references commitments.
   * room_master_table is not listed, so its hash survives the clear.
   */
  public override fun clearAllTables() {
    super.performClear(true, "commitments", "payment_history", "custom_categories", "notes", "circles", "circle_members", "credentials", "calculations", "snippets")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing. Room
   * checks this map against the converters supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CommitmentDao::class, CommitmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaymentHistoryDao::class, PaymentHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CustomCategoryDao::class, CustomCategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NoteDao::class, NoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CircleDao::class, CircleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CredentialDao::class, CredentialDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CalculationDao::class, CalculationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SnippetDao::class, SnippetDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The empty set means no AutoMigrationSpec classes have to be supplied when the database is
   * built.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto migrations exist, so any upgrade to version 11 has to come from Migration objects
   * supplied when the database is built.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, so repeated calls return the same object for the
   * life of this database instance.
   */
  public override fun commitmentDao(): CommitmentDao = _commitmentDao.value

  public override fun paymentHistoryDao(): PaymentHistoryDao = _paymentHistoryDao.value

  public override fun customCategoryDao(): CustomCategoryDao = _customCategoryDao.value

  public override fun noteDao(): NoteDao = _noteDao.value

  public override fun circleDao(): CircleDao = _circleDao.value

  public override fun credentialDao(): CredentialDao = _credentialDao.value

  public override fun calculationDao(): CalculationDao = _calculationDao.value

  /**
   * Same as the other accessors: the first call builds SnippetDao_Impl around this database, and
   * later calls return that same object.
   */
  public override fun snippetDao(): SnippetDao = _snippetDao.value
}
