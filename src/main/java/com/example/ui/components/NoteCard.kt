/*
 * Lays out a full-width card with 16dp rounded corners, filled with the note's parsed colour.
 * Inside, a padded column stacks the title, the category tag and the body, above a right-aligned
 * row of four 34dp icon buttons. The icons come from NoteCardIcons as stored composable lambdas.
 * The card holds no state; each click either shares at once or runs one of the lambdas passed in.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.NoteEntity
import com.example.util.DeepLinkHelper
import com.example.util.RichTextHelper

/**
 * One note on its own colour: title, tag, the rich-text body and the note actions. Sharing goes
 * straight through DeepLinkHelper; the other actions are left to the caller.
 */
@Composable
fun NoteCard(
    note: NoteEntity,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onAssignOfflineClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read during composition so that the share click, which runs later and outside composition,
    // still has a Context to hand to DeepLinkHelper.
    val context = LocalContext.current

    // colorHex must be a string android.graphics.Color.parseColor accepts, such as "#RRGGBB" or
    // "#AARRGGBB"; it is parsed again on every recomposition.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(android.graphics.Color.parseColor(note.colorHex)))
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Text(
                text = note.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = note.categoryTag,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp
            )
            // The body's base size comes from the note's fontSizeSp, and its alignment from the
            // textAlignment string, both read through RichTextHelper.
            Text(
                text = RichTextHelper.parseRichText(note.content, baseFontSize = note.fontSizeSp.sp),
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                textAlign = RichTextHelper.parseTextAlign(note.textAlignment)
            )
            // Arrangement.End packs the buttons against the right edge, in the order share, assign
            // offline, edit, delete.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                IconButton(
                    onClick = { DeepLinkHelper.shareNote(context, note) },
                    modifier = Modifier.size(34.dp),
                    content = NoteCardIcons.shareIcon
                )
                IconButton(onClick = onAssignOfflineClick, modifier = Modifier.size(34.dp), content = NoteCardIcons.assignOfflineIcon)
                IconButton(onClick = onEditClick, modifier = Modifier.size(34.dp), content = NoteCardIcons.editIcon)
                IconButton(onClick = onDeleteClick, modifier = Modifier.size(34.dp), content = NoteCardIcons.deleteIcon)
            }
        }
    }
}
