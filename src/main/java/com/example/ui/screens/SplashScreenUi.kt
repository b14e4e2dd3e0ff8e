/*
 * Draws one row of the splash feature list: a 40.dp circle filled with a faint tint of the given
 * colour, holding the icon in the full colour, then the title above the description. One colour
 * argument sets both the circle's tint and the icon's colour. SplashScreenContent.featureList
 * places six of these rows in a column.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One feature of the splash list: the icon on a tinted circle, then title and description.
 */
@Composable
fun FeatureHighlightRow(icon: ImageVector, color: Color, title: String, desc: String) {
    // Centring vertically keeps the icon circle level with the middle of the text block, even when
    // the description wraps to several lines.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The background uses the same colour at 12% alpha, so the circle always matches the
        // icon's hue.
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(color.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A 22.dp icon centred in the 40.dp circle leaves 9.dp on each side.
            Icon(imageVector = icon, contentDescription = null, tint = color, modifier = Modifier.size(22.dp))
        }
        Spacer(modifier = Modifier.width(14.dp))
        Column {
            Text(text = title, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Only the description takes its colour from the theme; the title uses the default
            // text colour.
            Text(text = desc, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
