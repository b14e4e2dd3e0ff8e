/*
 * Holds the user's theme choice, a color option string and a pastel shade index, as Compose state
 * backed by private SharedPreferences. Both values are read from preferences once, at
 * construction, and default to "DARK" and 0. Each setter updates the state before writing to
 * preferences asynchronously with apply(), so composables that read the properties recompose at
 * once. The companion's pastelLightShades list is the shade catalog that MyApplicationTheme
 * indexes into. Writes go only through the two setters because the property setters are private.
 */
package com.example.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

class ThemeManager(context: Context) {
    companion object {
        /**
         * Preference keys; renaming them orphans previously saved choices, which then fall back to
         * the defaults.
         */
        private const val KEY_COLOR_OPTION = "theme_color_option"
        private const val KEY_PASTEL_SHADE_INDEX = "theme_pastel_shade_index"

        val BaseDarkColor = Color(0xFF1E2A28)
        val BaseLightColor = Color(0xFFF8FAF9)

        /**
         * Ten shades whose first argument equals their list position, so index 3 is Pastel Dusty
         * Teal. setPastelShadeIndex validates against these indices, and reordering or removing
         * entries changes which shade a stored index selects.
         */
        val pastelLightShades = listOf(
            PastelShade(
                0,
                "Pastel Sage",
                Color(0xFF386C5A),
                Color(0xFFD6ECE0),
                Color(0xFF113529),
                Color(0xFFF9FBF9),
                Color(0xFFFFFFFF),
                Color(0xFFEBF1EC),
                Color(0xFFCBD6CF),
                Color(0xFFE2E9E4)
            ),
            PastelShade(
                1,
                "Pastel Mint",
                Color(0xFF2E7564),
                Color(0xFFCEF4E8),
                Color(0xFF0D372E),
                Color(0xFFF7FCF9),
                Color(0xFFFFFFFF),
                Color(0xFFE4F3ED),
                Color(0xFFBFDFD4),
                Color(0xFFDCEDE7)
            ),
            PastelShade(
                2,
                "Pastel Eucalyptus",
                Color(0xFF436E53),
                Color(0xFFD9EDE0),
                Color(0xFF153721),
                Color(0xFFF8FAF8),
                Color(0xFFFFFFFF),
                Color(0xFFE7EFE9),
                Color(0xFFC7D7CA),
                Color(0xFFDFE9E1)
            ),
            PastelShade(
                3,
                "Pastel Dusty Teal",
                Color(0xFF2F6B73),
                Color(0xFFD1EDF1),
                Color(0xFF0F343A),
                Color(0xFFF6FAFA),
                Color(0xFFFFFFFF),
                Color(0xFFE3EFF1),
                Color(0xFFBFD7DB),
                Color(0xFFDDECEE)
            ),
            PastelShade(
                4,
                "Pastel Ocean Foam",
                Color(0xFF32747D),
                Color(0xFFD3F2F6),
                Color(0xFF0A343A),
                Color(0xFFF6FBFC),
                Color(0xFFFFFFFF),
                Color(0xFFE2F1F3),
                Color(0xFFBFDCE0),
                Color(0xFFDCEDF0)
            ),
            PastelShade(
                5,
                "Pastel Pine Mist",
                Color(0xFF3B6858),
                Color(0xFFD7EAE2),
                Color(0xFF133428),
                Color(0xFFF8FAF9),
                Color(0xFFFFFFFF),
                Color(0xFFE7EFEA),
                Color(0xFFC6D7CE),
                Color(0xFFDEEAE3)
            ),
            PastelShade(
                6,
                "Pastel Slate Haze",
                Color(0xFF45636C),
                Color(0xFFDCE6EB),
                Color(0xFF172B31),
                Color(0xFFF7F9FA),
                Color(0xFFFFFFFF),
                Color(0xFFE6EDF0),
                Color(0xFFC7D3D7),
                Color(0xFFDEE5E8)
            ),
            PastelShade(
                7,
                "Pastel Spruce Cream",
                Color(0xFF3E6A63),
                Color(0xFFDAEAE6),
                Color(0xFF14332D),
                Color(0xFFF8FAF9),
                Color(0xFFFFFFFF),
                Color(0xFFE8EFEA),
                Color(0xFFC8D7CE),
                Color(0xFFDFE9E4)
            ),
            PastelShade(
                8,
                "Pastel Willow Moss",
                Color(0xFF496B4F),
                Color(0xFFDDECDD),
                Color(0xFF19351E),
                Color(0xFFF9FAF8),
                Color(0xFFFFFFFF),
                Color(0xFFE9EFE8),
                Color(0xFFCBD6CA),
                Color(0xFFE1EAE0)
            ),
            PastelShade(
                9,
                "Pastel Glacier Dew",
                Color(0xFF38697A),
                Color(0xFFD5ECF3),
                Color(0xFF11323D),
                Color(0xFFF7FAFB),
                Color(0xFFFFFFFF),
                Color(0xFFE4EDF0),
                Color(0xFFC0D2D7),
                Color(0xFFDDE7EA)
            )
        )
    }

    /**
     * Both keys live in this one file, and MODE_PRIVATE limits it to this app.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("due_track_theme_prefs", Context.MODE_PRIVATE)

    /**
     * The Elvis fallback handles the nullable return of getString, so the state is never null and
     * starts at "DARK" when nothing is stored.
     */
    var selectedColorOption by mutableStateOf(
        prefs.getString(KEY_COLOR_OPTION, "DARK") ?: "DARK"
    )
        private set

    /**
     * The stored index is not range-checked here; a stale value outside the ten shades is clamped
     * later by MyApplicationTheme.
     */
    var selectedPastelShadeIndex by mutableIntStateOf(
        prefs.getInt(KEY_PASTEL_SHADE_INDEX, 0)
    )
        private set

    /**
     * Accepts any string without validation: only "DARK" selects a pastel scheme, and anything
     * else renders the default scheme. The state changes first, so the UI updates even before
     * apply() finishes writing.
     */
    fun setColorOption(option: String) {
        selectedColorOption = option
        prefs.edit().putString(KEY_COLOR_OPTION, option).apply()
    }

    /**
     * Out-of-range indices, such as 10 or -1, are silently ignored, which leaves both the state
     * and the stored value unchanged.
     */
    fun setPastelShadeIndex(index: Int) {
        if (index in pastelLightShades.indices) {
            selectedPastelShadeIndex = index
            prefs.edit().putInt(KEY_PASTEL_SHADE_INDEX, index).apply()
        }
    }
}
