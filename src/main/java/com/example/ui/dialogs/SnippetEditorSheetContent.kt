/*
 * Holds the fixed pieces of UI for a snippet editor sheet: field labels, placeholder text, two
 * small icon-and-text chip labels, a close icon, rich-text formatting icons and the tag controls.
 * Each piece is a parameterless composable lambda stored as a field of a singleton object, so it
 * is built once when the object initializes and then shared by every caller. None of them reads
 * outside state except the current MaterialTheme, so they can be reused as they are. All fields
 * except the last two have type `@Composable () -> Unit`.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.FormatBold
import androidx.compose.material.icons.filled.FormatItalic
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.FormatStrikethrough
import androidx.compose.material.icons.filled.FormatUnderlined
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Title
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:function-naming")
internal object SnippetEditorSheetContent {
    @JvmField
    val titleLabel: @Composable () -> Unit =
        @Composable {
            Text("Title (to remember)")
        }

    @JvmField
    val titlePlaceholder: @Composable () -> Unit =
        @Composable {
            // Example values shown before the user types, not a default title.
            Text("e.g. UPI & Bank Info, Meeting Follow-up, Address")
        }

    @JvmField
    val contentLabel: @Composable () -> Unit =
        @Composable {
            Text("Snippet Content")
        }

    @JvmField
    val contentPlaceholder: @Composable () -> Unit =
        @Composable {
            // Points the user to the 'Paste Clipboard' label defined in the chip below, so the two
            // strings should change together.
            Text("Enter formatted ready-to-share text, or tap 'Paste Clipboard' above...")
        }

    @JvmField
    val pasteClipboardChip: @Composable () -> Unit =
        @Composable {
            // The chip lays out a 14dp icon, a 4dp gap and labelSmall text, padded by 10dp
            // horizontally and 4dp vertically. The icon and the text share onSecondaryContainer so
            // they read as one label.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                // The content description is null because the "Paste Clipboard" text beside it
                // already gives accessibility services the label.
                Icon(Icons.Default.ContentPaste, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSecondaryContainer)
                Spacer(Modifier.width(4.dp))
                Text(
                    "Paste Clipboard",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
        }

    @JvmField
    val timestampChip: @Composable () -> Unit =
        @Composable {
            // Same layout as the paste chip but coloured onSurfaceVariant, so the two chips differ
            // only in icon, text and colour.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                Icon(Icons.Default.Schedule, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(4.dp))
                Text(
                    "Timestamp",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

    @JvmField
    val personalChipLabel: @Composable () -> Unit =
        @Composable {
            Text("Personal / All")
        }

    @JvmField
    val closeIcon: @Composable () -> Unit =
        @Composable {
            // Unlike the chip icons, this icon stands alone, so it carries its own "Close"
            // description for accessibility.
            Icon(Icons.Default.Close, "Close", tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }

    @JvmField
    val italicIcon: @Composable () -> Unit =
        @Composable {
            // The formatting icons are all 20dp and each has a content description, since no
            // visible text sits next to them; the descriptions are what screen readers announce.
            Icon(Icons.Default.FormatItalic, "Italic", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val boldIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.FormatBold, "Bold", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val underlineIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.FormatUnderlined, "Underline", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val strikeIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.FormatStrikethrough, "Strike", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val codeIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.Code, "Code", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val headingIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.Title, "Heading", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val bulletListIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.FormatListBulleted, "Bullet List", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val numberedListIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.FormatListNumbered, "Numbered List", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val quoteIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.FormatQuote, "Quote", modifier = Modifier.size(20.dp))
        }

    @JvmField
    val tagNamePlaceholder: @Composable () -> Unit =
        @Composable {
            // softWrap = false with maxLines = 1 keeps the 12sp hint on one line rather than
            // letting it grow a narrow tag field vertically.
            Text("Tag name", fontSize = 12.sp, softWrap = false, maxLines = 1)
        }

    @JvmField
    val confirmTagIcon: @Composable () -> Unit =
        @Composable {
            // Tinted with the primary colour to set it apart from the onSurfaceVariant close icon.
            Icon(Icons.Default.Check, contentDescription = "Confirm Tag", tint = MaterialTheme.colorScheme.primary)
        }

    /**
     * This field and the next take a RowScope receiver, the content shape Material3 buttons
     * expect, so they fit only slots of that type, not the plain () -> Unit slots above.
     */
    @JvmField
    val customTagButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            // Matches the 12sp single-line style of the "Tag name" hint so the tag controls line
            // up.
            Text("+ Custom", fontSize = 12.sp, softWrap = false, maxLines = 1)
        }

    @JvmField
    val cancelButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            // Plain Text with no icon, so it picks up whatever style the surrounding button slot
            // provides.
            Text("Cancel")
        }
}
