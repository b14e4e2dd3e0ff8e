/*
 * Maps PaymentHistoryEntity rows to and from payment_history for Room. Inserts and the entity
 * delete go through adapters that share bindPayment. Every other statement goes through query, a
 * Flow re-run on any change to the table, or through execute, one write in a transaction. Rows are
 * always read back by readPayments. installmentNumber is the one field handled as nullable, bound
 * and read with an explicit NULL check.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.PaymentHistoryEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO implementation for the payment_history table, in the form of the other _Impl files.
 * Newest payment first, by paymentDateMillis. Rows go with their commitment (ON DELETE CASCADE).
 */
@Suppress(names = ["UNCHECKED_CAST", "RemoveRedundantQualifierName"])
public class PaymentHistoryDao_Impl(
  private val __db: RoomDatabase,
) : PaymentHistoryDao {
  /**
   * An id of 0 becomes NULL through nullif and gets a new rowid. An existing non-zero id makes
   * REPLACE delete that row first, then insert this one.
   */
  private val __insertAdapterOfPaymentHistoryEntity: EntityInsertAdapter<PaymentHistoryEntity> = object : EntityInsertAdapter<PaymentHistoryEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `payment_history` (`id`,`commitmentId`,`commitmentTitle`,`amountPaid`,`currency`,`paymentDateMillis`,`paymentMethod`,`transactionReference`,`notes`,`installmentNumber`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PaymentHistoryEntity) {
      bindPayment(statement, entity)
    }
  }

  /** Plain insert for insertAll: a duplicate id aborts the batch. */
  private val __insertAbortAdapterOfPaymentHistoryEntity: EntityInsertAdapter<PaymentHistoryEntity> = object : EntityInsertAdapter<PaymentHistoryEntity>() {
    // insertAll runs this in a transaction, so a clash undoes every row of the batch.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `payment_history` (`id`,`commitmentId`,`commitmentTitle`,`amountPaid`,`currency`,`paymentDateMillis`,`paymentMethod`,`transactionReference`,`notes`,`installmentNumber`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PaymentHistoryEntity) {
      bindPayment(statement, entity)
    }
  }

  /**
   * Only id is bound; the other fields are ignored.
   */
  private val __deleteAdapterOfPaymentHistoryEntity: EntityDeleteOrUpdateAdapter<PaymentHistoryEntity> = object : EntityDeleteOrUpdateAdapter<PaymentHistoryEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `payment_history` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: PaymentHistoryEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Positions follow the column order of both INSERT statements. amountPaid is stored as a REAL.
   */
  private fun bindPayment(statement: SQLiteStatement, entity: PaymentHistoryEntity) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.commitmentId)
    statement.bindText(3, entity.commitmentTitle)
    statement.bindDouble(4, entity.amountPaid)
    statement.bindText(5, entity.currency)
    statement.bindLong(6, entity.paymentDateMillis)
    statement.bindText(7, entity.paymentMethod)
    statement.bindText(8, entity.transactionReference)
    statement.bindText(9, entity.notes)
    val _tmpInstallmentNumber: Int? = entity.installmentNumber
    // A null installment number is stored as SQL NULL, not 0, so the two stay distinct on reading.
    if (_tmpInstallmentNumber == null) statement.bindNull(10) else statement.bindLong(10, _tmpInstallmentNumber.toLong())
  }

  private fun readPayments(_stmt: SQLiteStatement): List<PaymentHistoryEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfCommitmentId: Int = getColumnIndexOrThrow(_stmt, "commitmentId")
    val _columnIndexOfCommitmentTitle: Int = getColumnIndexOrThrow(_stmt, "commitmentTitle")
    val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
    val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
    val _columnIndexOfPaymentDateMillis: Int = getColumnIndexOrThrow(_stmt, "paymentDateMillis")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfTransactionReference: Int = getColumnIndexOrThrow(_stmt, "transactionReference")
    val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
    val _columnIndexOfInstallmentNumber: Int = getColumnIndexOrThrow(_stmt, "installmentNumber")
    val _result: MutableList<PaymentHistoryEntity> = mutableListOf()
    while (_stmt.step()) {
      // isNull is checked first because getLong reads a NULL as 0, which would turn a missing
      // installment into installment 0.
      val _tmpInstallmentNumber: Int? = if (_stmt.isNull(_columnIndexOfInstallmentNumber)) null else _stmt.getLong(_columnIndexOfInstallmentNumber).toInt()
      // Positional arguments in PaymentHistoryEntity's parameter order.
      _result.add(PaymentHistoryEntity(_stmt.getLong(_columnIndexOfId), _stmt.getLong(_columnIndexOfCommitmentId), _stmt.getText(_columnIndexOfCommitmentTitle), _stmt.getDouble(_columnIndexOfAmountPaid), _stmt.getText(_columnIndexOfCurrency), _stmt.getLong(_columnIndexOfPaymentDateMillis), _stmt.getText(_columnIndexOfPaymentMethod), _stmt.getText(_columnIndexOfTransactionReference), _stmt.getText(_columnIndexOfNotes), _tmpInstallmentNumber))
    }
    return _result
  }

  /**
   * Binds args as integers to the placeholders in order. With no args, as in getAllPayments,
   * nothing is bound.
   */
  private fun query(_sql: String, vararg args: Long): Flow<List<PaymentHistoryEntity>> =
    createFlow(__db, false, arrayOf("payment_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        args.forEachIndexed { i, a -> _stmt.bindLong(i + 1, a) }
        readPayments(_stmt)
      } finally {
        _stmt.close()
      }
    }

  /**
   * Runs one write statement with integer arguments in a writable transaction, stepped once.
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

  /**
   * Returns the rowid of the new or replacing row.
   */
  public override suspend fun insert(payment: PaymentHistoryEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentHistoryEntity.insertAndReturnId(_connection, payment)
  }

  public override suspend fun delete(payment: PaymentHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPaymentHistoryEntity.handle(_connection, payment)
  }

  /**
   * Removes all payments of one commitment in a single statement. A commitment with no payments
   * deletes nothing.
   */
  public override suspend fun deleteForCommitment(commitmentId: Long): Unit = execute("DELETE FROM payment_history WHERE commitmentId = ?", commitmentId)

  /**
   * Newest first. Payments with the same paymentDateMillis come back in no defined order.
   */
  public override fun getPaymentsForCommitment(commitmentId: Long): Flow<List<PaymentHistoryEntity>> = query("SELECT * FROM payment_history WHERE commitmentId = ? ORDER BY paymentDateMillis DESC", commitmentId)

  public override fun getAllPayments(): Flow<List<PaymentHistoryEntity>> = query("SELECT * FROM payment_history ORDER BY paymentDateMillis DESC")

  /**
   * The same ordering as getAllPayments, read once instead of observed.
   */
  public override suspend fun getAllPaymentsList(): List<PaymentHistoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM payment_history ORDER BY paymentDateMillis DESC")
    try {
      readPayments(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insertAll(payments: List<PaymentHistoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAbortAdapterOfPaymentHistoryEntity.insert(_connection, payments)
  }

  /**
   * Empties the whole payment_history table in one statement.
   */
  public override suspend fun deleteAll(): Unit = execute("DELETE FROM payment_history")

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
