/*
 * Stores and reads commitment rows for CommitmentDao by running SQLite statements on the
 * connection that Room's RoomDatabase hands to each block. Writes go through three adapter objects
 * built once in init: one inserts or replaces a whole row, one deletes by id, and one rewrites
 * every column of a row found by id. Each read prepares a SELECT, binds its arguments, finds every
 * column by name and copies each row into a new CommitmentEntity. Methods that return Flow are
 * built with createFlow and run their query again whenever the commitments table is invalidated;
 * suspend methods run once through performSuspending. The column order in bindCommitment, in the
 * insert and update SQL, and in the CommitmentEntity constructor calls must stay in step, or
 * values land in the wrong fields.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.CommitmentEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements every CommitmentDao operation against the single RoomDatabase passed in. It keeps no
 * cache: each call or Flow emission reads the table again, and every write runs inside its own
 * transaction.
 */
@Suppress("ClassName", "RedundantVisibilityModifier")
public class CommitmentDao_Impl(
  __db: RoomDatabase,
) : CommitmentDao {
  /**
   * The database every method runs against. It is set once in init and is the only source of
   * connections here, so all reads and writes share its transaction and invalidation tracking.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by insert and insertAll; its SQL is INSERT OR REPLACE, so writing an
   * entity whose id already exists replaces that row instead of failing.
   */
  private val __insertAdapterOfCommitmentEntity: EntityInsertAdapter<CommitmentEntity>

  /**
   * Used only by delete; it matches on the id alone, so the other fields of the entity passed in
   * play no part in which row is removed.
   */
  private val __deleteAdapterOfCommitmentEntity: EntityDeleteOrUpdateAdapter<CommitmentEntity>

  /**
   * Used only by update; it binds all 21 columns and then the id a second time for the WHERE
   * clause, so the row to change is chosen by the entity's id.
   */
  private val __updateAdapterOfCommitmentEntity: EntityDeleteOrUpdateAdapter<CommitmentEntity>
  /**
   * The three adapters must exist before any DAO method runs, because the write methods use them
   * without a null check; building them here once means each call reuses the same adapter instead
   * of making a new one.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCommitmentEntity = CommitmentEntityInsertAdapter()
    this.__deleteAdapterOfCommitmentEntity = CommitmentEntityDeleteAdapter()
    this.__updateAdapterOfCommitmentEntity = CommitmentEntityUpdateAdapter()
  }

  /**
   * Runs as a write (read-only flag false) inside a transaction (third flag true). It returns the
   * rowid SQLite reports for the written row: an entity with id 0 gets a new key, while one whose
   * id already exists replaces that row, and the returned value points at the replacement.
   */
  public override suspend fun insert(commitment: CommitmentEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCommitmentEntity.insertAndReturnId(_connection, commitment)
    _result
  }

  /**
   * Every entity in the list is written inside one transaction, so if any row fails, the rows
   * already written in this call are rolled back with it. An empty list writes nothing and returns
   * normally; duplicate ids in the list follow INSERT OR REPLACE, so the later entity wins.
   */
  public override suspend fun insertAll(commitments: List<CommitmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCommitmentEntity.insert(_connection, commitments)
  }

  /**
   * Removes the row whose id equals commitment.id; the count of changed rows that handle returns
   * is dropped, so a missing id ends silently with no error. Because the write touches the
   * commitments table, every open Flow from this class runs its query again.
   */
  public override suspend fun delete(commitment: CommitmentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCommitmentEntity.handle(_connection, commitment)
  }

  /**
   * Overwrites all columns of the row whose id equals commitment.id. If no row has that id,
   * nothing changes and no error is raised; if the new values break a table constraint, UPDATE OR
   * ABORT stops the statement and the exception rolls back the transaction.
   */
  public override suspend fun update(commitment: CommitmentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCommitmentEntity.handle(_connection, commitment)
  }

  /**
   * Emits the full table as a list sorted by due time, then a fresh list after every write to
   * commitments. Each emission is a new list of new entity objects, so collectors can compare
   * emissions but should not expect the same instances.
   */
  public override fun getAllCommitments(): Flow<List<CommitmentEntity>> {
    // Rows with the same dueDateTimeMillis come back in an order SQLite leaves unspecified, so a
    // caller that needs a stable order for ties must sort further itself.
    val _sql: String = "SELECT * FROM commitments ORDER BY dueDateTimeMillis ASC"
    // The false argument means the query does not run inside a transaction; the table array names
    // what is observed, so only writes to commitments trigger a rerun, and a change to any other
    // table leaves this Flow quiet.
    return createFlow(__db, false, arrayOf("commitments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, not by position, because SELECT * returns them in table
        // order, which need not match the constructor order. If any named column is missing from
        // the result, getColumnIndexOrThrow throws and the Flow fails, so a renamed entity field
        // shows up here on the first read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        // Starts empty, so a table with no matching rows emits an empty list, never null.
        val _result: MutableList<CommitmentEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one; each pass builds
        // exactly one entity, so the list size equals the number of rows.
        while (_stmt.step()) {
          val _item: CommitmentEntity
          val _tmpId: Long
          // getLong on a NULL value returns 0, so the non-null columns read directly here rely on
          // the table never holding NULL in them.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            // Installment counts are stored as 64-bit integers and narrowed with toInt, which
            // keeps only the low 32 bits: a stored 5 reads as 5, but a stored 4294967301 (2^32 +
            // 5) would also read as 5.
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          // Unlike the total, the completed count has no NULL branch; it is always a plain Int, so
          // a fresh commitment reads back whatever the writer stored, such as 0.
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            // The amount is kept as a nullable Double, so no amount (null) stays distinct from an
            // amount of 0.0.
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          // Read as a plain Int with no NULL branch, so this field always holds a number even for
          // rows whose recurringType does not use it.
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          // Narrowed from the stored 64-bit value just like the installment counts, so the same
          // low-32-bit rule applies to very large minute values.
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            // circleId stays null for rows that belong to no circle; this is the same column
            // getCommitmentsByCircle filters on.
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          // The member id list is kept as one text value and passed through unchanged; any
          // splitting or parsing of it happens outside this class.
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // The 21 values are passed by position, so their order must match CommitmentEntity's
          // primary constructor exactly; swapping two fields of the same type, such as the two
          // timestamps, would compile and silently mix them up.
          _item = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        // This list is the block's result, and createFlow emits it as the Flow's next value.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a row read throws
        // partway through the rows.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot snapshot of the same rows and order as getAllCommitments, for callers that need the
   * data once from a coroutine rather than a stream. The true flag marks the work as read-only,
   * and false means no transaction is opened.
   */
  public override suspend fun getAllCommitmentsList(): List<CommitmentEntity> {
    // Same SQL as the Flow variant, so a list from here and an emission from getAllCommitments
    // taken at the same moment hold the same rows in the same order.
    val _sql: String = "SELECT * FROM commitments ORDER BY dueDateTimeMillis ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The by-name lookup runs again on every call; each call prepares a new statement, so
        // earlier indices cannot be reused.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<CommitmentEntity> = mutableListOf()
        // The loop reads every row before returning, so large tables are fully loaded into memory
        // at once.
        while (_stmt.step()) {
          val _item: CommitmentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Same positional constructor call as in the Flow variant; a field added to
          // CommitmentEntity must be read and passed in here too.
          _item = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Released in finally so the connection gets its statement back even if mapping fails.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one commitment by primary key and returns null when no row has that id; since it is a
   * suspend call and not a Flow, it does not notice later changes.
   */
  public override suspend fun getCommitmentById(id: Long): CommitmentEntity? {
    // LIMIT 1 stops the search at the first match; with id as the key at most one row can match
    // anyway.
    val _sql: String = "SELECT * FROM commitments WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SQLite bind positions start at 1, so the single placeholder in the WHERE clause is
      // position 1.
      var _argIndex: Int = 1
      try {
        // The id is bound as a value, never pasted into the SQL text, so any Long, including 0 or
        // negative values, is simply compared and at worst matches nothing.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: CommitmentEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Built with the same 21-value positional call as the list queries, so all read paths
          // return identical objects for the same row.
          _result = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
        } else {
          // No matching row gives null, not an exception, so callers must handle the missing case.
          _result = null
        }
        _result
      } finally {
        // The statement is closed whether a row was found, none was found, or the read threw.
        _stmt.close()
      }
    }
  }

  /**
   * Streams every commitment except archived ones, sorted by due time, and refreshes after any
   * write to the commitments table, including writes that only change a status.
   */
  public override fun getActiveCommitments(): Flow<List<CommitmentEntity>> {
    // The filter excludes only the exact text ARCHIVED; any other status value is kept. A row
    // whose status were NULL would also be left out, since comparing NULL with != yields NULL
    // rather than true.
    val _sql: String = "SELECT * FROM commitments WHERE status != 'ARCHIVED' ORDER BY dueDateTimeMillis ASC"
    // Observes the same table as the other Flows, so archiving a commitment through update makes
    // it vanish from this list on the next emission.
    return createFlow(__db, false, arrayOf("commitments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        // When every row is archived, or the table is empty, the emission is an empty list.
        val _result: MutableList<CommitmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommitmentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Status is read back as stored text, so archived rows never reach this point and every
          // entity here carries a status other than ARCHIVED.
          _item = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally on each rerun, so repeated emissions do not pile up open statements.
        _stmt.close()
      }
    }
  }

  /**
   * Streams the commitments whose category equals the given text, sorted by due time. The category
   * is a fixed argument of this Flow; to watch another category, call the method again.
   */
  public override fun getCommitmentsByCategory(category: String): Flow<List<CommitmentEntity>> {
    // category = ? is an exact match against the stored text, so the caller must pass the same
    // spelling the rows were saved with.
    val _sql: String = "SELECT * FROM commitments WHERE category = ? ORDER BY dueDateTimeMillis ASC"
    return createFlow(__db, false, arrayOf("commitments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // One placeholder, so only position 1 is bound.
      var _argIndex: Int = 1
      try {
        // Bound as text on each rerun of the Flow, so every emission filters by the same category
        // that was passed in at the start.
        _stmt.bindText(_argIndex, category)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        // A category with no rows gives an empty list, which the Flow still emits and updates
        // later if matching rows are added.
        val _result: MutableList<CommitmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommitmentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Category is read back from the row and so always equals the filter value for every
          // entity in this list.
          _item = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Released in finally whether or not the loop finishes.
        _stmt.close()
      }
    }
  }

  /**
   * Streams the commitments whose due time falls in the given window, sorted by due time, and
   * refreshes after any write to the table.
   */
  public override fun getCommitmentsForDateRange(startMillis: Long, endMillis: Long):
      Flow<List<CommitmentEntity>> {
    // BETWEEN includes both ends: with start 1000 and end 2000, rows due at exactly 1000 or 2000
    // are returned. If start is greater than end, the condition can never hold and every emission
    // is empty.
    val _sql: String =
        "SELECT * FROM commitments WHERE dueDateTimeMillis BETWEEN ? AND ? ORDER BY dueDateTimeMillis ASC"
    // The window is fixed when the Flow is created; a moving window, such as the next seven days,
    // needs a new call with new bounds.
    return createFlow(__db, false, arrayOf("commitments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The start bound must go to position 1 and the end to position 2 to match the order of
        // the two placeholders; swapping them gives an empty result for any window longer than
        // zero.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endMillis)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<CommitmentEntity> = mutableListOf()
        // Only dueDateTimeMillis is filtered; tillWhenMillis and lastPaidDateMillis play no part
        // in which rows fall in the window.
        while (_stmt.step()) {
          val _item: CommitmentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Rows in the window are mapped exactly like the full-table query, including the NULL
          // checks on the optional columns.
          _item = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally on every run of the query.
        _stmt.close()
      }
    }
  }

  /**
   * Streams the commitments linked to one circle id, sorted by due time, refreshing after writes
   * to the commitments table.
   */
  public override fun getCommitmentsByCircle(circleId: Long): Flow<List<CommitmentEntity>> {
    // circleId = ? is never true for a NULL column, and circleId here is a non-null Long, so this
    // query cannot return commitments that belong to no circle.
    val _sql: String =
        "SELECT * FROM commitments WHERE circleId = ? ORDER BY dueDateTimeMillis ASC"
    return createFlow(__db, false, arrayOf("commitments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Single placeholder at position 1.
      var _argIndex: Int = 1
      try {
        // Bound once per rerun with the id captured when the Flow was created.
        _stmt.bindLong(_argIndex, circleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        // A circle with no commitments, or an id that matches no circle, gives an empty list
        // either way; the two cases cannot be told apart from this result.
        val _result: MutableList<CommitmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommitmentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            // In this query the NULL branch is never taken, since the WHERE clause only matches
            // rows with a non-NULL circleId equal to the argument.
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Same positional mapping as every other read in this class.
          _item = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Released in finally even if a row fails to map.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot list of the same rows getCommitmentsByCircle would emit, read once as read-only
   * work without a transaction.
   */
  public override suspend fun getCommitmentsByCircleList(circleId: Long): List<CommitmentEntity> {
    // Same SQL as the Flow variant, so both return the same rows in the same order.
    val _sql: String = "SELECT * FROM commitments WHERE circleId = ? ORDER BY dueDateTimeMillis ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Bound at position 1; NULL-circle rows are excluded for the same reason as in the Flow
        // variant.
        _stmt.bindLong(_argIndex, circleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPurposeNotes: Int = getColumnIndexOrThrow(_stmt, "purposeNotes")
        val _columnIndexOfDueDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "dueDateTimeMillis")
        val _columnIndexOfTillWhenMillis: Int = getColumnIndexOrThrow(_stmt, "tillWhenMillis")
        val _columnIndexOfTotalInstallments: Int = getColumnIndexOrThrow(_stmt, "totalInstallments")
        val _columnIndexOfCompletedInstallments: Int = getColumnIndexOrThrow(_stmt, "completedInstallments")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfRecurringType: Int = getColumnIndexOrThrow(_stmt, "recurringType")
        val _columnIndexOfCustomIntervalDays: Int = getColumnIndexOrThrow(_stmt, "customIntervalDays")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "customLabel")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfReminderBeforeMinutes: Int = getColumnIndexOrThrow(_stmt, "reminderBeforeMinutes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLastPaidDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastPaidDateMillis")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<CommitmentEntity> = mutableListOf()
        // The full result is built in memory before the call returns.
        while (_stmt.step()) {
          val _item: CommitmentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPurposeNotes: String
          _tmpPurposeNotes = _stmt.getText(_columnIndexOfPurposeNotes)
          val _tmpDueDateTimeMillis: Long
          _tmpDueDateTimeMillis = _stmt.getLong(_columnIndexOfDueDateTimeMillis)
          val _tmpTillWhenMillis: Long?
          if (_stmt.isNull(_columnIndexOfTillWhenMillis)) {
            _tmpTillWhenMillis = null
          } else {
            _tmpTillWhenMillis = _stmt.getLong(_columnIndexOfTillWhenMillis)
          }
          val _tmpTotalInstallments: Int?
          if (_stmt.isNull(_columnIndexOfTotalInstallments)) {
            _tmpTotalInstallments = null
          } else {
            _tmpTotalInstallments = _stmt.getLong(_columnIndexOfTotalInstallments).toInt()
          }
          val _tmpCompletedInstallments: Int
          _tmpCompletedInstallments = _stmt.getLong(_columnIndexOfCompletedInstallments).toInt()
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpRecurringType: String
          _tmpRecurringType = _stmt.getText(_columnIndexOfRecurringType)
          val _tmpCustomIntervalDays: Int
          _tmpCustomIntervalDays = _stmt.getLong(_columnIndexOfCustomIntervalDays).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCustomLabel: String
          _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpReminderBeforeMinutes: Int
          _tmpReminderBeforeMinutes = _stmt.getLong(_columnIndexOfReminderBeforeMinutes).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLastPaidDateMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastPaidDateMillis)) {
            _tmpLastPaidDateMillis = null
          } else {
            _tmpLastPaidDateMillis = _stmt.getLong(_columnIndexOfLastPaidDateMillis)
          }
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Every row is mapped with the same 21-value positional call.
          _item = CommitmentEntity(_tmpId,_tmpTitle,_tmpPurposeNotes,_tmpDueDateTimeMillis,_tmpTillWhenMillis,_tmpTotalInstallments,_tmpCompletedInstallments,_tmpAmount,_tmpCurrency,_tmpRecurringType,_tmpCustomIntervalDays,_tmpCategory,_tmpCustomLabel,_tmpPriority,_tmpReminderBeforeMinutes,_tmpStatus,_tmpLastPaidDateMillis,_tmpCircleId,_tmpAssignedMemberIds,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so a failing call does not leave the statement open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this id without needing a full entity; a missing id deletes nothing and
   * raises no error. It runs as a write in a transaction, and open Flows on the table refresh
   * afterwards.
   */
  public override suspend fun deleteById(id: Long): Unit {
    // The id is the only condition, so at most one row can go.
    val _sql: String = "DELETE FROM commitments WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The placeholder is at position 1.
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        // A DELETE finishes in one step; the result of step is not needed because no rows come
        // back.
        _stmt.step()
      } finally {
        // Closed in finally even if the delete throws.
        _stmt.close()
      }
    }
  }

  /**
   * Empties the whole commitments table in one statement and one transaction; on an already empty
   * table it completes with no effect. Every open Flow on this table then emits an empty list.
   */
  public override suspend fun deleteAll(): Unit {
    // No WHERE clause, so every row is removed regardless of status, category or circle.
    val _sql: String = "DELETE FROM commitments"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the whole delete; no rows are read back.
        _stmt.step()
      } finally {
        // Released in finally as in every other method.
        _stmt.close()
      }
    }
  }

  /**
   * Reports what this DAO needs from outside before it can run.
   */
  public companion object {
    /**
     * No type converter classes are needed, since every field is read and bound through plain
     * long, double or text calls; a field type those calls cannot handle would have to add its
     * converter here.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * The three adapters CommitmentDao_Impl builds in init. Bind positions follow the 21 columns of the
 * commitments table in AppDatabase_Impl; the nullable columns bind NULL when the field is null.
 */
private fun bindCommitment(statement: SQLiteStatement, entity: CommitmentEntity) {
  // Position 1 carries the id: in the insert SQL it passes through nullif, and in the update SQL
  // it is the value the id column is set to, which equals the id in the WHERE clause, so the key
  // never changes.
  statement.bindLong(1, entity.id)
  statement.bindText(2, entity.title)
  statement.bindText(3, entity.purposeNotes)
  statement.bindLong(4, entity.dueDateTimeMillis)
  val _tmpTillWhenMillis: Long? = entity.tillWhenMillis
  // A null end date binds SQL NULL, never 0, so a later read gets null back through the isNull
  // check in every query.
  if (_tmpTillWhenMillis == null) statement.bindNull(5) else statement.bindLong(5, _tmpTillWhenMillis)
  val _tmpTotalInstallments: Int? = entity.totalInstallments
  // The Int count is widened to Long for binding; widening never loses a value, so any Int written
  // here reads back the same.
  if (_tmpTotalInstallments == null) statement.bindNull(6) else statement.bindLong(6, _tmpTotalInstallments.toLong())
  // A non-null Int, always bound as a number; there is no NULL path for this position.
  statement.bindLong(7, entity.completedInstallments.toLong())
  val _tmpAmount: Double? = entity.amount
  // A null amount binds NULL and a real amount binds as a double, matching the getDouble read; 0.0
  // is stored as 0.0, not NULL.
  if (_tmpAmount == null) statement.bindNull(8) else statement.bindDouble(8, _tmpAmount)
  statement.bindText(9, entity.currency)
  statement.bindText(10, entity.recurringType)
  // Bound as a plain number even when the recurrence type does not use a custom interval.
  statement.bindLong(11, entity.customIntervalDays.toLong())
  statement.bindText(12, entity.category)
  statement.bindText(13, entity.customLabel)
  statement.bindText(14, entity.priority)
  // Widened to Long the same way as the installment counts.
  statement.bindLong(15, entity.reminderBeforeMinutes.toLong())
  statement.bindText(16, entity.status)
  val _tmpLastPaidDateMillis: Long? = entity.lastPaidDateMillis
  // NULL when the commitment has never been paid, so reads keep "never paid" apart from a real
  // time.
  if (_tmpLastPaidDateMillis == null) statement.bindNull(17) else statement.bindLong(17, _tmpLastPaidDateMillis)
  val _tmpCircleId: Long? = entity.circleId
  // NULL for a commitment outside any circle; such rows never match the circle queries.
  if (_tmpCircleId == null) statement.bindNull(18) else statement.bindLong(18, _tmpCircleId)
  // The member id list is bound as the string given, with no checking or reformatting.
  statement.bindText(19, entity.assignedMemberIds)
  statement.bindLong(20, entity.createdAtMillis)
  // Both timestamps are bound exactly as given; nothing in this class sets or refreshes them, so
  // the caller must set updatedAtMillis before calling update if it should change.
  statement.bindLong(21, entity.updatedAtMillis)
}

/**
 * Turns one CommitmentEntity into one INSERT OR REPLACE of all 21 columns. The bind positions come
 * from bindCommitment, so the column list in the SQL must keep that same order.
 */
internal class CommitmentEntityInsertAdapter : EntityInsertAdapter<CommitmentEntity>() {
  // An id of 0 is written as NULL through nullif, so the table assigns the next key.
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `commitments` (`id`,`title`,`purposeNotes`,`dueDateTimeMillis`,`tillWhenMillis`,`totalInstallments`,`completedInstallments`,`amount`,`currency`,`recurringType`,`customIntervalDays`,`category`,`customLabel`,`priority`,`reminderBeforeMinutes`,`status`,`lastPaidDateMillis`,`circleId`,`assignedMemberIds`,`createdAtMillis`,`updatedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * All 21 placeholders are filled by the shared binder, so insert and update write the same value
   * to each column.
   */
  protected override fun bind(statement: SQLiteStatement, entity: CommitmentEntity) {
    bindCommitment(statement, entity)
  }
}

/**
 * Deletes a single row, chosen only by the entity's id.
 */
internal class CommitmentEntityDeleteAdapter : EntityDeleteOrUpdateAdapter<CommitmentEntity>() {
  /**
   * One placeholder, filled from the entity's id; no other column is compared, so a stale copy of
   * the entity still deletes the current row.
   */
  protected override fun createQuery(): String = "DELETE FROM `commitments` WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CommitmentEntity) {
    // Only position 1 is bound, matching the single placeholder above.
    statement.bindLong(1, entity.id)
  }
}

/**
 * Rewrites every column of one existing row, found by the entity's id.
 */
internal class CommitmentEntityUpdateAdapter : EntityDeleteOrUpdateAdapter<CommitmentEntity>() {
  /**
   * OR ABORT makes a constraint failure stop this statement with an error rather than skip or
   * replace the row; the error reaches update, whose transaction is then rolled back.
   */
  protected override fun createQuery(): String = "UPDATE OR ABORT `commitments` SET `id` = ?,`title` = ?,`purposeNotes` = ?,`dueDateTimeMillis` = ?,`tillWhenMillis` = ?,`totalInstallments` = ?,`completedInstallments` = ?,`amount` = ?,`currency` = ?,`recurringType` = ?,`customIntervalDays` = ?,`category` = ?,`customLabel` = ?,`priority` = ?,`reminderBeforeMinutes` = ?,`status` = ?,`lastPaidDateMillis` = ?,`circleId` = ?,`assignedMemberIds` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CommitmentEntity) {
    // Positions 1 through 21 fill the SET list in the same order the insert uses.
    bindCommitment(statement, entity)
    // Position 22 is the WHERE id; binding the same id that went into position 1 means, for an
    // entity with id 7, SET id = 7 ... WHERE id = 7, so the key stays the same and only the other
    // columns change.
    statement.bindLong(22, entity.id)
  }
}
