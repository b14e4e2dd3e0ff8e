/*
 * Stores and reads calculation records in the `calculations` SQLite table through Room,
 * implementing CalculationDao against the RoomDatabase given to the constructor. Three statement
 * adapters, built once in init, hold the insert, delete and update SQL and copy an entity's fields
 * into numbered parameters; the suspend write methods pass them a connection that
 * performSuspending opens for writing inside a transaction. Reads prepare a SELECT, find each
 * column by name, step through the rows and rebuild CalculationEntity objects field by field,
 * closing the statement in finally. The Flow queries run again whenever Room sees the
 * `calculations` table change, so writes made here reach their collectors.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.CalculationEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName"])
public class CalculationDao_Impl(
  private val __db: RoomDatabase,
) : CalculationDao {
  /**
   * Shared by insert and insertAll, so single and batch inserts use the same SQL and binding
   * order.
   */
  private val __insertAdapterOfCalculationEntity: EntityInsertAdapter<CalculationEntity>

  /**
   * Used only by delete; it matches rows by id alone, so every other field of the passed entity is
   * ignored.
   */
  private val __deleteAdapterOfCalculationEntity: EntityDeleteOrUpdateAdapter<CalculationEntity>

  /**
   * Used only by update; its WHERE clause also keys on the entity's id.
   */
  private val __updateAdapterOfCalculationEntity: EntityDeleteOrUpdateAdapter<CalculationEntity>
  init {
    this.__insertAdapterOfCalculationEntity = object : EntityInsertAdapter<CalculationEntity>() {
      // Columns are listed in the same order as the parameters bound below, so adding a field
      // means changing both in step. nullif(?, 0) turns an id of 0 into NULL before it reaches the
      // table, while any other id is written as given. With OR REPLACE, a row that collides on a
      // unique constraint is deleted and this one takes its place instead of the insert failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `calculations` (`id`,`expression`,`result`,`resultFormatted`,`title`,`category`,`notes`,`dayOfWeek`,`formattedDate`,`formattedTime`,`timestampMillis`,`isPinned`,`currencySymbol`,`calculationType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CalculationEntity) {
        // Parameter indices start at 1 and follow the column list above: id 1, expression 2,
        // result 3, through calculationType 14.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.expression)
        statement.bindDouble(3, entity.result)
        statement.bindText(4, entity.resultFormatted)
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.category)
        statement.bindText(7, entity.notes)
        statement.bindText(8, entity.dayOfWeek)
        statement.bindText(9, entity.formattedDate)
        statement.bindText(10, entity.formattedTime)
        statement.bindLong(11, entity.timestampMillis)
        // SQLite has no boolean type, so the flag is stored as 1 for pinned and 0 otherwise; the
        // readers below turn any nonzero value back into true.
        val _tmp: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.currencySymbol)
        statement.bindText(14, entity.calculationType)
      }
    }
    this.__deleteAdapterOfCalculationEntity = object : EntityDeleteOrUpdateAdapter<CalculationEntity>() {
      // The id is the only parameter, so deleting an entity with no matching row changes nothing
      // and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `calculations` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CalculationEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfCalculationEntity = object : EntityDeleteOrUpdateAdapter<CalculationEntity>() {
      // The first fourteen parameters mirror the insert binding; the fifteenth feeds the WHERE
      // clause. Because both use entity.id, the id column is rewritten with its own value and the
      // row keeps its key. OR ABORT makes a constraint violation fail the statement rather than
      // replace another row.
      protected override fun createQuery(): String = "UPDATE OR ABORT `calculations` SET `id` = ?,`expression` = ?,`result` = ?,`resultFormatted` = ?,`title` = ?,`category` = ?,`notes` = ?,`dayOfWeek` = ?,`formattedDate` = ?,`formattedTime` = ?,`timestampMillis` = ?,`isPinned` = ?,`currencySymbol` = ?,`calculationType` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CalculationEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.expression)
        statement.bindDouble(3, entity.result)
        statement.bindText(4, entity.resultFormatted)
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.category)
        statement.bindText(7, entity.notes)
        statement.bindText(8, entity.dayOfWeek)
        statement.bindText(9, entity.formattedDate)
        statement.bindText(10, entity.formattedTime)
        statement.bindLong(11, entity.timestampMillis)
        val _tmp: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.currencySymbol)
        statement.bindText(14, entity.calculationType)
        // Binds the WHERE id; if no stored row has this id the update matches nothing and the
        // table is unchanged.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction and returns the id SQLite gives the new
   * row; when the entity's id was 0, that is the key the table assigned rather than 0.
   */
  public override suspend fun insert(calculation: CalculationEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCalculationEntity.insertAndReturnId(_connection, calculation)
    _result
  }

  /**
   * The whole list is inserted through one connection inside a single transaction, using the same
   * replace-on-conflict SQL as insert.
   */
  public override suspend fun insertAll(calculations: List<CalculationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCalculationEntity.insert(_connection, calculations)
  }

  /**
   * The adapter's row count is dropped, so callers cannot tell whether a row was actually removed.
   */
  public override suspend fun delete(calculation: CalculationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCalculationEntity.handle(_connection, calculation)
  }

  /**
   * As with delete, the number of rows changed is not returned; an entity whose id is not stored
   * is silently skipped.
   */
  public override suspend fun update(calculation: CalculationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCalculationEntity.handle(_connection, calculation)
  }

  /**
   * Returns a cold Flow; each collector gets the current list and then a fresh one after every
   * change Room records for the `calculations` table.
   */
  public override fun getAllCalculations(): Flow<List<CalculationEntity>> {
    // Pinned rows come first because 1 sorts above 0 in DESC order; within each group the newest
    // timestamp leads. Example: pinned at 100, unpinned at 300, pinned at 200 gives pinned 200,
    // pinned 100, unpinned 300.
    val _sql: String = "SELECT * FROM calculations ORDER BY isPinned DESC, timestampMillis DESC"
    // The false argument means the query is not wrapped in a transaction; the table name array is
    // what ties re-emission to writes on `calculations`.
    return createFlow(__db, false, arrayOf("calculations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * fixes no order; a missing column makes
        // the lookup throw, which ends the query instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExpression: Int = getColumnIndexOrThrow(_stmt, "expression")
        val _columnIndexOfResult: Int = getColumnIndexOrThrow(_stmt, "result")
        val _columnIndexOfResultFormatted: Int = getColumnIndexOrThrow(_stmt, "resultFormatted")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfDayOfWeek: Int = getColumnIndexOrThrow(_stmt, "dayOfWeek")
        val _columnIndexOfFormattedDate: Int = getColumnIndexOrThrow(_stmt, "formattedDate")
        val _columnIndexOfFormattedTime: Int = getColumnIndexOrThrow(_stmt, "formattedTime")
        val _columnIndexOfTimestampMillis: Int = getColumnIndexOrThrow(_stmt, "timestampMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfCalculationType: Int = getColumnIndexOrThrow(_stmt, "calculationType")
        // Stays empty when the table has no rows, so collectors then receive an empty list rather
        // than null.
        val _result: MutableList<CalculationEntity> = mutableListOf()
        // step() advances to the next row and returns false once the rows are exhausted, which
        // ends the loop.
        while (_stmt.step()) {
          val _item: CalculationEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpExpression: String
          _tmpExpression = _stmt.getText(_columnIndexOfExpression)
          val _tmpResult: Double
          _tmpResult = _stmt.getDouble(_columnIndexOfResult)
          val _tmpResultFormatted: String
          _tmpResultFormatted = _stmt.getText(_columnIndexOfResultFormatted)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpDayOfWeek: String
          _tmpDayOfWeek = _stmt.getText(_columnIndexOfDayOfWeek)
          val _tmpFormattedDate: String
          _tmpFormattedDate = _stmt.getText(_columnIndexOfFormattedDate)
          val _tmpFormattedTime: String
          _tmpFormattedTime = _stmt.getText(_columnIndexOfFormattedTime)
          val _tmpTimestampMillis: Long
          _tmpTimestampMillis = _stmt.getLong(_columnIndexOfTimestampMillis)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          // Reads the stored 1/0 flag as a long and narrows it; comparing with 0 below makes any
          // nonzero value count as pinned.
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpCalculationType: String
          _tmpCalculationType = _stmt.getText(_columnIndexOfCalculationType)
          // Arguments are passed by position, so they must stay in the same order as
          // CalculationEntity's constructor parameters.
          _item = CalculationEntity(_tmpId,_tmpExpression,_tmpResult,_tmpResultFormatted,_tmpTitle,_tmpCategory,_tmpNotes,_tmpDayOfWeek,_tmpFormattedDate,_tmpFormattedTime,_tmpTimestampMillis,_tmpIsPinned,_tmpCurrencySymbol,_tmpCalculationType)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs whether mapping succeeds or throws, so a failed read does not leave the prepared
        // statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one snapshot in the same pinned-then-newest order as getAllCalculations, without
   * watching for later changes.
   */
  public override suspend fun getAllCalculationsList(): List<CalculationEntity> {
    val _sql: String = "SELECT * FROM calculations ORDER BY isPinned DESC, timestampMillis DESC"
    // Opens a read-only connection with no transaction, unlike the write methods which pass false
    // and true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExpression: Int = getColumnIndexOrThrow(_stmt, "expression")
        val _columnIndexOfResult: Int = getColumnIndexOrThrow(_stmt, "result")
        val _columnIndexOfResultFormatted: Int = getColumnIndexOrThrow(_stmt, "resultFormatted")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfDayOfWeek: Int = getColumnIndexOrThrow(_stmt, "dayOfWeek")
        val _columnIndexOfFormattedDate: Int = getColumnIndexOrThrow(_stmt, "formattedDate")
        val _columnIndexOfFormattedTime: Int = getColumnIndexOrThrow(_stmt, "formattedTime")
        val _columnIndexOfTimestampMillis: Int = getColumnIndexOrThrow(_stmt, "timestampMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfCalculationType: Int = getColumnIndexOrThrow(_stmt, "calculationType")
        val _result: MutableList<CalculationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalculationEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpExpression: String
          _tmpExpression = _stmt.getText(_columnIndexOfExpression)
          val _tmpResult: Double
          _tmpResult = _stmt.getDouble(_columnIndexOfResult)
          val _tmpResultFormatted: String
          _tmpResultFormatted = _stmt.getText(_columnIndexOfResultFormatted)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpDayOfWeek: String
          _tmpDayOfWeek = _stmt.getText(_columnIndexOfDayOfWeek)
          val _tmpFormattedDate: String
          _tmpFormattedDate = _stmt.getText(_columnIndexOfFormattedDate)
          val _tmpFormattedTime: String
          _tmpFormattedTime = _stmt.getText(_columnIndexOfFormattedTime)
          val _tmpTimestampMillis: Long
          _tmpTimestampMillis = _stmt.getLong(_columnIndexOfTimestampMillis)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpCalculationType: String
          _tmpCalculationType = _stmt.getText(_columnIndexOfCalculationType)
          _item = CalculationEntity(_tmpId,_tmpExpression,_tmpResult,_tmpResultFormatted,_tmpTitle,_tmpCategory,_tmpNotes,_tmpDayOfWeek,_tmpFormattedDate,_tmpFormattedTime,_tmpTimestampMillis,_tmpIsPinned,_tmpCurrencySymbol,_tmpCalculationType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Yields the matching entity, or null when no row has this id.
   */
  public override suspend fun getCalculationById(id: Long): CalculationEntity? {
    // LIMIT 1 stops after the first match, so at most one row is mapped below.
    val _sql: String = "SELECT * FROM calculations WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter numbering starts at 1, and this query has only the one id parameter.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExpression: Int = getColumnIndexOrThrow(_stmt, "expression")
        val _columnIndexOfResult: Int = getColumnIndexOrThrow(_stmt, "result")
        val _columnIndexOfResultFormatted: Int = getColumnIndexOrThrow(_stmt, "resultFormatted")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfDayOfWeek: Int = getColumnIndexOrThrow(_stmt, "dayOfWeek")
        val _columnIndexOfFormattedDate: Int = getColumnIndexOrThrow(_stmt, "formattedDate")
        val _columnIndexOfFormattedTime: Int = getColumnIndexOrThrow(_stmt, "formattedTime")
        val _columnIndexOfTimestampMillis: Int = getColumnIndexOrThrow(_stmt, "timestampMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfCalculationType: Int = getColumnIndexOrThrow(_stmt, "calculationType")
        val _result: CalculationEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpExpression: String
          _tmpExpression = _stmt.getText(_columnIndexOfExpression)
          val _tmpResult: Double
          _tmpResult = _stmt.getDouble(_columnIndexOfResult)
          val _tmpResultFormatted: String
          _tmpResultFormatted = _stmt.getText(_columnIndexOfResultFormatted)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpDayOfWeek: String
          _tmpDayOfWeek = _stmt.getText(_columnIndexOfDayOfWeek)
          val _tmpFormattedDate: String
          _tmpFormattedDate = _stmt.getText(_columnIndexOfFormattedDate)
          val _tmpFormattedTime: String
          _tmpFormattedTime = _stmt.getText(_columnIndexOfFormattedTime)
          val _tmpTimestampMillis: Long
          _tmpTimestampMillis = _stmt.getLong(_columnIndexOfTimestampMillis)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpCalculationType: String
          _tmpCalculationType = _stmt.getText(_columnIndexOfCalculationType)
          // Built only when step() found a row; the same column mapping as the list queries is
          // applied once.
          _result = CalculationEntity(_tmpId,_tmpExpression,_tmpResult,_tmpResultFormatted,_tmpTitle,_tmpCategory,_tmpNotes,_tmpDayOfWeek,_tmpFormattedDate,_tmpFormattedTime,_tmpTimestampMillis,_tmpIsPinned,_tmpCurrencySymbol,_tmpCalculationType)
        } else {
          // No row matched, so the caller receives null instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the rows whose category equals the argument exactly, and emits again after any change to
   * the table.
   */
  public override fun getCalculationsByCategory(category: String): Flow<List<CalculationEntity>> {
    // Unlike the unfiltered queries, this ordering ignores isPinned and sorts by timestamp alone,
    // newest first.
    val _sql: String = "SELECT * FROM calculations WHERE category = ? ORDER BY timestampMillis DESC"
    return createFlow(__db, false, arrayOf("calculations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The category is bound as a parameter rather than placed in the SQL text, so its
        // characters are never read as SQL.
        _stmt.bindText(_argIndex, category)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExpression: Int = getColumnIndexOrThrow(_stmt, "expression")
        val _columnIndexOfResult: Int = getColumnIndexOrThrow(_stmt, "result")
        val _columnIndexOfResultFormatted: Int = getColumnIndexOrThrow(_stmt, "resultFormatted")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfDayOfWeek: Int = getColumnIndexOrThrow(_stmt, "dayOfWeek")
        val _columnIndexOfFormattedDate: Int = getColumnIndexOrThrow(_stmt, "formattedDate")
        val _columnIndexOfFormattedTime: Int = getColumnIndexOrThrow(_stmt, "formattedTime")
        val _columnIndexOfTimestampMillis: Int = getColumnIndexOrThrow(_stmt, "timestampMillis")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfCurrencySymbol: Int = getColumnIndexOrThrow(_stmt, "currencySymbol")
        val _columnIndexOfCalculationType: Int = getColumnIndexOrThrow(_stmt, "calculationType")
        val _result: MutableList<CalculationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalculationEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpExpression: String
          _tmpExpression = _stmt.getText(_columnIndexOfExpression)
          val _tmpResult: Double
          _tmpResult = _stmt.getDouble(_columnIndexOfResult)
          val _tmpResultFormatted: String
          _tmpResultFormatted = _stmt.getText(_columnIndexOfResultFormatted)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpDayOfWeek: String
          _tmpDayOfWeek = _stmt.getText(_columnIndexOfDayOfWeek)
          val _tmpFormattedDate: String
          _tmpFormattedDate = _stmt.getText(_columnIndexOfFormattedDate)
          val _tmpFormattedTime: String
          _tmpFormattedTime = _stmt.getText(_columnIndexOfFormattedTime)
          val _tmpTimestampMillis: Long
          _tmpTimestampMillis = _stmt.getLong(_columnIndexOfTimestampMillis)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpCurrencySymbol: String
          _tmpCurrencySymbol = _stmt.getText(_columnIndexOfCurrencySymbol)
          val _tmpCalculationType: String
          _tmpCalculationType = _stmt.getText(_columnIndexOfCalculationType)
          _item = CalculationEntity(_tmpId,_tmpExpression,_tmpResult,_tmpResultFormatted,_tmpTitle,_tmpCategory,_tmpNotes,_tmpDayOfWeek,_tmpFormattedDate,_tmpFormattedTime,_tmpTimestampMillis,_tmpIsPinned,_tmpCurrencySymbol,_tmpCalculationType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes a row by key without needing a full entity; an id with no matching row deletes nothing
   * and raises no error.
   */
  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM calculations WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A DELETE yields no result rows, so a single step() runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in one statement inside a transaction; Flow collectors then receive an empty
   * list.
   */
  public override suspend fun clearAll(): Unit {
    val _sql: String = "DELETE FROM calculations"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every field maps straight onto an SQLite type, with the boolean
     * turned into 1 or 0 inline by the code above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
