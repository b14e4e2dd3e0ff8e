/*
 * Records one payment against a commitment with amount, currency symbol, method and date;
 * installmentNumber defaults to null.
 */
package com.example.data.model

data class PaymentHistoryEntity(
    val id: Long = 0,
    val commitmentId: Long,
    val commitmentTitle: String,
    val amountPaid: Double,
    val currency: String = "$",
    val paymentDateMillis: Long = System.currentTimeMillis(),
    val paymentMethod: String = "Credit Card",
    val transactionReference: String = "",
    val notes: String = "",
    val installmentNumber: Int? = null
)
