package com.example.ui.components

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

// Stops and releases the TextToSpeech engine when the quick command entry box leaves composition.
class QuickCommandTtsDisposer(private val textToSpeech: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        // Speech is halted first; after shutdown this engine cannot be used again.
        textToSpeech.stop()
        textToSpeech.shutdown()
    }
}
