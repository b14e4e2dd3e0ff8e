package com.example.ui.screens

import androidx.compose.foundation.pager.PagerState

/**
 * Animates instead of jumping, so callers suspend until the scroll ends or is cancelled.
 */
internal suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
}

// Targets one past the last index; the pager clamps it to the final slide.
internal suspend fun skipToLastSlide(pagerState: PagerState, slides: List<OnboardingSlideData>) {
    scrollToPage(pagerState, slides.size)
}

internal suspend fun scrollToPreviousPage(pagerState: PagerState) {
    // On the first page this requests -1, which the pager clamps to 0.
    scrollToPage(pagerState, pagerState.currentPage - 1)
}

internal suspend fun scrollToNextPage(pagerState: PagerState) {
    scrollToPage(pagerState, pagerState.currentPage + 1)
}
