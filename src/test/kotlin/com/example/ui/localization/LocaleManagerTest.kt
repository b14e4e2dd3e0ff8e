/*
 * Renders two translated strings through ProvideLocaleManager and checks they follow LocaleManager
 * changes without recomposing by hand. The text starts in English. It switches to German after a
 * country and a language update, and the currency symbol follows the country. It returns to
 * English when the chosen country does not offer the current language.
 */
package com.example.ui.localization

import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LocaleManagerTest {
    @get:Rule val rule = createComposeRule()

    @Test fun switchingLanguageAndCountryChangesTranslatedText() {
        // A new LocaleManager starts with English strings, as the first assertion shows.
        val localeManager = LocaleManager()
        rule.setContent {
            // LocalLocaleManager.current resolves to the manager provided here, so string lookups
            // react to its updates.
            ProvideLocaleManager(localeManager) {
                val strings = LocalLocaleManager.current
                Text(strings.string("settings") + " / " + strings.string("onboarding_title_6"))
            }
        }
        rule.onNodeWithText("Settings / Choose Region & Language").assertExists()

        localeManager.updateCountry(LocalizationData.findCountry("germany"))
        localeManager.updateLanguage("de")
        // The same composition now shows the German texts, so language changes trigger
        // recomposition by themselves.
        rule.onNodeWithText("Einstellungen / Region & Sprache Wählen").assertExists()
        assertEquals("€", localeManager.getCurrencySymbol())

        // the US does not list German, so the language falls back to English
        localeManager.updateCountry(LocalizationData.findCountry("United States"))
        // The language code is checked directly as well as through the rendered text.
        assertEquals("en", localeManager.currentLanguageCode)
        rule.onNodeWithText("Settings / Choose Region & Language").assertExists()
    }
}
