/*
 * Holds immutable due, overdue and monthly amount totals, and both note counts default to zero
 * when omitted.
 */
package com.example.ui

data class DailySummary(
    val dueTodayCount: Int,
    val dueThisWeekCount: Int,
    val overdueCount: Int,
    val pendingAmountThisMonth: Double,
    val paidAmountThisMonth: Double,
    val totalMonthlyCommitments: Double,
    val notesCount: Int = 0,
    val reminderNotesCount: Int = 0
)
