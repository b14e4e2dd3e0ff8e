/*
 * Room entity for the calculations table, holding an expression, its numeric and formatted
 * results, and descriptive fields that have defaults.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert; timestampMillis defaults to the creation time and
 * drives the DAO's newest-first order.
 */
@Entity(tableName = "calculations")
data class CalculationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val expression: String,         // raw math expression
    val result: Double,             // numeric result value
    val resultFormatted: String,    // UI-friendly formatted result
    val title: String = "Calculation",
    val category: String = "General",
    val notes: String = "",
    val dayOfWeek: String = "",
    val formattedDate: String = "",
    val formattedTime: String = "",
    val timestampMillis: Long = System.currentTimeMillis(), // epoch millis, used for sorting
    val isPinned: Boolean = false,
    val currencySymbol: String = "₹",
    val calculationType: String = "STANDARD"
)
