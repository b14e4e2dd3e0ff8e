/*
 * Implements NoteDao for Room on top of the `notes` table. Three statement adapters turn a
 * NoteEntity into bound SQL for insert, delete and update, and the query methods turn result rows
 * back into NoteEntity objects. Writes run through performSuspending in a write transaction.
 * One-shot reads run read-only without one. Flow reads use createFlow, which watches the `notes`
 * table and re-runs its query after the table changes. The insert and update statements bind, and
 * every query reads, the same sixteen columns, with booleans stored as 0 or 1 and nullable longs
 * stored as NULL, so the write and read mappings must change together.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.NoteEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Holds only the RoomDatabase handle. The adapters below are built once per instance and reused
 * for every call, and each call gets its connection from the database inside performSuspending or
 * createFlow.
 */
class NoteDao_Impl (
  private val __db: RoomDatabase
) : NoteDao {
  /**
   * Shared by insert and insertAll. Because of OR REPLACE, inserting an entity whose id conflicts
   * with an existing row removes that row and writes the new one instead of failing, so a nonzero
   * id acts as an upsert.
   */
  private val insertAdapter: EntityInsertAdapter<NoteEntity> = object : EntityInsertAdapter<NoteEntity>() {
    // nullif(?, 0) lets SQLite assign the id when the entity still has the default 0
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `notes` (`id`,`title`,`content`,`categoryTag`,`colorHex`,`isReminderEnabled`,`reminderDateTimeMillis`,`isPinned`,`isArchived`,`circleId`,`assignedMemberIds`,`textAlignment`,`fontSizeSp`,`createdAtMillis`,`updatedAtMillis`,`isReminderCompleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: NoteEntity) {
      // Placeholders are bound strictly in the order of the column list, 1 through 16. Adding or
      // moving a column means renumbering every bind after it.
      statement.bindLong(1, entity.id)
      // Title, content, category tag and color are non-null Strings in the entity and are bound as
      // text exactly as given; an empty string is stored as empty text, not as NULL.
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.content)
      statement.bindText(4, entity.categoryTag)
      statement.bindText(5, entity.colorHex)
      // Booleans become integers: true binds 1 and false binds 0. The readers below turn any
      // nonzero value back into true, so the pair round-trips.
      val _tmp: Int = if (entity.isReminderEnabled) 1 else 0
      statement.bindLong(6, _tmp.toLong())
      // The reminder time is optional: null binds SQL NULL rather than 0, so a note with no time
      // stays distinguishable from one set to epoch millisecond 0 when it is read back.
      val _tmpReminderDateTimeMillis: Long? = entity.reminderDateTimeMillis
      if (_tmpReminderDateTimeMillis == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpReminderDateTimeMillis)
      }
      // isPinned feeds the `ORDER BY isPinned DESC` in the list queries, where 1 sorts before 0.
      val _tmp_1: Int = if (entity.isPinned) 1 else 0
      statement.bindLong(8, _tmp_1.toLong())
      // A stored 1 here hides the note from every list query in this class; only getNoteById still
      // returns it.
      val _tmp_2: Int = if (entity.isArchived) 1 else 0
      statement.bindLong(9, _tmp_2.toLong())
      // circleId follows the same null rule. Rows holding NULL never match the `circleId = ?`
      // filter of the circle queries.
      val _tmpCircleId: Long? = entity.circleId
      if (_tmpCircleId == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpCircleId)
      }
      // assignedMemberIds is stored as one text value as given; this layer neither splits nor
      // checks it.
      statement.bindText(11, entity.assignedMemberIds)
      statement.bindText(12, entity.textAlignment)
      // fontSizeSp is an Int widened to Long here and narrowed back with toInt() when read, so any
      // value written through this adapter round-trips unchanged.
      statement.bindLong(13, entity.fontSizeSp.toLong())
      statement.bindLong(14, entity.createdAtMillis)
      // updatedAtMillis is stored as the entity carries it. Nothing in this class sets it, yet the
      // list queries sort by it in descending order.
      statement.bindLong(15, entity.updatedAtMillis)
      // Same 1/0 encoding as the other flags, written directly as a Long without the Int step.
      statement.bindLong(16, if (entity.isReminderCompleted) 1L else 0L)
    }
  }

  /**
   * Deletes by id alone. Every other field of the passed entity is ignored, so a stale copy of a
   * note still deletes the current row with that id.
   */
  private val deleteAdapter: EntityDeleteOrUpdateAdapter<NoteEntity> = object : EntityDeleteOrUpdateAdapter<NoteEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `notes` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: NoteEntity) {
      // The only placeholder is the id. For an entity still holding the default id 0, the DELETE
      // matches only a row that actually has id 0.
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Update matches on id and rewrites all sixteen columns. Fields the caller leaves at old values
   * overwrite anything changed in the row since that copy was read.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<NoteEntity> = object : EntityDeleteOrUpdateAdapter<NoteEntity>() {
    // OR ABORT means that if the new values break a constraint, the statement fails with an
    // exception and leaves the row as it was. The insert path instead replaces conflicting rows.
    protected override fun createQuery(): String = "UPDATE OR ABORT `notes` SET `id` = ?,`title` = ?,`content` = ?,`categoryTag` = ?,`colorHex` = ?,`isReminderEnabled` = ?,`reminderDateTimeMillis` = ?,`isPinned` = ?,`isArchived` = ?,`circleId` = ?,`assignedMemberIds` = ?,`textAlignment` = ?,`fontSizeSp` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ?,`isReminderCompleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: NoteEntity) {
      // Placeholders 1 through 16 follow the SET list in the same column order as the insert
      // adapter. Placeholder 1 writes the id back to itself.
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.content)
      statement.bindText(4, entity.categoryTag)
      statement.bindText(5, entity.colorHex)
      val _tmp: Int = if (entity.isReminderEnabled) 1 else 0
      statement.bindLong(6, _tmp.toLong())
      val _tmpReminderDateTimeMillis: Long? = entity.reminderDateTimeMillis
      if (_tmpReminderDateTimeMillis == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpReminderDateTimeMillis)
      }
      val _tmp_1: Int = if (entity.isPinned) 1 else 0
      statement.bindLong(8, _tmp_1.toLong())
      val _tmp_2: Int = if (entity.isArchived) 1 else 0
      statement.bindLong(9, _tmp_2.toLong())
      val _tmpCircleId: Long? = entity.circleId
      if (_tmpCircleId == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpCircleId)
      }
      statement.bindText(11, entity.assignedMemberIds)
      statement.bindText(12, entity.textAlignment)
      statement.bindLong(13, entity.fontSizeSp.toLong())
      statement.bindLong(14, entity.createdAtMillis)
      statement.bindLong(15, entity.updatedAtMillis)
      statement.bindLong(16, if (entity.isReminderCompleted) 1L else 0L)
      // The 17th placeholder is the WHERE id, so the row is found by the same id that placeholder
      // 1 writes back. If an entity's id matches no row, nothing is updated and no error is
      // raised.
      statement.bindLong(17, entity.id)
    }
  }

  /**
   * Runs in a write transaction (read-only false, transaction true). insertAndReturnId reports the
   * row id of the inserted row. With id 0 turned into NULL by nullif, this is how the caller
   * learns the id SQLite chose, which later update, delete and getNoteById calls need.
   */
  public override suspend fun insert(note: NoteEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = insertAdapter.insertAndReturnId(_connection, note)
    _result
  }

  /**
   * Inserts every note in one transaction with the same OR REPLACE statement and returns no ids;
   * an empty list writes nothing. If one insert throws, the exception leaves the transaction, so
   * the rows inserted before it are rolled back with it.
   */
  public override suspend fun insertAll(notes: List<NoteEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, notes)
  }

  /**
   * handle yields the number of rows removed, which this method drops. Deleting a note that is not
   * stored is not an error.
   */
  public override suspend fun delete(note: NoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    deleteAdapter.handle(_connection, note)
  }

  /**
   * The changed-row count from handle is not passed back to the caller, so an update that matched
   * nothing cannot be told apart from one that did.
   */
  public override suspend fun update(note: NoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    updateAdapter.handle(_connection, note)
  }

  /**
   * Emits the non-archived notes with pinned ones first, then by latest update. It emits again
   * after any write Room sees on `notes`. Example: A pinned updated at 100, B unpinned at 300 and
   * C pinned at 200 come out as C, A, B.
   */
  public override fun getAllActiveNotes(): Flow<List<NoteEntity>> {
    val _sql: String = "SELECT * FROM notes WHERE isArchived = 0 ORDER BY isPinned DESC, updatedAtMillis DESC"
    // false is the in-transaction flag. arrayOf("notes") is the set of tables whose invalidation
    // re-runs the block, so each emission is a fresh list built from a new query.
    return createFlow(__db, false, arrayOf("notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the statement whether the row loop finishes or a lookup or read
      // throws, so a failed mapping does not leave the prepared statement open.
      try {
        // Column positions are looked up by name once, before stepping, so the mapping does not
        // depend on the table's column order. A missing column throws here instead of misreading
        // every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "isReminderEnabled")
        val _columnIndexOfReminderDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "reminderDateTimeMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfTextAlignment: Int = getColumnIndexOrThrow(_stmt, "textAlignment")
        val _columnIndexOfFontSizeSp: Int = getColumnIndexOrThrow(_stmt, "fontSizeSp")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfIsReminderCompleted: Int = getColumnIndexOrThrow(_stmt, "isReminderCompleted")
        // Starts empty, so a query with no matching rows yields an empty list, never null.
        val _result: MutableList<NoteEntity> = mutableListOf()
        // step() advances one row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: NoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpIsReminderEnabled: Boolean
          val _tmp: Int
          // Flags are read as Long, narrowed to Int and compared with 0: a stored 1 gives true and
          // a stored 0 gives false. Only 0 and 1 are written by the adapters above.
          _tmp = _stmt.getLong(_columnIndexOfIsReminderEnabled).toInt()
          _tmpIsReminderEnabled = _tmp != 0
          // isNull is checked before getLong because a NULL read as a long comes back as 0, which
          // would turn a missing reminder time into epoch 0.
          val _tmpReminderDateTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfReminderDateTimeMillis)) {
            _tmpReminderDateTimeMillis = null
          } else {
            _tmpReminderDateTimeMillis = _stmt.getLong(_columnIndexOfReminderDateTimeMillis)
          }
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          // circleId uses the same isNull check, so a NULL circleId reads back as null rather than
          // as 0.
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpTextAlignment: String
          _tmpTextAlignment = _stmt.getText(_columnIndexOfTextAlignment)
          val _tmpFontSizeSp: Int
          // fontSizeSp comes back as a Long and is narrowed to Int. Values written by the adapters
          // came from an Int, so they fit.
          _tmpFontSizeSp = _stmt.getLong(_columnIndexOfFontSizeSp).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Arguments are positional and must follow NoteEntity's constructor order.
          // isReminderCompleted is read inline as the last one with the same nonzero-is-true rule.
          _item =
              NoteEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpColorHex,_tmpIsReminderEnabled,_tmpReminderDateTimeMillis,_tmpIsPinned,_tmpIsArchived,_tmpCircleId,_tmpAssignedMemberIds,_tmpTextAlignment,_tmpFontSizeSp,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_stmt.getLong(_columnIndexOfIsReminderCompleted) != 0L)
          _result.add(_item)
        }
        // The list is the value of the lambda, which createFlow hands on as the next emission.
        _result
      } finally {
        // Closing inside the block means every re-run prepares and closes its own statement; none
        // is kept between emissions.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of getAllActiveNotes with the same SQL and ordering. It runs once as a
   * read-only operation outside a transaction (true, false) and returns a snapshot that does not
   * update later.
   */
  public override suspend fun getAllNotesList(): List<NoteEntity> {
    val _sql: String = "SELECT * FROM notes WHERE isArchived = 0 ORDER BY isPinned DESC, updatedAtMillis DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Same name-based column lookup as in the Flow queries. Renaming any column in the table
        // makes every reader in this class throw at this point.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "isReminderEnabled")
        val _columnIndexOfReminderDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "reminderDateTimeMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfTextAlignment: Int = getColumnIndexOrThrow(_stmt, "textAlignment")
        val _columnIndexOfFontSizeSp: Int = getColumnIndexOrThrow(_stmt, "fontSizeSp")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfIsReminderCompleted: Int = getColumnIndexOrThrow(_stmt, "isReminderCompleted")
        val _result: MutableList<NoteEntity> = mutableListOf()
        // Rows arrive in ORDER BY order and add keeps that order, so index 0 holds the first
        // pinned note with the latest update.
        while (_stmt.step()) {
          val _item: NoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpIsReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReminderEnabled).toInt()
          _tmpIsReminderEnabled = _tmp != 0
          val _tmpReminderDateTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfReminderDateTimeMillis)) {
            _tmpReminderDateTimeMillis = null
          } else {
            _tmpReminderDateTimeMillis = _stmt.getLong(_columnIndexOfReminderDateTimeMillis)
          }
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpTextAlignment: String
          _tmpTextAlignment = _stmt.getText(_columnIndexOfTextAlignment)
          val _tmpFontSizeSp: Int
          _tmpFontSizeSp = _stmt.getLong(_columnIndexOfFontSizeSp).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              NoteEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpColorHex,_tmpIsReminderEnabled,_tmpReminderDateTimeMillis,_tmpIsPinned,_tmpIsArchived,_tmpCircleId,_tmpAssignedMemberIds,_tmpTextAlignment,_tmpFontSizeSp,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_stmt.getLong(_columnIndexOfIsReminderCompleted) != 0L)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits non-archived notes whose reminder flag is 1, earliest reminder time first. SQLite sorts
   * NULL before any number in ascending order, so enabled reminders without a time lead. Example:
   * times NULL, 500 and 200 come out as NULL, 200, 500.
   */
  public override fun getNotesWithReminder(): Flow<List<NoteEntity>> {
    val _sql: String = "SELECT * FROM notes WHERE isArchived = 0 AND isReminderEnabled = 1 ORDER BY reminderDateTimeMillis ASC"
    // Watches the same table as the other Flows, so any write to `notes`, even one that only
    // touches archived or reminder-less notes, re-runs this query and emits again.
    return createFlow(__db, false, arrayOf("notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "isReminderEnabled")
        val _columnIndexOfReminderDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "reminderDateTimeMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfTextAlignment: Int = getColumnIndexOrThrow(_stmt, "textAlignment")
        val _columnIndexOfFontSizeSp: Int = getColumnIndexOrThrow(_stmt, "fontSizeSp")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfIsReminderCompleted: Int = getColumnIndexOrThrow(_stmt, "isReminderCompleted")
        val _result: MutableList<NoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpIsReminderEnabled: Boolean
          val _tmp: Int
          // Every row here has the flag set to 1 because of the WHERE, yet it is still read from
          // the row the same way as in the other queries.
          _tmp = _stmt.getLong(_columnIndexOfIsReminderEnabled).toInt()
          _tmpIsReminderEnabled = _tmp != 0
          val _tmpReminderDateTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfReminderDateTimeMillis)) {
            _tmpReminderDateTimeMillis = null
          } else {
            _tmpReminderDateTimeMillis = _stmt.getLong(_columnIndexOfReminderDateTimeMillis)
          }
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          // isArchived is 0 in every row this query returns, but it is still mapped like any other
          // column.
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpTextAlignment: String
          _tmpTextAlignment = _stmt.getText(_columnIndexOfTextAlignment)
          val _tmpFontSizeSp: Int
          _tmpFontSizeSp = _stmt.getLong(_columnIndexOfFontSizeSp).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              NoteEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpColorHex,_tmpIsReminderEnabled,_tmpReminderDateTimeMillis,_tmpIsPinned,_tmpIsArchived,_tmpCircleId,_tmpAssignedMemberIds,_tmpTextAlignment,_tmpFontSizeSp,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_stmt.getLong(_columnIndexOfIsReminderCompleted) != 0L)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Complement of getNotesWithReminder among non-archived notes: flag 0 here and flag 1 there. A
   * row holding any other flag value would appear in neither. It uses the same ordering as the
   * main list, pinned first and then by latest update.
   */
  public override fun getNotesWithoutReminder(): Flow<List<NoteEntity>> {
    val _sql: String = "SELECT * FROM notes WHERE isArchived = 0 AND isReminderEnabled = 0 ORDER BY isPinned DESC, updatedAtMillis DESC"
    return createFlow(__db, false, arrayOf("notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "isReminderEnabled")
        val _columnIndexOfReminderDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "reminderDateTimeMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfTextAlignment: Int = getColumnIndexOrThrow(_stmt, "textAlignment")
        val _columnIndexOfFontSizeSp: Int = getColumnIndexOrThrow(_stmt, "fontSizeSp")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfIsReminderCompleted: Int = getColumnIndexOrThrow(_stmt, "isReminderCompleted")
        val _result: MutableList<NoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpIsReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReminderEnabled).toInt()
          _tmpIsReminderEnabled = _tmp != 0
          val _tmpReminderDateTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfReminderDateTimeMillis)) {
            _tmpReminderDateTimeMillis = null
          } else {
            _tmpReminderDateTimeMillis = _stmt.getLong(_columnIndexOfReminderDateTimeMillis)
          }
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpTextAlignment: String
          _tmpTextAlignment = _stmt.getText(_columnIndexOfTextAlignment)
          val _tmpFontSizeSp: Int
          _tmpFontSizeSp = _stmt.getLong(_columnIndexOfFontSizeSp).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              NoteEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpColorHex,_tmpIsReminderEnabled,_tmpReminderDateTimeMillis,_tmpIsPinned,_tmpIsArchived,_tmpCircleId,_tmpAssignedMemberIds,_tmpTextAlignment,_tmpFontSizeSp,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_stmt.getLong(_columnIndexOfIsReminderCompleted) != 0L)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the non-archived notes of one circle, pinned first and then by latest update. Rows whose
   * circleId is NULL never match, because `NULL = ?` is not true in SQL.
   */
  public override fun getNotesByCircle(circleId: Long): Flow<List<NoteEntity>> {
    val _sql: String =
        "SELECT * FROM notes WHERE isArchived = 0 AND circleId = ? ORDER BY isPinned DESC, updatedAtMillis DESC"
    return createFlow(__db, false, arrayOf("notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1, and circleId is the only placeholder.
        var _argIndex: Int = 1
        // Binding happens inside the createFlow block, so each re-run after an invalidation binds
        // the same captured circleId on a freshly prepared statement.
        _stmt.bindLong(_argIndex, circleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "isReminderEnabled")
        val _columnIndexOfReminderDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "reminderDateTimeMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfTextAlignment: Int = getColumnIndexOrThrow(_stmt, "textAlignment")
        val _columnIndexOfFontSizeSp: Int = getColumnIndexOrThrow(_stmt, "fontSizeSp")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfIsReminderCompleted: Int = getColumnIndexOrThrow(_stmt, "isReminderCompleted")
        val _result: MutableList<NoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpIsReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReminderEnabled).toInt()
          _tmpIsReminderEnabled = _tmp != 0
          val _tmpReminderDateTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfReminderDateTimeMillis)) {
            _tmpReminderDateTimeMillis = null
          } else {
            _tmpReminderDateTimeMillis = _stmt.getLong(_columnIndexOfReminderDateTimeMillis)
          }
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpTextAlignment: String
          _tmpTextAlignment = _stmt.getText(_columnIndexOfTextAlignment)
          val _tmpFontSizeSp: Int
          _tmpFontSizeSp = _stmt.getLong(_columnIndexOfFontSizeSp).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              NoteEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpColorHex,_tmpIsReminderEnabled,_tmpReminderDateTimeMillis,_tmpIsPinned,_tmpIsArchived,_tmpCircleId,_tmpAssignedMemberIds,_tmpTextAlignment,_tmpFontSizeSp,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_stmt.getLong(_columnIndexOfIsReminderCompleted) != 0L)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot, read-only counterpart of getNotesByCircle with identical SQL, binding and ordering.
   * The returned list is a snapshot.
   */
  public override suspend fun getNotesByCircleList(circleId: Long): List<NoteEntity> {
    val _sql: String =
        "SELECT * FROM notes WHERE isArchived = 0 AND circleId = ? ORDER BY isPinned DESC, updatedAtMillis DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, circleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "isReminderEnabled")
        val _columnIndexOfReminderDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "reminderDateTimeMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfTextAlignment: Int = getColumnIndexOrThrow(_stmt, "textAlignment")
        val _columnIndexOfFontSizeSp: Int = getColumnIndexOrThrow(_stmt, "fontSizeSp")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfIsReminderCompleted: Int = getColumnIndexOrThrow(_stmt, "isReminderCompleted")
        val _result: MutableList<NoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpIsReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReminderEnabled).toInt()
          _tmpIsReminderEnabled = _tmp != 0
          val _tmpReminderDateTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfReminderDateTimeMillis)) {
            _tmpReminderDateTimeMillis = null
          } else {
            _tmpReminderDateTimeMillis = _stmt.getLong(_columnIndexOfReminderDateTimeMillis)
          }
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpTextAlignment: String
          _tmpTextAlignment = _stmt.getText(_columnIndexOfTextAlignment)
          val _tmpFontSizeSp: Int
          _tmpFontSizeSp = _stmt.getLong(_columnIndexOfFontSizeSp).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              NoteEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpColorHex,_tmpIsReminderEnabled,_tmpReminderDateTimeMillis,_tmpIsPinned,_tmpIsArchived,_tmpCircleId,_tmpAssignedMemberIds,_tmpTextAlignment,_tmpFontSizeSp,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_stmt.getLong(_columnIndexOfIsReminderCompleted) != 0L)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one note by id whether it is archived or not, since the WHERE has no isArchived
   * filter. Returns null when no row has that id, for example after deleteById with the same id.
   */
  public override suspend fun getNoteById(id: Long): NoteEntity? {
    // LIMIT 1 ends the query after the first match, so at most one row is mapped.
    val _sql: String = "SELECT * FROM notes WHERE id = ? LIMIT 1"
    // Read-only and outside a transaction, like the other one-shot reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "isReminderEnabled")
        val _columnIndexOfReminderDateTimeMillis: Int = getColumnIndexOrThrow(_stmt, "reminderDateTimeMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfAssignedMemberIds: Int = getColumnIndexOrThrow(_stmt, "assignedMemberIds")
        val _columnIndexOfTextAlignment: Int = getColumnIndexOrThrow(_stmt, "textAlignment")
        val _columnIndexOfFontSizeSp: Int = getColumnIndexOrThrow(_stmt, "fontSizeSp")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfIsReminderCompleted: Int = getColumnIndexOrThrow(_stmt, "isReminderCompleted")
        // Only one step is taken: true maps the row into the result, and false leaves the result
        // null.
        val _result: NoteEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpIsReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReminderEnabled).toInt()
          _tmpIsReminderEnabled = _tmp != 0
          val _tmpReminderDateTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfReminderDateTimeMillis)) {
            _tmpReminderDateTimeMillis = null
          } else {
            _tmpReminderDateTimeMillis = _stmt.getLong(_columnIndexOfReminderDateTimeMillis)
          }
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpAssignedMemberIds: String
          _tmpAssignedMemberIds = _stmt.getText(_columnIndexOfAssignedMemberIds)
          val _tmpTextAlignment: String
          _tmpTextAlignment = _stmt.getText(_columnIndexOfTextAlignment)
          val _tmpFontSizeSp: Int
          _tmpFontSizeSp = _stmt.getLong(_columnIndexOfFontSizeSp).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _result =
              NoteEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpColorHex,_tmpIsReminderEnabled,_tmpReminderDateTimeMillis,_tmpIsPinned,_tmpIsArchived,_tmpCircleId,_tmpAssignedMemberIds,_tmpTextAlignment,_tmpFontSizeSp,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_stmt.getLong(_columnIndexOfIsReminderCompleted) != 0L)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id without needing an entity, in a write transaction. An id that matches nothing
   * changes no rows and raises no error, and no count is returned.
   */
  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM notes WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // step() is called once because a DELETE yields no rows; its Boolean result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in `notes`, archived ones included, in a write transaction. Any Flow from
   * this class that is being collected then re-runs its query and, with the table empty, emits an
   * empty list.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM notes"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds the list of type-converter classes this DAO reports.
   */
  public companion object {
    /**
     * Empty because every column above maps directly to a Long, a String or a 0/1 flag, so no
     * converter class is used.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
