/*
 * Checks OnboardingPagerScreen's slide navigation and both of its completion paths by copying each
 * callback's arguments into a list and comparing that list. The first test walks the English
 * slides and fills in the offline vault form on the last slide. The second wraps the screen in
 * ProvideLocaleManager and changes the LocaleManager's language while the screen stays composed,
 * so the texts must follow without losing the current page.
 */
package com.example.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.localization.LocaleManager
import com.example.ui.localization.LocalizationData
import com.example.ui.localization.ProvideLocaleManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class OnboardingPagerScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test fun pagesToLastSlideAndSetsUpOfflineVault() {
        var offline: List<Any>? = null
        var online: List<Any>? = null
        rule.setContent {
            OnboardingPagerScreen(
                onVerificationComplete = { c, l -> online = listOf(c, l) },
                onOfflineSetupComplete = { name, pin, pinOn, bioOn, c, l -> offline = listOf(name, pin, pinOn, bioOn, c, l) },
                onOpenDueCopyRestoreList = {},
                onOpenDueCopyRestoreDevice = {},
                latestLocalSnapshot = null
            )
        }
        // Next walks the six slides (Back steps one back); the last one offers Get Started instead
        rule.onNodeWithText("Due Dates & Bill Alarms").assertExists()
        // From slide one, three Next clicks reach slide four and Back returns to slide three.
        // Three more clicks then reach slide six, where Next is gone.
        repeat(3) { rule.onNodeWithText("Next").performClick() }
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Voice & Ledger Calculator").assertExists()
        repeat(3) { rule.onNodeWithText("Next").performClick() }
        rule.onNodeWithText("Choose Region & Language").assertExists()
        rule.onNodeWithText("Next").assertDoesNotExist()

        // The form on the last slide scrolls, so each field is scrolled into view before it is
        // typed into.
        rule.onNodeWithText("Vault Name").performScrollTo().performTextInput("Home Vault")
        rule.onNodeWithText("Vault PIN").performScrollTo().performTextInput("12a34")
        rule.onNodeWithText("Lock app with PIN").performScrollTo().performClick()
        rule.onNodeWithText("Create Offline Vault").performScrollTo().performClick()
        val india = LocalizationData.countries[0]
        // The expected list shows the PIN kept as digits only ("12a34" becomes "1234"), PIN lock
        // on, biometrics off, and the first country with English, since neither was changed on
        // this slide.
        assertEquals(listOf("Home Vault", "1234", true, false, india, LocalizationData.ENGLISH), offline)

        rule.onNodeWithText("Get Started").performClick()
        assertEquals(listOf(india, LocalizationData.ENGLISH), online)
    }

    @Test fun frenchAndGermanSlidesShowEachPagesOwnTexts() {
        // The language is set before composition, so the first slide already shows French.
        val locale = LocaleManager().apply { updateLanguage("fr") }
        rule.setContent {
            ProvideLocaleManager(locale) {
                OnboardingPagerScreen({ _, _ -> }, { _, _, _, _, _, _ -> }, {}, {}, null)
            }
        }
        // These are the titles of slides one to five. Each Suivant click moves one slide on, so
        // after the loop the sixth slide is showing.
        listOf("Factures et Rappels EMI", "Centre de Snippets", "Calculatrice Vocale et Grand Livre",
            "Cercles et Radar Pair-à-Pair Hors Ligne", "Coffre Chiffré et Sauvegardes").forEach {
            rule.onNodeWithText(it).assertExists()
            rule.onNodeWithText("Suivant").performClick()
        }
        rule.onNodeWithText("Choisissez Région et Langue").assertExists()
        rule.onNodeWithText("Adaptez Remindesk à votre pays pour une vérification personnalisée.").assertExists()

        // German, walking back from the last slide
        locale.updateLanguage("de")
        // updateLanguage on the manager that is already provided must redraw the sixth slide in
        // German and keep the page.
        rule.onNodeWithText("Region & Sprache Wählen").assertExists()
        listOf("Verschlüsselter Tresor & Backups", "Kreise & Offline-Peer-Radar", "Sprach- & Hauptbuch-Rechner",
            "Snippets-Hub", "Rechnungsalarme & Raten").forEach {
            // Back is clicked before each check, so the list runs from slide five down to slide
            // one.
            rule.onNodeWithText("Zurück").performClick()
            rule.onNodeWithText(it).assertExists()
        }
    }
}
