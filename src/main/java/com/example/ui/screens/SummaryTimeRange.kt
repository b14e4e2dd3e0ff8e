/*
 * Enumerates the summary time-range choices, each carrying its display label.
 */
package com.example.ui.screens

enum class SummaryTimeRange(val label: String) {
    TODAY("Today"),
    THIS_WEEK("This Week"),
    THIS_MONTH("This Month"),
    CUSTOM_DATE("Custom Date"),
    ALL_TIME("All Time")
}
