/*
 * Keeps every field of the note in local Compose state, seeded from the note being edited or from
 * a blank NoteEntity when there is none, and writes nothing back until Save. Toolbar buttons and
 * swatches rewrite the content TextFieldValue through RichTextHelper. A live preview below the
 * editor renders that marked-up text with the chosen size, alignment and colour. The circle
 * section works through CircleMemberPicker and the reminder time through pickDateTime, and both
 * report back through callbacks that set the local state. Save checks the title, merges the edited
 * fields into a copy of the starting note and passes it out.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.FormatBold
import androidx.compose.material.icons.filled.FormatItalic
import androidx.compose.material.icons.filled.FormatUnderlined
import androidx.compose.material.icons.filled.Title
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.NoteEntity
import com.example.util.RichTextHelper

/**
 * Stored in textAlignment as these strings and turned into a TextAlign by
 * RichTextHelper.parseTextAlign; the chips label them through prettyLabel, so "JUSTIFY" reads
 * "Justify".
 */
private val ALIGNMENTS = listOf("START", "CENTER", "END", "JUSTIFY")

/**
 * Adds or edits a note. The content is kept in the markers RichTextHelper.parseRichText reads
 * (**bold**, *italic*, <u>underline</u>, ==#hex:highlight==, "# " headings, "• " bullets); the
 * toolbar wraps the selection or prefixes the current line through applyWrapFormatting /
 * applyLinePrefix. Save hands onSave a copy of the note (id and createdAtMillis kept); a blank
 * title is refused with a message.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun AddEditNoteSheet(
    existingNote: NoteEntity?,
    circles: List<CircleEntity>,
    circleMembers: List<CircleMemberEntity>,
    onDismiss: () -> Unit,
    onSave: (NoteEntity) -> Unit
) {
    // Needed by pickDateTime, which opens the platform date and time dialogs.
    val context = LocalContext.current
    // Keyed on existingNote so that opening the sheet on another note rebuilds base, and every
    // field state below, keyed on base, resets to that note's values.
    val base = remember(existingNote) { existingNote ?: NoteEntity(title = "") }
    var title by remember(base) { mutableStateOf(base.title) }
    // A TextFieldValue rather than a String so the selection travels with the text; the toolbar
    // helpers read it to know what to wrap or which line to prefix.
    var content by remember(base) { mutableStateOf(TextFieldValue(base.content)) }
    var categoryTag by remember(base) { mutableStateOf(base.categoryTag) }
    var colorHex by remember(base) { mutableStateOf(base.colorHex) }
    var reminderOn by remember(base) { mutableStateOf(base.isReminderEnabled) }
    var reminderMillis by remember(base) { mutableStateOf(base.reminderDateTimeMillis) }
    var pinned by remember(base) { mutableStateOf(base.isPinned) }
    var circleId by remember(base) { mutableStateOf(base.circleId) }
    var assigned by remember(base) { mutableStateOf(base.assignedMemberIds) }
    var alignment by remember(base) { mutableStateOf(base.textAlignment) }
    var fontSize by remember(base) { mutableStateOf(base.fontSizeSp) }
    // Not keyed on base; it is set only by a blank-title Save and cleared as soon as the title is
    // edited.
    var error by remember { mutableStateOf("") }

    // skipPartiallyExpanded opens the sheet at full height, which the long form below needs.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A base id of 0 is treated as a new note, and the header reports it that way.
            Text(if (base.id == 0L) "New Note" else "Edit Note", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            OutlinedTextField(value = title, onValueChange = { title = it; error = "" }, label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth())

            // Scrolls sideways because five buttons plus one swatch per highlight colour can be
            // wider than the sheet.
            Row(modifier = Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                // Each button replaces the whole TextFieldValue with the helper's result, so the
                // new text and selection land together.
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "**", "**") }) { Icon(Icons.Default.FormatBold, "Bold") }
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "*", "*") }) { Icon(Icons.Default.FormatItalic, "Italic") }
                IconButton(onClick = { content = RichTextHelper.applyWrapFormatting(content, "<u>", "</u>") }) { Icon(Icons.Default.FormatUnderlined, "Underline") }
                IconButton(onClick = { content = RichTextHelper.applyLinePrefix(content, "# ") }) { Icon(Icons.Default.Title, "Heading") }
                IconButton(onClick = { content = RichTextHelper.applyLinePrefix(content, "• ") }) { Icon(Icons.AutoMirrored.Filled.FormatListBulleted, "Bullet List") }
                // Builds the opening marker from the swatch's own hex, so the wrapped run carries
                // that colour; contentDescription gives the text-less circle a spoken name.
                RichTextHelper.HIGHLIGHT_COLORS.forEach { highlight ->
                    Box(
                        modifier = Modifier.padding(4.dp).size(22.dp).background(highlight.color, CircleShape)
                            .clickable { content = RichTextHelper.applyWrapFormatting(content, "==${highlight.hex}:", "==") }
                            .semantics { contentDescription = highlight.name }
                    )
                }
            }
            // The editor shows the raw markers; only size and alignment are applied here, while
            // the formatting appears in the preview below.
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                label = { Text("Content") },
                textStyle = TextStyle(fontSize = fontSize.sp, textAlign = RichTextHelper.parseTextAlign(alignment)),
                modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp)
            )
            // The background goes through android.graphics.Color.parseColor, which throws on a
            // string it cannot parse, so colorHex has to hold a colour in a form it accepts.
            if (content.text.isNotBlank()) {
                // What the note card will show.
                Text(
                    RichTextHelper.parseRichText(content.text, baseFontSize = fontSize.sp),
                    textAlign = RichTextHelper.parseTextAlign(alignment),
                    modifier = Modifier.fillMaxWidth().background(Color(android.graphics.Color.parseColor(colorHex))).padding(8.dp)
                )
            }

            SheetSection("Alignment and size")
            ChoiceChips(ALIGNMENTS, alignment, { alignment = it })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Font size ${fontSize}sp", modifier = Modifier.weight(1f))
                // The two buttons keep fontSize within 10 to 28 sp: at 10, A- leaves it at 10; at
                // 27, A+ makes it 28, and a further press does nothing.
                TextButton(onClick = { if (fontSize > 10) fontSize-- }) { Text("A-") }
                TextButton(onClick = { if (fontSize < 28) fontSize++ }) { Text("A+") }
            }

            // Free text here; Save trims it and stores "General" when it ends up empty, so "  " is
            // saved as "General".
            OutlinedTextField(value = categoryTag, onValueChange = { categoryTag = it }, label = { Text("Category tag") }, singleLine = true, modifier = Modifier.fillMaxWidth())

            SheetSection("Colour")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each palette entry destructures into a hex and a name; the entry equal to
                // colorHex gets a 2 dp border in the primary colour, the rest a 1 dp border in the
                // outline colour.
                RichTextHelper.NOTE_COLOR_PALETTES.forEach { (hex, name) ->
                    Box(
                        modifier = Modifier.size(30.dp).background(Color(android.graphics.Color.parseColor(hex)), CircleShape)
                            .border(if (hex == colorHex) 2.dp else 1.dp, if (hex == colorHex) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline, CircleShape)
                            .clickable { colorHex = hex }
                            .semantics { contentDescription = name }
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Reminder", modifier = Modifier.weight(1f))
                // Turning the switch on with no time yet sets one an hour ahead (3,600,000 ms).
                // Turning it off keeps reminderMillis, so the earlier time returns if the switch
                // is turned on again, and that time is saved along with isReminderEnabled = false.
                Switch(checked = reminderOn, onCheckedChange = {
                    reminderOn = it
                    if (it && reminderMillis == null) reminderMillis = System.currentTimeMillis() + 3_600_000L
                })
            }
            if (reminderOn) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(reminderMillis?.let { formatSheetDate(it) } ?: "", modifier = Modifier.weight(1f))
                    // The picker opens at the current reminder, or at now when there is none, and
                    // its result replaces reminderMillis.
                    TextButton(onClick = { pickDateTime(context, reminderMillis ?: System.currentTimeMillis()) { reminderMillis = it } }) { Text("Change") }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Pin note", modifier = Modifier.weight(1f))
                Switch(checked = pinned, onCheckedChange = { pinned = it })
            }

            // One callback sets both values, so a circle change and the assignment reset it brings
            // arrive together.
            CircleMemberPicker(circles, circleMembers, circleId, assigned) { id, members -> circleId = id; assigned = members }

            if (error.isNotEmpty()) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("Cancel") }
                // Only a title that is empty or all whitespace stops the save; content, tag and
                // colour are taken as they are, apart from trimming. The sheet does not call
                // onDismiss itself after onSave. For the completion flag, a done reminder at time
                // T stays done if saved at T, and becomes not done once moved to T plus one hour.
                Button(onClick = {
                    if (title.isBlank()) {
                        error = "Title is required"
                        // Leaves the click handler without calling onSave, so the sheet stays open
                        // showing the message.
                        return@Button
                    }
                    onSave(
                        base.copy(
                            title = title.trim(),
                            content = content.text,
                            categoryTag = categoryTag.trim().ifEmpty { "General" },
                            colorHex = colorHex,
                            isReminderEnabled = reminderOn,
                            reminderDateTimeMillis = reminderMillis,
                            // A reminder moved to another time is a new task, not the one done.
                            isReminderCompleted = base.isReminderCompleted && reminderMillis == base.reminderDateTimeMillis,
                            isPinned = pinned,
                            circleId = circleId,
                            assignedMemberIds = assigned,
                            textAlignment = alignment,
                            fontSizeSp = fontSize,
                            updatedAtMillis = System.currentTimeMillis()
                        )
                    )
                }) { Text("Save") }
            }
        }
    }
}
