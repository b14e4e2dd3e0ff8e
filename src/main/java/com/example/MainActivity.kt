package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.remember
import com.example.ui.MainAppNavigation
import com.example.ui.localization.LocaleManager
import com.example.ui.localization.ProvideLocaleManager
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.ThemeManager
import com.example.util.DeepLinkDestination
import com.example.util.DeepLinkHelper

class MainActivity : ComponentActivity() {
    private var targetCircleCode: String? = null
    /**
     * -1L means no target for every id field.
     */
    private var targetCommitmentId: Long = -1L
    private var targetNoteId: Long = -1L
    private var targetCircleId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Runs before setContent so the first composition already receives the targets from the
        // launching intent.
        handleIntent(intent)
        
        setContent {
            // remember keeps one ThemeManager across recompositions.
            val themeManager = remember { ThemeManager(this) }
            MyApplicationTheme(themeManager = themeManager) {
                val localeManager = remember { LocaleManager() }
                ProvideLocaleManager(localeManager = localeManager) {
                    MainAppNavigation(
                        targetCommitmentId = targetCommitmentId,
                        targetNoteId = targetNoteId,
                        targetCircleId = targetCircleId,
                        targetCircleCode = targetCircleCode,
                        themeManager = themeManager
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return this one instead of the
        // launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            // Extras are read first so a parsed deep link below can override them.
            targetCommitmentId = intent.getLongExtra("target_commitment_id", -1L)
            targetNoteId = intent.getLongExtra("target_note_id", -1L)
            
            val deepLinkDest = DeepLinkHelper.parseDeepLink(intent.data)
            when (deepLinkDest) {
                is DeepLinkDestination.Commitment -> targetCommitmentId = deepLinkDest.id
                is DeepLinkDestination.Note -> targetNoteId = deepLinkDest.id
                is DeepLinkDestination.Circle -> {
                    targetCircleId = deepLinkDest.id
                    targetCircleCode = deepLinkDest.inviteCode
                }
                // Without a recognized deep link, the values from the extras stay.
                null -> {}
            }
        }
    }
}
