/*
 * Orders spend breakdowns with the largest totalAmount first, by passing b before a to
 * compareValues.
 */
package com.example.ui

import java.util.Comparator

class CategoryBreakdownComparator : Comparator<CategorySpendBreakdown> {
    /**
     * Sorts descending by totalAmount.
     */
    override fun compare(a: CategorySpendBreakdown, b: CategorySpendBreakdown): Int = compareValues(b.totalAmount, a.totalAmount)
}
