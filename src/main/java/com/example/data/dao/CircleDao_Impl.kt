/*
 * Maps CircleEntity and CircleMemberEntity objects to and from the circles and circle_members
 * tables through a RoomDatabase. Six statement adapters are built once in init. Each holds insert,
 * delete or update SQL and binds an entity's fields to positional parameters, and the suspend
 * write methods pass these adapters a connection inside a writable transaction. Most reads come in
 * pairs that share one SELECT: a Flow version built with createFlow, which reruns the query
 * whenever its watched table changes, and a suspend version that reads once on a read-only
 * connection. Every read prepares a statement, resolves column indexes by name, steps through rows
 * building entities, and closes the statement in finally; the id-based deletes at the end run
 * their own single-parameter DELETE statements.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements CircleDao on top of one RoomDatabase. The adapters are fields, so their SQL text and
 * bind logic are created once per instance rather than on each call. Every method depends on init
 * having assigned __db and all six adapters before it is called.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class CircleDao_Impl(
  __db: RoomDatabase,
) : CircleDao {
  /**
   * Database that every method borrows connections from through performSuspending or createFlow;
   * its table change tracking is also what makes the Flow queries emit again.
   */
  private val __db: RoomDatabase

  /**
   * Writes complete CircleEntity rows with INSERT OR REPLACE; shared by insertCircle and
   * insertCircles.
   */
  private val __insertAdapterOfCircleEntity: EntityInsertAdapter<CircleEntity>

  /**
   * Writes complete CircleMemberEntity rows with INSERT OR REPLACE; shared by insertMember and
   * insertMembers.
   */
  private val __insertAdapterOfCircleMemberEntity: EntityInsertAdapter<CircleMemberEntity>

  /**
   * Removes a circle row matched only by entity.id; all other fields of the passed entity are
   * ignored.
   */
  private val __deleteAdapterOfCircleEntity: EntityDeleteOrUpdateAdapter<CircleEntity>

  /**
   * Removes a member row matched only by entity.id; the other fields, circleId included, play no
   * part.
   */
  private val __deleteAdapterOfCircleMemberEntity: EntityDeleteOrUpdateAdapter<CircleMemberEntity>

  /**
   * Rewrites every column of the circle row whose id equals entity.id; used by updateCircle.
   */
  private val __updateAdapterOfCircleEntity: EntityDeleteOrUpdateAdapter<CircleEntity>

  /**
   * Rewrites every column of the member row whose id equals entity.id; used by updateMember.
   */
  private val __updateAdapterOfCircleMemberEntity: EntityDeleteOrUpdateAdapter<CircleMemberEntity>
  /**
   * Assigns __db first, then creates each adapter as an anonymous subclass that supplies its SQL
   * and a bind function. Parameters are positional and start at 1, so the order of bind calls in
   * each adapter must match the order of ? placeholders in its SQL string. Adding a column means
   * updating both together.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCircleEntity = object : EntityInsertAdapter<CircleEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL. When id is an integer primary key, SQLite then
      // picks a fresh key, while a nonzero id is stored as given. OR REPLACE deletes any existing
      // row that clashes on a unique constraint, such as one with the same id, and inserts the new
      // values instead of raising an error. Example: inserting id 7 twice leaves one row holding
      // the second call's values.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `circles` (`id`,`name`,`description`,`iconEmoji`,`colorHex`,`circleType`,`inviteCode`,`targetBudget`,`currencySymbol`,`isDefault`,`isArchived`,`createdAtMillis`,`updatedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the 13 values in the column order of the INSERT. Binding id 0 here is what asks
      // SQLite for a new key, because the SQL wraps parameter 1 in nullif.
      protected override fun bind(statement: SQLiteStatement, entity: CircleEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.iconEmoji)
        statement.bindText(5, entity.colorHex)
        statement.bindText(6, entity.circleType)
        statement.bindText(7, entity.inviteCode)
        // targetBudget is the only nullable field bound here, so a missing value goes in as SQL
        // NULL through bindNull rather than bindDouble. Copying it to a local lets the null check
        // smart-cast it to Double.
        val _tmpTargetBudget: Double? = entity.targetBudget
        if (_tmpTargetBudget == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpTargetBudget)
        }
        statement.bindText(9, entity.currencySymbol)
        // Booleans are stored as the integers 1 and 0; the read methods turn any nonzero value
        // back into true.
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.createdAtMillis)
        statement.bindLong(13, entity.updatedAtMillis)
      }
    }
    this.__insertAdapterOfCircleMemberEntity = object : EntityInsertAdapter<CircleMemberEntity>() {
      // Same nullif and OR REPLACE behaviour as the circle insert: a member id of 0 asks SQLite
      // for a key. circleId is bound as given, and nothing here checks that a circle with that id
      // exists.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `circle_members` (`id`,`circleId`,`name`,`username`,`emailOrPhone`,`role`,`avatarColorHex`,`isCurrentUser`,`joinedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CircleMemberEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.circleId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.username)
        statement.bindText(5, entity.emailOrPhone)
        statement.bindText(6, entity.role)
        statement.bindText(7, entity.avatarColorHex)
        // isCurrentUser is stored as 1 or 0. The member queries sort on it in descending order, so
        // rows stored as 1 come first.
        val _tmp: Int = if (entity.isCurrentUser) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.joinedAtMillis)
      }
    }
    this.__deleteAdapterOfCircleEntity = object : EntityDeleteOrUpdateAdapter<CircleEntity>() {
      // Matches on id alone. If no row has that id, the statement changes nothing and raises no
      // error.
      protected override fun createQuery(): String = "DELETE FROM `circles` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CircleEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__deleteAdapterOfCircleMemberEntity = object :
        EntityDeleteOrUpdateAdapter<CircleMemberEntity>() {
      // Matches on id alone; deleting a member that is already gone is a no-op.
      protected override fun createQuery(): String = "DELETE FROM `circle_members` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CircleMemberEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfCircleEntity = object : EntityDeleteOrUpdateAdapter<CircleEntity>() {
      // id appears twice: as a SET target (parameter 1) and in the WHERE clause (parameter 14).
      // Both receive entity.id, so the row is found by its id and keeps it. This adapter therefore
      // cannot move a row to a new id. OR REPLACE settles a unique-constraint clash by deleting
      // the other row, and if no row has the id, nothing is written.
      protected override fun createQuery(): String = "UPDATE OR REPLACE `circles` SET `id` = ?,`name` = ?,`description` = ?,`iconEmoji` = ?,`colorHex` = ?,`circleType` = ?,`inviteCode` = ?,`targetBudget` = ?,`currencySymbol` = ?,`isDefault` = ?,`isArchived` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CircleEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.iconEmoji)
        statement.bindText(5, entity.colorHex)
        statement.bindText(6, entity.circleType)
        statement.bindText(7, entity.inviteCode)
        val _tmpTargetBudget: Double? = entity.targetBudget
        if (_tmpTargetBudget == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpTargetBudget)
        }
        statement.bindText(9, entity.currencySymbol)
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.createdAtMillis)
        statement.bindLong(13, entity.updatedAtMillis)
        // Parameter 14 feeds the WHERE clause. Binding a value other than the one given to
        // parameter 1 would update a different row, or none.
        statement.bindLong(14, entity.id)
      }
    }
    this.__updateAdapterOfCircleMemberEntity = object :
        EntityDeleteOrUpdateAdapter<CircleMemberEntity>() {
      // Same shape as the circle update: every column is set, and the trailing id in WHERE picks
      // the row. OR REPLACE settles a unique-constraint clash by removing the conflicting member
      // row.
      protected override fun createQuery(): String = "UPDATE OR REPLACE `circle_members` SET `id` = ?,`circleId` = ?,`name` = ?,`username` = ?,`emailOrPhone` = ?,`role` = ?,`avatarColorHex` = ?,`isCurrentUser` = ?,`joinedAtMillis` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CircleMemberEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.circleId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.username)
        statement.bindText(5, entity.emailOrPhone)
        statement.bindText(6, entity.role)
        statement.bindText(7, entity.avatarColorHex)
        val _tmp: Int = if (entity.isCurrentUser) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.joinedAtMillis)
        // WHERE parameter; it equals parameter 1, so the member keeps its id.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * The false, true arguments request a writable connection inside a transaction.
   * insertAndReturnId gives back the row id SQLite reports for the inserted row, so for an entity
   * passed with id 0 the caller receives the newly assigned key.
   */
  public override suspend fun insertCircle(circle: CircleEntity): Long = performSuspending(__db,
      false, true) { _connection ->
      val _result: Long = __insertAdapterOfCircleEntity.insertAndReturnId(_connection, circle)
      _result
  }

  /**
   * Inserts the whole list through one adapter inside one transaction. If any row throws, the
   * exception propagates and the transaction is rolled back, so none of the list is kept. An empty
   * list writes nothing, and generated ids are not returned.
   */
  public override suspend fun insertCircles(circles: List<CircleEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
      __insertAdapterOfCircleEntity.insert(_connection, circles)
  }

  /**
   * Member counterpart of insertCircle: one row in a write transaction, returning the row id
   * SQLite reports.
   */
  public override suspend fun insertMember(member: CircleMemberEntity): Long = performSuspending(__db,
      false, true) { _connection ->
      val _result: Long = __insertAdapterOfCircleMemberEntity.insertAndReturnId(_connection, member)
      _result
  }

  /**
   * Writes all members in one transaction with the same all-or-nothing outcome as insertCircles;
   * no ids are returned.
   */
  public override suspend fun insertMembers(members: List<CircleMemberEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfCircleMemberEntity.insert(_connection, members)
  }

  /**
   * Deletes the circle whose id matches. The statement touches only the circles table, so member
   * rows pointing at that circle remain unless the schema removes them or
   * deleteAllMembersForCircle is also called.
   */
  public override suspend fun deleteCircle(circle: CircleEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
      __deleteAdapterOfCircleEntity.handle(_connection, circle)
  }

  /**
   * Deletes one member by its id inside a write transaction; a missing id changes nothing.
   */
  public override suspend fun deleteMember(member: CircleMemberEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
      __deleteAdapterOfCircleMemberEntity.handle(_connection, member)
  }

  /**
   * Writes every column of the matching circle as the entity holds it. If updatedAtMillis should
   * change, the caller must set it on the entity before calling.
   */
  public override suspend fun updateCircle(circle: CircleEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
      __updateAdapterOfCircleEntity.handle(_connection, circle)
  }

  /**
   * Writes every column of the matching member inside a write transaction; a member whose id has
   * no row is not inserted.
   */
  public override suspend fun updateMember(member: CircleMemberEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
      __updateAdapterOfCircleMemberEntity.handle(_connection, member)
  }

  /**
   * Returns non-archived circles with defaults first, then newest createdAtMillis first. Example:
   * A (default, created 100), B (not default, 300) and C (not default, 200) come out as A, B, C,
   * and an archived row never appears.
   */
  public override fun getAllActiveCircles(): Flow<List<CircleEntity>> {
    val _sql: String =
        "SELECT * FROM circles WHERE isArchived = 0 ORDER BY isDefault DESC, createdAtMillis DESC"
    // createFlow watches the circles table and reruns this block to emit a fresh list after the
    // table changes. The false flag means the query is not wrapped in a transaction. Changes to
    // circle_members alone do not trigger a new emission.
    return createFlow(__db, false, arrayOf("circles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once per run, before stepping. Each lookup throws
        // if the SELECT * result lacks that column, so a table that no longer matches CircleEntity
        // fails here rather than reading wrong positions.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCircleType: Int = getColumnIndexOrThrow(_stmt, "circleType")
        val _columnIndexOfInviteCode: Int = getColumnIndexOrThrow(_stmt, "inviteCode")
        val _columnIndexOfTargetBudget: Int = getColumnIndexOrThrow(_stmt, "targetBudget")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<CircleEntity> = mutableListOf()
        // step returns false after the last row, so an empty or fully archived table yields an
        // empty list, never null.
        while (_stmt.step()) {
          val _item: CircleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCircleType: String
          _tmpCircleType = _stmt.getText(_columnIndexOfCircleType)
          val _tmpInviteCode: String
          _tmpInviteCode = _stmt.getText(_columnIndexOfInviteCode)
          // The isNull check must come before getDouble, because SQLite reads a NULL column as
          // 0.0, which would turn an absent budget into a zero budget.
          val _tmpTargetBudget: Double?
          if (_stmt.isNull(_columnIndexOfTargetBudget)) {
            _tmpTargetBudget = null
          } else {
            _tmpTargetBudget = _stmt.getDouble(_columnIndexOfTargetBudget)
          }
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpIsDefault: Boolean
          val _tmp: Int
          // Reads the column as a Long, narrows it to Int, and compares with 0, so any nonzero
          // stored value maps to true.
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpIsArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_1 != 0
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Constructor arguments are positional and must stay in the parameter order CircleEntity
          // declares.
          _item =
              CircleEntity(_tmpId,_tmpName,_tmpDescription,_tmpIconEmoji,_tmpColorHex,_tmpCircleType,_tmpInviteCode,_tmpTargetBudget,_tmpCurrencySymbol,_tmpIsDefault,_tmpIsArchived,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same query and ordering as getAllActiveCircles. The true, false arguments
   * request a read-only connection without a transaction, and later table changes do not refresh
   * the returned list.
   */
  public override suspend fun getAllActiveCirclesList(): List<CircleEntity> {
    val _sql: String =
        "SELECT * FROM circles WHERE isArchived = 0 ORDER BY isDefault DESC, createdAtMillis DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCircleType: Int = getColumnIndexOrThrow(_stmt, "circleType")
        val _columnIndexOfInviteCode: Int = getColumnIndexOrThrow(_stmt, "inviteCode")
        val _columnIndexOfTargetBudget: Int = getColumnIndexOrThrow(_stmt, "targetBudget")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<CircleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CircleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCircleType: String
          _tmpCircleType = _stmt.getText(_columnIndexOfCircleType)
          val _tmpInviteCode: String
          _tmpInviteCode = _stmt.getText(_columnIndexOfInviteCode)
          val _tmpTargetBudget: Double?
          if (_stmt.isNull(_columnIndexOfTargetBudget)) {
            _tmpTargetBudget = null
          } else {
            _tmpTargetBudget = _stmt.getDouble(_columnIndexOfTargetBudget)
          }
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpIsDefault: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpIsArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_1 != 0
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              CircleEntity(_tmpId,_tmpName,_tmpDescription,_tmpIconEmoji,_tmpColorHex,_tmpCircleType,_tmpInviteCode,_tmpTargetBudget,_tmpCurrencySymbol,_tmpIsDefault,_tmpIsArchived,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the circle with this id, or null. It reruns whenever anything in circles changes,
   * including other rows, so collectors may see the same value again.
   */
  public override fun getCircleById(id: Long): Flow<CircleEntity?> {
    val _sql: String = "SELECT * FROM circles WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("circles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1; the single ? receives id.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCircleType: Int = getColumnIndexOrThrow(_stmt, "circleType")
        val _columnIndexOfInviteCode: Int = getColumnIndexOrThrow(_stmt, "inviteCode")
        val _columnIndexOfTargetBudget: Int = getColumnIndexOrThrow(_stmt, "targetBudget")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: CircleEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCircleType: String
          _tmpCircleType = _stmt.getText(_columnIndexOfCircleType)
          val _tmpInviteCode: String
          _tmpInviteCode = _stmt.getText(_columnIndexOfInviteCode)
          val _tmpTargetBudget: Double?
          if (_stmt.isNull(_columnIndexOfTargetBudget)) {
            _tmpTargetBudget = null
          } else {
            _tmpTargetBudget = _stmt.getDouble(_columnIndexOfTargetBudget)
          }
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpIsDefault: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpIsArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_1 != 0
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _result =
              CircleEntity(_tmpId,_tmpName,_tmpDescription,_tmpIconEmoji,_tmpColorHex,_tmpCircleType,_tmpInviteCode,_tmpTargetBudget,_tmpCurrencySymbol,_tmpIsDefault,_tmpIsArchived,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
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
   * Same lookup as getCircleById, done once on a read-only connection; it returns null when no
   * circle has that id.
   */
  public override suspend fun getCircleByIdDirect(id: Long): CircleEntity? {
    val _sql: String = "SELECT * FROM circles WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCircleType: Int = getColumnIndexOrThrow(_stmt, "circleType")
        val _columnIndexOfInviteCode: Int = getColumnIndexOrThrow(_stmt, "inviteCode")
        val _columnIndexOfTargetBudget: Int = getColumnIndexOrThrow(_stmt, "targetBudget")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: CircleEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCircleType: String
          _tmpCircleType = _stmt.getText(_columnIndexOfCircleType)
          val _tmpInviteCode: String
          _tmpInviteCode = _stmt.getText(_columnIndexOfInviteCode)
          val _tmpTargetBudget: Double?
          if (_stmt.isNull(_columnIndexOfTargetBudget)) {
            _tmpTargetBudget = null
          } else {
            _tmpTargetBudget = _stmt.getDouble(_columnIndexOfTargetBudget)
          }
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpIsDefault: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpIsArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_1 != 0
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _result =
              CircleEntity(_tmpId,_tmpName,_tmpDescription,_tmpIconEmoji,_tmpColorHex,_tmpCircleType,_tmpInviteCode,_tmpTargetBudget,_tmpCurrencySymbol,_tmpIsDefault,_tmpIsArchived,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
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
   * Lists one circle's members with the current user first, then by name ascending. Example: Z
   * (current), A and B come out as Z, A, B. Name order follows the column's collation, which by
   * default ranks uppercase before lowercase unless the column declares otherwise. Only
   * circle_members is watched.
   */
  public override fun getMembersForCircle(circleId: Long): Flow<List<CircleMemberEntity>> {
    val _sql: String =
        "SELECT * FROM circle_members WHERE circleId = ? ORDER BY isCurrentUser DESC, name ASC"
    return createFlow(__db, false, arrayOf("circle_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // circleId fills the only placeholder. An id with no members, or one matching no circle,
        // yields an empty list.
        _stmt.bindLong(_argIndex, circleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEmailOrPhone: Int = getColumnIndexOrThrow(_stmt, "emailOrPhone")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfAvatarColorHex: Int = getColumnIndexOrThrow(_stmt, "avatarColorHex")
        val _columnIndexOfIsCurrentUser: Int = getColumnIndexOrThrow(_stmt, "isCurrentUser")
        val _columnIndexOfJoinedAtMillis: Int = getColumnIndexOrThrow(_stmt, "joinedAtMillis")
        val _result: MutableList<CircleMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CircleMemberEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCircleId: Long
          _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpEmailOrPhone: String
          _tmpEmailOrPhone = _stmt.getText(_columnIndexOfEmailOrPhone)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpAvatarColorHex: String
          _tmpAvatarColorHex = _stmt.getText(_columnIndexOfAvatarColorHex)
          val _tmpIsCurrentUser: Boolean
          val _tmp: Int
          // Stored 1 or any other nonzero value reads as true; 0 reads as false.
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentUser).toInt()
          _tmpIsCurrentUser = _tmp != 0
          val _tmpJoinedAtMillis: Long
          _tmpJoinedAtMillis = _stmt.getLong(_columnIndexOfJoinedAtMillis)
          // Arguments follow CircleMemberEntity's declared parameter order; swapping two String
          // columns would not fail to compile but would mix fields.
          _item =
              CircleMemberEntity(_tmpId,_tmpCircleId,_tmpName,_tmpUsername,_tmpEmailOrPhone,_tmpRole,_tmpAvatarColorHex,_tmpIsCurrentUser,_tmpJoinedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of getMembersForCircle with the same filter and ordering, read on a read-only
   * connection without observation.
   */
  public override suspend fun getMembersForCircleList(circleId: Long): List<CircleMemberEntity> {
    val _sql: String =
        "SELECT * FROM circle_members WHERE circleId = ? ORDER BY isCurrentUser DESC, name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, circleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEmailOrPhone: Int = getColumnIndexOrThrow(_stmt, "emailOrPhone")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfAvatarColorHex: Int = getColumnIndexOrThrow(_stmt, "avatarColorHex")
        val _columnIndexOfIsCurrentUser: Int = getColumnIndexOrThrow(_stmt, "isCurrentUser")
        val _columnIndexOfJoinedAtMillis: Int = getColumnIndexOrThrow(_stmt, "joinedAtMillis")
        val _result: MutableList<CircleMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CircleMemberEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCircleId: Long
          _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpEmailOrPhone: String
          _tmpEmailOrPhone = _stmt.getText(_columnIndexOfEmailOrPhone)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpAvatarColorHex: String
          _tmpAvatarColorHex = _stmt.getText(_columnIndexOfAvatarColorHex)
          val _tmpIsCurrentUser: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentUser).toInt()
          _tmpIsCurrentUser = _tmp != 0
          val _tmpJoinedAtMillis: Long
          _tmpJoinedAtMillis = _stmt.getLong(_columnIndexOfJoinedAtMillis)
          _item =
              CircleMemberEntity(_tmpId,_tmpCircleId,_tmpName,_tmpUsername,_tmpEmailOrPhone,_tmpRole,_tmpAvatarColorHex,_tmpIsCurrentUser,_tmpJoinedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every member of every circle, grouped by circleId ascending and sorted by name within each
   * circle. Example: (2, A), (1, C), (1, B) come out as (1, B), (1, C), (2, A).
   */
  public override fun getAllMembers(): Flow<List<CircleMemberEntity>> {
    val _sql: String = "SELECT * FROM circle_members ORDER BY circleId ASC, name ASC"
    // Reruns after any change to circle_members; it does not react to the circles table, so
    // members of archived or deleted circles still appear.
    return createFlow(__db, false, arrayOf("circle_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEmailOrPhone: Int = getColumnIndexOrThrow(_stmt, "emailOrPhone")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfAvatarColorHex: Int = getColumnIndexOrThrow(_stmt, "avatarColorHex")
        val _columnIndexOfIsCurrentUser: Int = getColumnIndexOrThrow(_stmt, "isCurrentUser")
        val _columnIndexOfJoinedAtMillis: Int = getColumnIndexOrThrow(_stmt, "joinedAtMillis")
        val _result: MutableList<CircleMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CircleMemberEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCircleId: Long
          _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpEmailOrPhone: String
          _tmpEmailOrPhone = _stmt.getText(_columnIndexOfEmailOrPhone)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpAvatarColorHex: String
          _tmpAvatarColorHex = _stmt.getText(_columnIndexOfAvatarColorHex)
          val _tmpIsCurrentUser: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentUser).toInt()
          _tmpIsCurrentUser = _tmp != 0
          val _tmpJoinedAtMillis: Long
          _tmpJoinedAtMillis = _stmt.getLong(_columnIndexOfJoinedAtMillis)
          _item =
              CircleMemberEntity(_tmpId,_tmpCircleId,_tmpName,_tmpUsername,_tmpEmailOrPhone,_tmpRole,_tmpAvatarColorHex,_tmpIsCurrentUser,_tmpJoinedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Single read of all members in the same order as getAllMembers, on a read-only connection.
   */
  public override suspend fun getAllMembersList(): List<CircleMemberEntity> {
    val _sql: String = "SELECT * FROM circle_members ORDER BY circleId ASC, name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEmailOrPhone: Int = getColumnIndexOrThrow(_stmt, "emailOrPhone")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfAvatarColorHex: Int = getColumnIndexOrThrow(_stmt, "avatarColorHex")
        val _columnIndexOfIsCurrentUser: Int = getColumnIndexOrThrow(_stmt, "isCurrentUser")
        val _columnIndexOfJoinedAtMillis: Int = getColumnIndexOrThrow(_stmt, "joinedAtMillis")
        val _result: MutableList<CircleMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CircleMemberEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCircleId: Long
          _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpEmailOrPhone: String
          _tmpEmailOrPhone = _stmt.getText(_columnIndexOfEmailOrPhone)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpAvatarColorHex: String
          _tmpAvatarColorHex = _stmt.getText(_columnIndexOfAvatarColorHex)
          val _tmpIsCurrentUser: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentUser).toInt()
          _tmpIsCurrentUser = _tmp != 0
          val _tmpJoinedAtMillis: Long
          _tmpJoinedAtMillis = _stmt.getLong(_columnIndexOfJoinedAtMillis)
          _item =
              CircleMemberEntity(_tmpId,_tmpCircleId,_tmpName,_tmpUsername,_tmpEmailOrPhone,_tmpRole,_tmpAvatarColorHex,_tmpIsCurrentUser,_tmpJoinedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id without loading the entity first, inside a write transaction like the
   * adapter-based methods. A missing id changes nothing, and member rows for the circle are not
   * touched by this statement.
   */
  public override suspend fun deleteCircleById(id: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM circles WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A DELETE returns no rows, so one step runs it; the Boolean result of step is not used.
      _stmt.step()
    } finally {
      // Releases the statement whether or not the delete threw.
      _stmt.close()
    }
  }

  /**
   * Deletes one member by id inside a write transaction; unlike deleteMember, the caller needs
   * only the id.
   */
  public override suspend fun deleteMemberById(memberId: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM circle_members WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, memberId)
      // A single step runs the DELETE; nothing is read back.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every member whose circleId matches, in one statement and one transaction. Calling it
   * together with deleteCircleById gives two separate transactions unless the caller wraps them in
   * one, so a failure between the two calls can leave one deletion done without the other.
   */
  public override suspend fun deleteAllMembersForCircle(circleId: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM circle_members WHERE circleId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, circleId)
      // Runs the DELETE once; zero matching rows is not an error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports the type converter classes this DAO needs. The list is empty because every field binds
   * directly to a SQLite type, with booleans converted inline to 1 and 0.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
