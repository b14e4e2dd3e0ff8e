/*
 * Implements SnippetDao on a Room database by running SQL against the `snippets` table. Writes go
 * through three adapters built once in init (insert-or-replace, delete by id, update by id) or
 * through statements prepared per call, each run by performSuspending on a writable connection
 * inside a transaction. Reads either run once via performSuspending on a read-only connection, or
 * are wrapped by createFlow, which watches the `snippets` table and reruns the query after it
 * changes. Every read turns rows into SnippetEntity the same way: it finds column indexes by name,
 * steps through the rows, maps 0/1 to Boolean and NULL circleId to null, and closes the statement
 * in a finally block.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.SnippetEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class SnippetDao_Impl(
  __db: RoomDatabase,
) : SnippetDao {
  /**
   * The database every call runs on; the adapters and all the query methods below get their
   * connections from it through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAll, so both follow the same replace-on-conflict and id-0 rules set
   * in its query.
   */
  private val __insertAdapterOfSnippetEntity: EntityInsertAdapter<SnippetEntity>

  /**
   * Matches rows only by the entity's id; none of the other fields affect which row is removed.
   */
  private val __deleteAdapterOfSnippetEntity: EntityDeleteOrUpdateAdapter<SnippetEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id, so the caller must pass a
   * complete entity and not just the changed fields.
   */
  private val __updateAdapterOfSnippetEntity: EntityDeleteOrUpdateAdapter<SnippetEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSnippetEntity = object : EntityInsertAdapter<SnippetEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so the database chooses the id where the key
      // column assigns one on NULL; any other id is written as given, and OR REPLACE drops a row
      // that conflicts with it before inserting. For example, an entity with id 0 becomes a new
      // row, while id 5 overwrites row 5.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `snippets` (`id`,`title`,`content`,`categoryTag`,`alignment`,`isPinned`,`usageCount`,`circleId`,`colorHex`,`createdAtMillis`,`updatedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 11 must follow the column order in the INSERT text; adding or
      // reordering a column means changing both places together.
      protected override fun bind(statement: SQLiteStatement, entity: SnippetEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.content)
        statement.bindText(4, entity.categoryTag)
        statement.bindText(5, entity.alignment)
        // isPinned is stored as the integer 1 or 0; the readers below treat any nonzero value as
        // true.
        val _tmp: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.usageCount.toLong())
        // circleId is optional, so a null value is bound as SQL NULL rather than as a number.
        val _tmpCircleId: Long? = entity.circleId
        if (_tmpCircleId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpCircleId)
        }
        statement.bindText(9, entity.colorHex)
        statement.bindLong(10, entity.createdAtMillis)
        statement.bindLong(11, entity.updatedAtMillis)
      }
    }
    this.__deleteAdapterOfSnippetEntity = object : EntityDeleteOrUpdateAdapter<SnippetEntity>() {
      // When no row has this id, the statement changes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `snippets` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SnippetEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfSnippetEntity = object : EntityDeleteOrUpdateAdapter<SnippetEntity>() {
      // OR ABORT makes a constraint violation fail the statement. The SET list also assigns id
      // from the same entity.id used in WHERE, so the key never changes through this path.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `snippets` SET `id` = ?,`title` = ?,`content` = ?,`categoryTag` = ?,`alignment` = ?,`isPinned` = ?,`usageCount` = ?,`circleId` = ?,`colorHex` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SnippetEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.content)
        statement.bindText(4, entity.categoryTag)
        statement.bindText(5, entity.alignment)
        val _tmp: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.usageCount.toLong())
        val _tmpCircleId: Long? = entity.circleId
        if (_tmpCircleId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpCircleId)
        }
        statement.bindText(9, entity.colorHex)
        statement.bindLong(10, entity.createdAtMillis)
        statement.bindLong(11, entity.updatedAtMillis)
        // The twelfth parameter fills the WHERE clause, after the eleven SET values; it reuses
        // entity.id so the row that is found is the row that is rewritten.
        statement.bindLong(12, entity.id)
      }
    }
  }

  /**
   * Arguments false and true request a writable connection inside a transaction. insertAndReturnId
   * yields the rowid of the row just written, so a caller that passed id 0 gets back the id the
   * database assigned.
   */
  public override suspend fun insert(snippet: SnippetEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfSnippetEntity.insertAndReturnId(_connection, snippet)
    _result
  }

  /**
   * The whole list is written in one transaction, so a failure on one element rolls back the
   * earlier ones; an empty list writes nothing.
   */
  public override suspend fun insertAll(snippets: List<SnippetEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSnippetEntity.insert(_connection, snippets)
    }
  }

  /**
   * The count of affected rows from handle is discarded, so a caller cannot tell whether a row was
   * actually removed.
   */
  public override suspend fun delete(snippet: SnippetEntity) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfSnippetEntity.handle(_connection, snippet)
    }
  }

  /**
   * An entity whose id matches no row updates nothing and is not inserted; use insert for rows
   * that may not exist yet.
   */
  public override suspend fun update(snippet: SnippetEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfSnippetEntity.handle(_connection, snippet)
    }
  }

  /**
   * Sort order is pinned rows first, then higher usageCount, then the most recently updated. For
   * example, a pinned snippet used once comes before an unpinned one used nine times. createFlow
   * reruns this query each time the `snippets` table is written.
   */
  public override fun getAllSnippets(): Flow<List<SnippetEntity>> {
    val _sql: String = "SELECT * FROM snippets ORDER BY isPinned DESC, usageCount DESC, updatedAtMillis DESC"
    return createFlow(__db, false, arrayOf("snippets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow fails at once if a column name here no longer exists in the table,
        // so these names must be kept in step with the schema.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfAlignment: Int = getColumnIndexOrThrow(_stmt, "alignment")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUsageCount: Int = getColumnIndexOrThrow(_stmt, "usageCount")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<SnippetEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one; an empty table yields
        // an empty list, not null.
        while (_stmt.step()) {
          val _item: SnippetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpAlignment: String
          _tmpAlignment = _stmt.getText(_columnIndexOfAlignment)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          // The stored integer is narrowed to Int and compared with zero, so 1 or any other
          // nonzero value becomes true.
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpUsageCount: Int
          // usageCount is read as a long and narrowed to Int to fit the entity field.
          _tmpUsageCount = _stmt.getLong(_columnIndexOfUsageCount).toInt()
          // isNull is checked first because reading SQL NULL as a long gives 0, which would be
          // indistinguishable from a real circle id of 0.
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // Constructor arguments are positional and must stay in the order SnippetEntity declares
          // its fields.
          _item =
              SnippetEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpAlignment,_tmpIsPinned,_tmpUsageCount,_tmpCircleId,_tmpColorHex,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and ordering as getAllSnippets, but returns one snapshot on a read-only connection
   * (true) outside a transaction (false), and later changes are not observed.
   */
  public override suspend fun getAllSnippetsList(): List<SnippetEntity> {
    val _sql: String = "SELECT * FROM snippets ORDER BY isPinned DESC, usageCount DESC, updatedAtMillis DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfAlignment: Int = getColumnIndexOrThrow(_stmt, "alignment")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUsageCount: Int = getColumnIndexOrThrow(_stmt, "usageCount")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<SnippetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SnippetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpAlignment: String
          _tmpAlignment = _stmt.getText(_columnIndexOfAlignment)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpUsageCount: Int
          _tmpUsageCount = _stmt.getLong(_columnIndexOfUsageCount).toInt()
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              SnippetEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpAlignment,_tmpIsPinned,_tmpUsageCount,_tmpCircleId,_tmpColorHex,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSnippetsByCategory(category: String): Flow<List<SnippetEntity>> {
    // categoryTag must equal the argument exactly; unlike searchSnippets, this is not a substring
    // match.
    val _sql: String = "SELECT * FROM snippets WHERE categoryTag = ? ORDER BY isPinned DESC, usageCount DESC, updatedAtMillis DESC"
    return createFlow(__db, false, arrayOf("snippets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound before the first step(), which is when the query
        // actually runs.
        _stmt.bindText(_argIndex, category)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfAlignment: Int = getColumnIndexOrThrow(_stmt, "alignment")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUsageCount: Int = getColumnIndexOrThrow(_stmt, "usageCount")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<SnippetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SnippetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpAlignment: String
          _tmpAlignment = _stmt.getText(_columnIndexOfAlignment)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpUsageCount: Int
          _tmpUsageCount = _stmt.getLong(_columnIndexOfUsageCount).toInt()
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              SnippetEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpAlignment,_tmpIsPinned,_tmpUsageCount,_tmpCircleId,_tmpColorHex,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSnippetsByCircle(circleId: Long): Flow<List<SnippetEntity>> {
    // Unlike the other list queries, usageCount plays no part in the order here: pinned first,
    // then newest update. Rows whose circleId is NULL never match, because comparing NULL with =
    // is never true.
    val _sql: String = "SELECT * FROM snippets WHERE circleId = ? ORDER BY isPinned DESC, updatedAtMillis DESC"
    return createFlow(__db, false, arrayOf("snippets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, circleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfAlignment: Int = getColumnIndexOrThrow(_stmt, "alignment")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUsageCount: Int = getColumnIndexOrThrow(_stmt, "usageCount")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<SnippetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SnippetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpAlignment: String
          _tmpAlignment = _stmt.getText(_columnIndexOfAlignment)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpUsageCount: Int
          _tmpUsageCount = _stmt.getLong(_columnIndexOfUsageCount).toInt()
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              SnippetEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpAlignment,_tmpIsPinned,_tmpUsageCount,_tmpCircleId,_tmpColorHex,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun searchSnippets(query: String): Flow<List<SnippetEntity>> {
    val _sql: String =
        "SELECT * FROM snippets WHERE title LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%' OR categoryTag LIKE '%' || ? || '%' ORDER BY isPinned DESC, usageCount DESC, updatedAtMillis DESC"
    return createFlow(__db, false, arrayOf("snippets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same value fills all three placeholders; each ? is a separate parameter, so binding
        // just one would leave the other two NULL, and those clauses would then match nothing.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfAlignment: Int = getColumnIndexOrThrow(_stmt, "alignment")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUsageCount: Int = getColumnIndexOrThrow(_stmt, "usageCount")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<SnippetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SnippetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpAlignment: String
          _tmpAlignment = _stmt.getText(_columnIndexOfAlignment)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpUsageCount: Int
          _tmpUsageCount = _stmt.getLong(_columnIndexOfUsageCount).toInt()
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _item =
              SnippetEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpAlignment,_tmpIsPinned,_tmpUsageCount,_tmpCircleId,_tmpColorHex,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSnippetById(id: Long): SnippetEntity? {
    // LIMIT 1 stops after the first match, and id is the key used by every write in this class.
    val _sql: String = "SELECT * FROM snippets WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategoryTag: Int = getColumnIndexOrThrow(_stmt, "categoryTag")
        val _columnIndexOfAlignment: Int = getColumnIndexOrThrow(_stmt, "alignment")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUsageCount: Int = getColumnIndexOrThrow(_stmt, "usageCount")
        val _columnIndexOfCircleId: Int = getColumnIndexOrThrow(_stmt, "circleId")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        // Stays null when step() finds no row, which is how a missing id is reported to the
        // caller.
        val _result: SnippetEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategoryTag: String
          _tmpCategoryTag = _stmt.getText(_columnIndexOfCategoryTag)
          val _tmpAlignment: String
          _tmpAlignment = _stmt.getText(_columnIndexOfAlignment)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpUsageCount: Int
          _tmpUsageCount = _stmt.getLong(_columnIndexOfUsageCount).toInt()
          val _tmpCircleId: Long?
          if (_stmt.isNull(_columnIndexOfCircleId)) {
            _tmpCircleId = null
          } else {
            _tmpCircleId = _stmt.getLong(_columnIndexOfCircleId)
          }
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _result =
              SnippetEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategoryTag,_tmpAlignment,_tmpIsPinned,_tmpUsageCount,_tmpCircleId,_tmpColorHex,_tmpCreatedAtMillis,_tmpUpdatedAtMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long) {
    // Same effect as delete, but needs only the id; a missing id removes nothing and throws
    // nothing.
    val _sql: String = "DELETE FROM snippets WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun incrementUsage(id: Long, now: Long) {
    // The increment happens inside SQL, so there is no separate read-then-write step in Kotlin. It
    // also sets updatedAtMillis to now, which raises the row in the orderings above. For example,
    // usageCount 4 becomes 5.
    val _sql: String = "UPDATE snippets SET usageCount = usageCount + 1, updatedAtMillis = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // now fills the first placeholder (updatedAtMillis) and id the second (WHERE), matching
        // their order in the SQL text.
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setPinned(id: Long, isPinned: Boolean) {
    // Only isPinned changes; updatedAtMillis keeps its old value, unlike incrementUsage.
    val _sql: String = "UPDATE snippets SET isPinned = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      // Same 1/0 encoding the insert and update adapters use, so the readers decode it the same
      // way.
      val _tmp: Int = if (isPinned) 1 else 0
      try {
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    // Removes every row in one statement and one transaction; every open Flow from this class
    // reruns and emits an empty list.
    val _sql: String = "DELETE FROM snippets"
    performSuspending(__db, false, true) { _connection ->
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
     * All columns map directly to Long, String, Int or the 0/1 Boolean, so no type converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
