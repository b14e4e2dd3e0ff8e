/*
 * Maps CredentialEntity rows to and from the credentials table for Room. The insert, abort-insert,
 * delete and update adapters hold the write statements, and the insert and update adapters share
 * bindCredential for parameter order. Every read goes through readCredentials. Writes run in a
 * writable transaction through performSuspending. getAllCredentials is a Flow that Room re-runs
 * whenever the credentials table changes, while the other reads are one-time read-only queries.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.CredentialEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO implementation for the credentials table, in the form of the other _Impl files. The
 * encrypted fields are stored as given; ordering is by title, the entity's name column.
 */
@Suppress(names = ["UNCHECKED_CAST", "RemoveRedundantQualifierName"])
public class CredentialDao_Impl(
  private val __db: RoomDatabase,
) : CredentialDao {
  /**
   * nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a new rowid. A non-zero id that
   * already exists makes REPLACE delete that row and insert this one in its place. So id 0 adds a
   * row, and id 7 overwrites row 7.
   */
  private val __insertAdapterOfCredentialEntity: EntityInsertAdapter<CredentialEntity> = object : EntityInsertAdapter<CredentialEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `credentials` (`id`,`title`,`serviceUrl`,`category`,`encryptedUsername`,`encryptedPassword`,`encryptedNotes`,`isFavorite`,`createdAtMillis`,`updatedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CredentialEntity) {
      bindCredential(statement, entity)
    }
  }

  /** Plain insert for insertAll: a duplicate id aborts the batch. */
  private val __insertAbortAdapterOfCredentialEntity: EntityInsertAdapter<CredentialEntity> = object : EntityInsertAdapter<CredentialEntity>() {
    // insertAll runs this inside a transaction, so the abort also rolls back the rows inserted
    // before the duplicate.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `credentials` (`id`,`title`,`serviceUrl`,`category`,`encryptedUsername`,`encryptedPassword`,`encryptedNotes`,`isFavorite`,`createdAtMillis`,`updatedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CredentialEntity) {
      bindCredential(statement, entity)
    }
  }

  /**
   * Only the id is bound; the entity's other fields play no part.
   */
  private val __deleteAdapterOfCredentialEntity: EntityDeleteOrUpdateAdapter<CredentialEntity> = object : EntityDeleteOrUpdateAdapter<CredentialEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `credentials` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CredentialEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Parameters 1 to 10 set every column, id included, and parameter 11 picks the row. When no row
   * has that id, nothing changes and no error is raised.
   */
  private val __updateAdapterOfCredentialEntity: EntityDeleteOrUpdateAdapter<CredentialEntity> = object : EntityDeleteOrUpdateAdapter<CredentialEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `credentials` SET `id` = ?,`title` = ?,`serviceUrl` = ?,`category` = ?,`encryptedUsername` = ?,`encryptedPassword` = ?,`encryptedNotes` = ?,`isFavorite` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CredentialEntity) {
      bindCredential(statement, entity)
      statement.bindLong(11, entity.id)
    }
  }

  /**
   * The ten positions must follow the column order of the INSERT and UPDATE statements above.
   * Booleans are stored as 1 or 0.
   */
  private fun bindCredential(statement: SQLiteStatement, entity: CredentialEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.serviceUrl)
    statement.bindText(4, entity.category)
    statement.bindText(5, entity.encryptedUsername)
    statement.bindText(6, entity.encryptedPassword)
    statement.bindText(7, entity.encryptedNotes)
    val _tmp: Int = if (entity.isFavorite) 1 else 0
    statement.bindLong(8, _tmp.toLong())
    statement.bindLong(9, entity.createdAtMillis)
    statement.bindLong(10, entity.updatedAtMillis)
  }

  /** Reads every row of a prepared SELECT * statement, columns looked up by name. */
  private fun readCredentials(_stmt: SQLiteStatement): List<CredentialEntity> {
    // Indexes are looked up by name, so SELECT * works whatever the column order. A missing column
    // throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfServiceUrl: Int = getColumnIndexOrThrow(_stmt, "serviceUrl")
    val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
    val _columnIndexOfEncryptedUsername: Int = getColumnIndexOrThrow(_stmt, "encryptedUsername")
    val _columnIndexOfEncryptedPassword: Int = getColumnIndexOrThrow(_stmt, "encryptedPassword")
    val _columnIndexOfEncryptedNotes: Int = getColumnIndexOrThrow(_stmt, "encryptedNotes")
    val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
    val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
    val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
    val _result: MutableList<CredentialEntity> = mutableListOf()
    while (_stmt.step()) {
      // Arguments are positional and follow CredentialEntity's parameter order. isFavorite reads
      // any non-zero value as true.
      _result.add(CredentialEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle), _stmt.getText(_columnIndexOfServiceUrl), _stmt.getText(_columnIndexOfCategory), _stmt.getText(_columnIndexOfEncryptedUsername), _stmt.getText(_columnIndexOfEncryptedPassword), _stmt.getText(_columnIndexOfEncryptedNotes), _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0, _stmt.getLong(_columnIndexOfCreatedAtMillis), _stmt.getLong(_columnIndexOfUpdatedAtMillis)))
    }
    return _result
  }

  /**
   * Writable and in a transaction. Returns the rowid of the inserted or replacing row.
   */
  public override suspend fun insert(credential: CredentialEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCredentialEntity.insertAndReturnId(_connection, credential)
  }

  public override suspend fun update(credential: CredentialEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCredentialEntity.handle(_connection, credential)
  }

  public override suspend fun delete(credential: CredentialEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCredentialEntity.handle(_connection, credential)
  }

  public override fun getAllCredentials(): Flow<List<CredentialEntity>> {
    // ORDER BY title uses SQLite's default binary collation, so upper case sorts before lower
    // case: "Zeta" comes before "alpha".
    val _sql: String = "SELECT * FROM credentials ORDER BY title ASC"
    return createFlow(__db, false, arrayOf("credentials")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readCredentials(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllCredentialsList(): List<CredentialEntity> {
    val _sql: String = "SELECT * FROM credentials ORDER BY title ASC"
    // Read-only and outside a transaction: a one-time snapshot instead of a stream.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readCredentials(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCredentialById(id: Long): CredentialEntity? {
    val _sql: String = "SELECT * FROM credentials WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // Null when no row has that id.
        readCredentials(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertAll(credentials: List<CredentialEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAbortAdapterOfCredentialEntity.insert(_connection, credentials)
  }

  /**
   * Deletes every row in one statement. step() runs once because DELETE returns no rows.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM credentials"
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
     * No type converters are needed: every field binds directly as a text or integer column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
