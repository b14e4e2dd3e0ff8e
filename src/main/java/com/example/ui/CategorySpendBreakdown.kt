/*
 * Holds one category's spend total, percentage share and colour as text.
 */
package com.example.ui

data class CategorySpendBreakdown(
    val categoryName: String,
    val totalAmount: Double,
    val percentage: Float,
    val colorHex: String
)
