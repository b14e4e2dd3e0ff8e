/*
 * Maps CustomCategoryEntity rows to and from custom_categories for Room. Inserts and the entity
 * delete go through adapters that share bindCategory. The other statements run through two
 * helpers: query builds a Flow that re-runs on any change to the table, and execute runs one write
 * statement in a transaction. Every read turns rows into entities with readCategories.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.CustomCategoryEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO implementation for the custom_categories table, in the form of the other _Impl files.
 * The table has no sort or custom flag: a category the user made is one with isDefault = 0.
 */
@Suppress(names = ["UNCHECKED_CAST", "RemoveRedundantQualifierName"])
public class CustomCategoryDao_Impl(
  private val __db: RoomDatabase,
) : CustomCategoryDao {
  /**
   * An id of 0 becomes NULL through nullif and gets a new rowid. An existing non-zero id makes
   * REPLACE delete that row and insert this one in its place.
   */
  private val __insertAdapterOfCustomCategoryEntity: EntityInsertAdapter<CustomCategoryEntity> = object : EntityInsertAdapter<CustomCategoryEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `custom_categories` (`id`,`name`,`groupType`,`colorHex`,`iconKey`,`isDefault`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CustomCategoryEntity) {
      bindCategory(statement, entity)
    }
  }

  /** Plain insert for insertAll: a duplicate id aborts the batch. */
  private val __insertAbortAdapterOfCustomCategoryEntity: EntityInsertAdapter<CustomCategoryEntity> = object : EntityInsertAdapter<CustomCategoryEntity>() {
    // Runs inside insertAll's transaction, so a duplicate id undoes the whole batch, rows already
    // inserted included.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `custom_categories` (`id`,`name`,`groupType`,`colorHex`,`iconKey`,`isDefault`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CustomCategoryEntity) {
      bindCategory(statement, entity)
    }
  }

  private val __deleteAdapterOfCustomCategoryEntity: EntityDeleteOrUpdateAdapter<CustomCategoryEntity> = object : EntityDeleteOrUpdateAdapter<CustomCategoryEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `custom_categories` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CustomCategoryEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Positions follow the column order of both INSERT statements. isDefault is stored as 1 or 0,
   * the values deleteCustom filters on.
   */
  private fun bindCategory(statement: SQLiteStatement, entity: CustomCategoryEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.groupType)
    statement.bindText(4, entity.colorHex)
    statement.bindText(5, entity.iconKey)
    val _tmp: Int = if (entity.isDefault) 1 else 0
    statement.bindLong(6, _tmp.toLong())
  }

  private fun readCategories(_stmt: SQLiteStatement): List<CustomCategoryEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfGroupType: Int = getColumnIndexOrThrow(_stmt, "groupType")
    val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
    val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
    val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
    val _result: MutableList<CustomCategoryEntity> = mutableListOf()
    while (_stmt.step()) {
      // Positional arguments in CustomCategoryEntity's parameter order. Any non-zero isDefault
      // reads as true.
      _result.add(CustomCategoryEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfGroupType), _stmt.getText(_columnIndexOfColorHex), _stmt.getText(_columnIndexOfIconKey), _stmt.getLong(_columnIndexOfIsDefault).toInt() != 0))
    }
    return _result
  }

  /**
   * Binds args as text to the placeholders in order, so their count must match the ? marks in
   * _sql.
   */
  private fun query(_sql: String, vararg args: String): Flow<List<CustomCategoryEntity>> =
    createFlow(__db, false, arrayOf("custom_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        args.forEachIndexed { i, a -> _stmt.bindText(i + 1, a) }
        readCategories(_stmt)
      } finally {
        _stmt.close()
      }
    }

  /**
   * Binds args as integers in order and steps once, inside a writable transaction. Here it runs
   * only DELETE statements.
   */
  private suspend fun execute(_sql: String, vararg args: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      args.forEachIndexed { i, a -> _stmt.bindLong(i + 1, a) }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insert(category: CustomCategoryEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomCategoryEntity.insertAndReturnId(_connection, category)
  }

  /**
   * Deletes by id whatever the row's isDefault value is.
   */
  public override suspend fun delete(category: CustomCategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCustomCategoryEntity.handle(_connection, category)
  }

  /**
   * Rows with isDefault = 1 are left alone, and an unknown id deletes nothing. Neither case raises
   * an error.
   */
  public override suspend fun deleteCustom(id: Long): Unit = execute("DELETE FROM custom_categories WHERE id = ? AND isDefault = 0", id)

  /**
   * Sorted by groupType, then by name within each group. Both sorts use SQLite's binary collation,
   * so case matters.
   */
  public override fun getAllCategories(): Flow<List<CustomCategoryEntity>> = query("SELECT * FROM custom_categories ORDER BY groupType ASC, name ASC")

  public override suspend fun getAllCategoriesList(): List<CustomCategoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM custom_categories ORDER BY groupType ASC, name ASC")
    try {
      readCategories(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public override fun getCategoriesByGroup(groupType: String): Flow<List<CustomCategoryEntity>> = query("SELECT * FROM custom_categories WHERE groupType = ? ORDER BY name ASC", groupType)

  public override suspend fun insertAll(categories: List<CustomCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAbortAdapterOfCustomCategoryEntity.insert(_connection, categories)
  }

  /**
   * Unlike deleteCustom, this also removes default categories.
   */
  public override suspend fun deleteAll(): Unit = execute("DELETE FROM custom_categories")

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
