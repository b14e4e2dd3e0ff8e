/*
 * Filter choices for a summary view, each with a display label.
 */
package com.example.ui.screens

enum class SummaryContentType(val label: String) {
    ALL("All"),
    DUES("Dues"),
    NOTES("Notes")
}
