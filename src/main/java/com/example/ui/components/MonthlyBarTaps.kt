package com.example.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.example.ui.MonthSpendTrend

// Maps a horizontal tap position to the index of the tapped monthly bar.
suspend fun PointerInputScope.detectMonthBarTaps(
    trends: List<MonthSpendTrend>,
    selectedIndex: MutableIntState,
) {
    // Integer width split evenly, so a 1200px width with 6 bars gives 200px each, and x=450 maps
    // to index 2. Coercing keeps taps in the leftover pixels in range.
    detectTapGestures(
        onTap = { offset ->
            val barWidth = size.width / trends.size
            val tappedIndex = ((offset.x / barWidth).toInt())
                .coerceIn(0, trends.size - 1)
            selectedIndex.intValue = tappedIndex
        }
    )
}
