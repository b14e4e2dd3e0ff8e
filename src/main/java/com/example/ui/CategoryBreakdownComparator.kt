package com.example.ui

import java.util.Comparator

class CategoryBreakdownComparator<T> : Comparator<T> {
    /**
     * Sorts descending by totalAmount. Throws ClassCastException unless every T is a
     * CategorySpendBreakdown.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as CategorySpendBreakdown).totalAmount, (a as CategorySpendBreakdown).totalAmount)
}
