/*
 * Three ready-made composable lambdas for a navigation drawer: a close icon, a hint row pairing a
 * pin icon with text, and a small version label. Each is built once as a property of this object
 * through composableLambdaInstance and cast to Function2<Composer, Int, Unit>. Callers can pass it
 * straight into a composable slot, and the runtime supplies the Composer and Int arguments. No
 * state is shared, and every color is read from MaterialTheme during composition, so all three
 * follow the active color scheme.
 */
package com.example.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The cast of each composableLambdaInstance result to Function2 is unchecked, and this suppression
 * silences that warning for the whole object.
 */
@Suppress("UNCHECKED_CAST")
internal object AppNavigationDrawerLambdas {
  internal val closeMenuIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
      key = -2138137955,
      tracked = false,
      block = @Composable {
        // Unlike the pin icon below, this icon carries a content description, so screen readers
        // can announce it.
        Icon(
          imageVector = Icons.Default.Close,
          contentDescription = "Close Menu",
          tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
      }
    ) as Function2<Composer, Int, Unit>

  internal val pinShortcutHint: Function2<Composer, Int, Unit> = composableLambdaInstance(
      key = -512642258,
      tracked = false,
      block = @Composable {
        Row(
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
          modifier = Modifier.padding(
              horizontal = 10.dp,
              vertical = 6.dp
          )
        ) {
          // A null contentDescription marks the pin as decorative, and the text beside it carries
          // the meaning.
          Icon(
            imageVector = Icons.Default.PushPin,
            contentDescription = null,
            modifier = Modifier.size(
                size = 14.dp
            ),
            tint = MaterialTheme.colorScheme.primary
          )
          // This puts 6 dp between the 14 dp icon and the hint text.
          Spacer(modifier = Modifier.width(6.dp))
          // At a font scale of 1, the 14 sp line height equals the 14 dp icon size, so one line of
          // text roughly matches the icon's height; larger font scales make the text taller.
          Text(
            text = "Long-press any page to pin as bottom bar shortcut",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 11.sp,
            lineHeight = 14.sp
          )
        }
      }
    ) as Function2<Composer, Int, Unit>

  internal val versionChip: Function2<Composer, Int, Unit> = composableLambdaInstance(
      key = 818984211,
      tracked = false,
      block = @Composable {
        // At 10 sp with 6 dp by 2 dp padding, this is the smallest text of the three lambdas.
        Text(
          text = "v2.4.0 \u2022 2026",
          modifier = Modifier.padding(
              horizontal = 6.dp,
              vertical = 2.dp
          ),
          color = MaterialTheme.colorScheme.primary,
          fontSize = 10.sp,
          fontWeight = FontWeight.SemiBold
        )
      }
    ) as Function2<Composer, Int, Unit>
}
