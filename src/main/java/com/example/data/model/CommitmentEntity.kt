/*
 * Holds one commitment as plain values: a due time, an optional end time and installment counts,
 * an optional amount with a currency symbol, and string codes for recurrence, category, priority
 * and status.
 */
package com.example.data.model

/**
 * Only title and dueDateTimeMillis have no default, so callers must pass them; both timestamps
 * read the clock at construction, and copy() keeps the old values unless new ones are passed.
 */
data class CommitmentEntity(
    val id: Long = 0,
    val title: String,
    val purposeNotes: String = "",
    val dueDateTimeMillis: Long,
    val tillWhenMillis: Long? = null,
    val totalInstallments: Int? = null,
    val completedInstallments: Int = 0,
    val amount: Double? = null,
    val currency: String = "$",
    val recurringType: String = "MONTHLY",
    val customIntervalDays: Int = 30,
    val category: String = "FINANCIAL",
    val customLabel: String = "General",
    val priority: String = "MEDIUM",
    val reminderBeforeMinutes: Int = 1440, // Default 24 hours before
    val status: String = "PENDING",
    val lastPaidDateMillis: Long? = null,
    val circleId: Long? = null, // Tied to a circle if this is a circle commitment
    val assignedMemberIds: String = "",
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis()
)
