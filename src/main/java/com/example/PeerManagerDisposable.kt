package com.example

import androidx.compose.runtime.DisposableEffectResult
import com.example.offline.OfflinePeerManager

private class PeerManagerDisposable(private val peerManager: OfflinePeerManager) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        peerManager.destroy()
    }
}
