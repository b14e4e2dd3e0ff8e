package com.example.ui

import com.example.data.model.CalculationEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

suspend fun MainViewModel.saveCalculation(
    expression: String,
    result: Double,
    resultFormatted: String,
    title: String,
    category: String,
    notes: String,
    currencySymbol: String,
    calculationType: String
) {
    val now = Calendar.getInstance()
    // All formats use the device locale and store fixed text. "hh:mm a" is 12-hour with an AM/PM
    // marker.
    val dayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
    val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

    // timestamp is read separately from now, so it may differ by a few milliseconds.
    val calc = CalculationEntity(
        expression = expression,
        result = result,
        resultFormatted = resultFormatted,
        title = title.ifBlank { "Calculation" },
        category = category,
        notes = notes,
        day = dayFormat.format(now.time),
        date = dateFormat.format(now.time),
        time = timeFormat.format(now.time),
        timestamp = System.currentTimeMillis(),
        currencySymbol = currencySymbol,
        calculationType = calculationType
    )
    repository.insertCalculation(calc)
}
