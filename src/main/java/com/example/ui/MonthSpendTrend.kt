package com.example.ui

// Monthly spend data point for the trend chart.
data class MonthSpendTrend(
    val monthLabel: String,
    val year: Int,
    val month: Int,
    val totalAmount: Double,
    val commitmentsCount: Int
)
