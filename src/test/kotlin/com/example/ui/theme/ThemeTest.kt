package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ThemeTest {
    @get:Rule val rule = createComposeRule()

    @Test fun themeFollowsChosenPastelShadeAndOption() {
        val themeManager = ThemeManager(ApplicationProvider.getApplicationContext())
        themeManager.setPastelShadeIndex(3)
        var primary = Color.Unspecified
        var outline = Color.Unspecified
        rule.setContent {
            MyApplicationTheme(themeManager = themeManager) {
                primary = MaterialTheme.colorScheme.primary
                outline = MaterialTheme.colorScheme.outline
            }
        }
        // "DARK" (the default option) applies the chosen shade
        rule.waitForIdle()
        assertEquals(ThemeManager.pastelLightShades[3].primary, primary)
        assertEquals(ThemeManager.pastelLightShades[3].outline, outline)

        // a new shade recomposes at once and is kept for the next manager; an out-of-range one is ignored
        themeManager.setPastelShadeIndex(7)
        themeManager.setPastelShadeIndex(42)
        rule.waitForIdle()
        assertEquals(ThemeManager.pastelLightShades[7].primary, primary)
        assertEquals(7, ThemeManager(ApplicationProvider.getApplicationContext()).selectedPastelShadeIndex)

        // any other option gives the default sage scheme
        themeManager.setColorOption("LIGHT")
        rule.waitForIdle()
        assertEquals(SagePrimary, primary)
        assertEquals(PeacefulOutline, outline)
    }
}
