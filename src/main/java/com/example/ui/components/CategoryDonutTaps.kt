/*
 * Installs a tap detector that moves a shared selected-slice index forward through the breakdown
 * list, one step per tap.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.example.ui.CategorySpendBreakdown

// Cycles the selected donut slice on each tap.
suspend fun PointerInputScope.detectCategoryTaps(
    breakdown: List<CategorySpendBreakdown>,
    selectedCategory: MutableIntState,
) {
    // The modulo wraps the selection back to the start: with three categories, index 2 becomes
    // (2+1)%3 = 0.
    detectTapGestures(
        onTap = {
            selectedCategory.intValue =
                (selectedCategory.intValue + 1) % breakdown.size
        }
    )
}
