/*
 * Keeps the chosen language and country as Compose state and shares one instance with composables
 * through LocalLocaleManager. Text lookups go through the language code, and currency lookups go
 * through the selected country.
 */
package com.example.ui.localization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

class LocaleManager {
    var currentLanguageCode by mutableStateOf("en")

    /**
     * Starts as the first entry in LocalizationData.countries, which is India.
     */
    var selectedCountry by mutableStateOf(LocalizationData.countries[0])

    fun updateLanguage(code: String) {
        currentLanguageCode = code
    }

    fun updateCountry(country: CountryInfo) {
        selectedCountry = country
        // Set default language if current language is not supported by selected country
        if (!country.languages.any { it.code == currentLanguageCode }) {
            currentLanguageCode = "en"
        }
    }

    fun string(key: String): String {
        return AppTranslations.get(key, currentLanguageCode)
    }

    fun getCurrencySymbol(): String {
        return selectedCountry.currencySymbol
    }

    fun getCurrencyCode(): String {
        return selectedCountry.currencyCode
    }
}

/**
 * The factory supplies a separate instance to any reader with no ProvideLocaleManager above it.
 */
val LocalLocaleManager = staticCompositionLocalOf { LocaleManager() }

@Composable
fun ProvideLocaleManager(
    localeManager: LocaleManager,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalLocaleManager provides localeManager) {
        content()
    }
}
