/*
 * Edits a snippet held as local state seeded from an existing snippet or a blank new one. The text
 * body is a TextFieldValue, so the cursor and selection are available both to the local insert
 * helper (paste and timestamp) and to RichTextHelper, whose result replaces the whole value on
 * each formatting tap. Circle and tag are picked with chips, and a small inline editor adds a
 * custom tag. Save validates the title and content and hands onSave a copy of the base snippet
 * with the edited fields and a fresh updatedAtMillis; closing the sheet is left to the caller.
 */
package com.example.ui.dialogs

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.example.data.model.CircleEntity
import com.example.data.model.SnippetEntity
import com.example.util.RichTextHelper

/**
 * Adds or edits a snippet: a titled, ready-to-share text. The fixed pieces (labels, chips, icons,
 * tag controls) are those of SnippetEditorSheetContent. Save hands onSave a copy of
 * the snippet (id, usage count and createdAtMillis kept); a blank title or content is refused.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun SnippetEditorSheet(
    existingSnippet: SnippetEntity?,
    circles: List<CircleEntity>,
    onDismiss: () -> Unit,
    onSave: (SnippetEntity) -> Unit
) {
    val context = LocalContext.current
    // A new snippet gets SnippetEntity's defaults apart from an empty title, and its id of 0 is
    // what makes the header read "New Snippet".
    val base = remember(existingSnippet) { existingSnippet ?: SnippetEntity(title = "") }
    // The editable fields are keyed on base, so opening a different snippet resets them to that
    // snippet's values.
    var title by remember(base) { mutableStateOf(base.title) }
    var content by remember(base) { mutableStateOf(TextFieldValue(base.content)) }
    var circleId by remember(base) { mutableStateOf(base.circleId) }
    var tag by remember(base) { mutableStateOf(base.categoryTag) }
    // These three are not keyed on base, so the tag editor, its text and any error carry over if
    // the snippet changes.
    var editingTag by remember { mutableStateOf(false) }
    var newTag by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }

    // Pasted or stamped text goes in at the cursor.
    fun insert(text: String) {
        // Uses min and max, so a selection made right to left is handled the same; for "Hello
        // world" with "world" selected, inserting "there" gives "Hello there" with the cursor at
        // 11.
        val sel = content.selection
        content = TextFieldValue(
            content.text.substring(0, sel.min) + text + content.text.substring(sel.max),
            androidx.compose.ui.text.TextRange(sel.min + text.length)
        )
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (base.id == 0L) "New Snippet" else "Edit Snippet",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onDismiss, content = SnippetEditorSheetContent.closeIcon)
            }
            OutlinedTextField(
                value = title,
                onValueChange = { title = it; error = "" },
                label = SnippetEditorSheetContent.titleLabel,
                placeholder = SnippetEditorSheetContent.titlePlaceholder,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Surface(
                    onClick = {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        clipboard?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.let { insert(it.toString()) }
                    },
                    shape = RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.secondaryContainer,
                    content = SnippetEditorSheetContent.pasteClipboardChip
                )
                Surface(
                    onClick = { insert(formatSheetDate(System.currentTimeMillis())) },
                    shape = RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    content = SnippetEditorSheetContent.timestampChip
                )
            }
            Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                // Each button replaces content with what RichTextHelper returns for the current
                // text and selection; the first five wrap text in paired markers, the last four
                // add a line prefix.
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "**", "**") }, content = SnippetEditorSheetContent.boldIcon)
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "*", "*") }, content = SnippetEditorSheetContent.italicIcon)
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "<u>", "</u>") }, content = SnippetEditorSheetContent.underlineIcon)
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "~~", "~~") }, content = SnippetEditorSheetContent.strikeIcon)
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "`", "`") }, content = SnippetEditorSheetContent.codeIcon)
                IconButton(onClick = { content = RichTextHelper.applyLinePrefix(content, "# ") }, content = SnippetEditorSheetContent.headingIcon)
                IconButton(onClick = { content = RichTextHelper.applyLinePrefix(content, "• ") }, content = SnippetEditorSheetContent.bulletListIcon)
                IconButton(onClick = { content = RichTextHelper.applyLinePrefix(content, "1. ") }, content = SnippetEditorSheetContent.numberedListIcon)
                IconButton(onClick = { content = RichTextHelper.applyLinePrefix(content, "> ") }, content = SnippetEditorSheetContent.quoteIcon)
            }
            OutlinedTextField(
                value = content,
                onValueChange = { content = it; error = "" },
                label = SnippetEditorSheetContent.contentLabel,
                placeholder = SnippetEditorSheetContent.contentPlaceholder,
                modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp)
            )

            SheetSection("Circle")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A null circleId is the personal option; each circle chip stores that circle's
                // id.
                FilterChip(selected = circleId == null, onClick = { circleId = null }, label = SnippetEditorSheetContent.personalChipLabel)
                circles.forEach { circle ->
                    FilterChip(selected = circle.id == circleId, onClick = { circleId = circle.id }, label = { Text("${circle.iconEmoji} ${circle.name}") })
                }
            }

            SheetSection("Tag")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), itemVerticalAlignment = Alignment.CenterVertically) {
                // Shows "Replies" plus the current tag; distinct removes the copy when the tag is
                // "Replies", so with tag "Work" both chips appear, but tapping "Replies" drops
                // "Work" from the row.
                listOf("Replies", tag).distinct().forEach { option ->
                    FilterChip(selected = option == tag, onClick = { tag = option }, label = { Text(option) })
                }
                if (editingTag) {
                    OutlinedTextField(value = newTag, onValueChange = { newTag = it }, placeholder = SnippetEditorSheetContent.tagNamePlaceholder, singleLine = true, modifier = Modifier.width(150.dp))
                    IconButton(
                        onClick = {
                            if (newTag.isNotBlank()) tag = newTag.trim()
                            newTag = ""
                            editingTag = false
                        },
                        content = SnippetEditorSheetContent.confirmTagIcon
                    )
                } else {
                    TextButton(onClick = { editingTag = true }, content = SnippetEditorSheetContent.customTagButtonContent)
                }
            }

            if (error.isNotEmpty()) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss, content = SnippetEditorSheetContent.cancelButtonContent)
                Button(onClick = {
                    if (title.isBlank() || content.text.isBlank()) {
                        error = "Title and content are required"
                        return@Button
                    }
                    onSave(
                        base.copy(
                            title = title.trim(),
                            content = content.text,
                            categoryTag = tag,
                            circleId = circleId,
                            updatedAtMillis = System.currentTimeMillis()
                        )
                    )
                }) { Text("Save Snippet") }
            }
        }
    }
}
