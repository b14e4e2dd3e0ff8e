package com.example.ui.localization

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the chosen app language (a language code such as "en" or "hi") to a context's
 * configuration.
 */
object LanguageManager {
    private fun configFor(context: Context, lang: String): Configuration =
        Configuration(context.resources.configuration).apply { setLocale(Locale.forLanguageTag(lang)) }

    fun wrapContext(context: Context, lang: String): Context =
        context.createConfigurationContext(configFor(context, lang))

    @Suppress("DEPRECATION")
    fun updateResources(context: Context, lang: String) {
        context.resources.updateConfiguration(configFor(context, lang), context.resources.displayMetrics)
    }
}
