package com.example

import androidx.compose.runtime.DisposableEffectResult

/**
 * Effect result for cases with nothing to release; dispose does nothing.
 */
private class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
