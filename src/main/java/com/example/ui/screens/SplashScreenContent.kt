/*
 * Holds two fixed composable lambdas for the splash screen. They take no parameters and hold no
 * state, so every call draws the same text, icons and colors. featureList has a ColumnScope
 * receiver and setupButtonContent has a RowScope receiver. Neither body uses its receiver, which
 * only limits where each can be invoked, for example the ColumnScope content of a material3 Card
 * or the RowScope content of a material3 Button. Because both are vals, every access returns the
 * same lambda instance.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The splash screen's unchanging content: the feature list and the setup button's label.
 */
internal object SplashScreenContent {

    // Feature list shown inside the splash screen card
    internal val featureList: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(18.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Rows appear top to bottom in source order, because the Column stacks its children
            // and Arrangement.Top packs them at the start. Each color uses the Long overload of
            // Color, where the leading FF byte makes it fully opaque.
            FeatureHighlightRow(
                icon = Icons.Default.NotificationsActive,
                color = Color(0xFF2E7D32L),
                title = "Due Dates & Bill Alarms",
                desc = "Track EMIs, rent, utilities and subscriptions with push notifications"
            )
            // A 14dp spacer sits only between neighbouring rows, so five spacers for six rows add
            // 70dp of gap. The 18dp padding above and below adds another 36dp. Any new row needs
            // its own spacer before it to keep the spacing even.
            Spacer(modifier = Modifier.height(14.dp))
            // Titles and descriptions are literal English strings rather than string resources, so
            // changing the wording or translating it means editing this file.
            FeatureHighlightRow(
                icon = Icons.Default.ContentCopy,
                color = Color(0xFF1976D2L),
                title = "Snippets Hub",
                desc = "Ready-made text, 1-click quick copy & formatted branded sharing"
            )
            Spacer(modifier = Modifier.height(14.dp))
            FeatureHighlightRow(
                icon = Icons.Default.Calculate,
                color = Color(0xFF7C3AEDL),
                title = "Voice & Ledger Calculator",
                desc = "Speak math aloud, calculate GST/EMI & turn results into due dates"
            )
            Spacer(modifier = Modifier.height(14.dp))
            FeatureHighlightRow(
                icon = Icons.Default.NearMe,
                color = Color(0xFFD97706L),
                title = "Circles & Offline Peer Radar",
                desc = "Split group dues and beam records offline via local peer transfer"
            )
            Spacer(modifier = Modifier.height(14.dp))
            FeatureHighlightRow(
                icon = Icons.Default.VpnKey,
                color = Color(0xFFC2410CL),
                title = "Encrypted Vault & App Lock",
                desc = "High-security username/password locker with PIN and biometric lock"
            )
            Spacer(modifier = Modifier.height(14.dp))
            // The last row has no spacer after it, so its bottom edge rests directly on the
            // Column's 18dp padding.
            FeatureHighlightRow(
                icon = Icons.Default.Android,
                color = Color(0xFF059669L),
                title = "Android Backup & Cloud Recovery",
                desc = "On-device snapshots, CSV exports and encrypted zero-loss restore"
            )
        }
    }

    // Content of the profile setup button
    internal val setupButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Set Up Profile & Password",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.width(8.dp))
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
}
