/*
 * Keeps one on/off flag per module that decides whether shared text gets the branding footer,
 * persisted in private preferences and mirrored in Compose state. Flags load once at construction
 * and default to true. setEnabled writes both storage and state, and applyFooter consults
 * isEnabled when building the final text. A single instance is obtained through getInstance.
 */
package com.example.security

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shared Branding Manager (Singleton)
 * Allows toggling the "Shared via Remindesk" footer for different modules.
 * Default state for all modules is TRUE.
 */
class ShareBrandingManager(context: Context) {
    /**
     * Only the application context's preferences are kept; the passed context itself is not
     * stored.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences("remindesk_share_branding", Context.MODE_PRIVATE)

    var snippetsEnabled by mutableStateOf(prefs.getBoolean(ShareModule.SNIPPETS.key, true))
        private set
    var duesEnabled by mutableStateOf(prefs.getBoolean(ShareModule.DUES.key, true))
        private set
    var notesEnabled by mutableStateOf(prefs.getBoolean(ShareModule.NOTES.key, true))
        private set
    var calculatorEnabled by mutableStateOf(prefs.getBoolean(ShareModule.CALCULATOR.key, true))
        private set

    fun isEnabled(module: ShareModule): Boolean {
        return when (module) {
            ShareModule.SNIPPETS -> snippetsEnabled
            ShareModule.DUES -> duesEnabled
            ShareModule.NOTES -> notesEnabled
            ShareModule.CALCULATOR -> calculatorEnabled
        }
    }

    /**
     * Writes preferences asynchronously via apply, then updates the matching state so observing
     * composables refresh.
     */
    fun setEnabled(module: ShareModule, enabled: Boolean) {
        prefs.edit().putBoolean(module.key, enabled).apply()
        when (module) {
            ShareModule.SNIPPETS -> snippetsEnabled = enabled
            ShareModule.DUES -> duesEnabled = enabled
            ShareModule.NOTES -> notesEnabled = enabled
            ShareModule.CALCULATOR -> calculatorEnabled = enabled
        }
    }

    /**
     * Composes the final shared content, optionally appending the branding footer.
     */
    fun applyFooter(content: String, module: ShareModule): String {
        // Trailing whitespace is dropped before the footer, so "Hi \n" becomes "Hi", a blank line,
        // then the footer.
        val trimmedContent = content.trimEnd()
        return if (isEnabled(module)) {
            "$trimmedContent\n\n$BRANDING_FOOTER"
        } else {
            trimmedContent
        }
    }

    companion object {
        const val BRANDING_FOOTER = "— Shared via Remindesk"

        @Volatile
        private var instance: ShareBrandingManager? = null

        fun getInstance(context: Context): ShareBrandingManager {
            // Uses double-checked locking on the volatile field; the context argument matters only
            // on the first call.
            return instance ?: synchronized(this) {
                instance ?: ShareBrandingManager(context).also { instance = it }
            }
        }
    }
}
