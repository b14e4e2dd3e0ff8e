package com.example

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Stops lifecycle events reaching the observer once the effect is disposed.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
