/*
 * Shows the caller's snippets as cards, filtered by a circle chosen from a chip row, and routes
 * each card action out through the callbacks passed in; only Edit goes to the view model directly.
 * Two pieces of remembered state drive the screen: circleFilter picks which snippets pass the
 * filter, and scheduling names the snippet whose send-later dialogs are open. Picking a date and
 * then a time calls onExecuteSnippetAt with local epoch millis and clears scheduling; cancelling
 * at either step also clears it. Offline assignment first converts the snippet with
 * snippetAssignmentItem.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.model.CircleEntity
import com.example.data.model.SnippetEntity
import com.example.offline.OfflineAssignmentItem
import com.example.ui.MainViewModel
import java.util.Calendar
import java.util.TimeZone

/**
 * Saved text snippets, pinned first: copy, send, send later, edit (the view model's snippet
 * sheet), delete and assign offline. The chips above filter by circle.
 */
@Composable
fun SnippetsScreen(
    snippets: List<SnippetEntity>,
    circles: List<CircleEntity>,
    onAddSnippet: () -> Unit,
    onUpdateSnippet: (SnippetEntity) -> Unit,
    onDeleteSnippet: (SnippetEntity) -> Unit,
    onCopySnippet: (SnippetEntity) -> Unit,
    onExecuteSnippet: (SnippetEntity) -> Unit,
    onExecuteSnippetAt: (SnippetEntity, Long) -> Unit,
    onTransferToCircle: (OfflineAssignmentItem) -> Unit,
    viewModel: MainViewModel = viewModel()
) {
    // null shows every snippet, 0 the personal ones (no circle), any other id that circle's.
    var circleFilter by remember { mutableStateOf<Long?>(null) }
    // When this is non-null, the date and time dialogs at the bottom are open for that snippet.
    // Both picking and dismissing set it back to null, so at most one snippet is being scheduled
    // at a time.
    var scheduling by remember { mutableStateOf<SnippetEntity?>(null) }
    // The filter is recomputed from the caller's list on every recomposition. A null circleId
    // counts as 0, which is what the Personal chip matches. For example, a snippet with circleId
    // null is shown when the filter is 0 and hidden when it is 5.
    val shown = snippets.filter { circleFilter == null || (it.circleId ?: 0L) == circleFilter }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // Modifier.weight(1f) lets the title take up the spare width, which pushes the New snippet
        // button to the row's end.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 8.dp)) {
            Text("Snippets", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Button(onClick = onAddSnippet) {
                Icon(Icons.Filled.Add, contentDescription = null)
                Text("New snippet")
            }
        }
        // The All and Personal chips come first, then one chip per circle. A chip shows as
        // selected when its value equals circleFilter, and tapping it sets that value.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            item { FilterChip(selected = circleFilter == null, onClick = { circleFilter = null }, label = { Text("All") }) }
            item { FilterChip(selected = circleFilter == 0L, onClick = { circleFilter = 0L }, label = { Text("Personal") }) }
            // Keying by circle id keeps each chip's identity when the circles list changes order
            // or size.
            items(circles, key = { it.id }) { circle ->
                FilterChip(selected = circleFilter == circle.id, onClick = { circleFilter = circle.id }, label = { Text(circle.name) })
            }
        }
        // This checks the filtered list, so the message also appears when snippets exist but none
        // belong to the selected circle. The LazyColumn below is still composed, just with no
        // items.
        if (shown.isEmpty()) {
            Text("No snippets yet", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 24.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
            // Keying by snippet id keeps each card tied to its own snippet as the list is
            // re-filtered or reordered by the caller.
            items(shown, key = { it.id }) { snippet ->
                Card(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(android.graphics.Color.parseColor(snippet.colorHex))),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        // The text colours are fixed values rather than theme colours, so they do
                        // not follow the theme while the card background comes from
                        // snippet.colorHex.
                        Text(snippet.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = Color(0xFF1E2421))
                        Text(snippet.content, maxLines = 3, overflow = TextOverflow.Ellipsis, color = Color(0xFF1E2421))
                        // Both a null circleId and an id with no matching circle fall back to
                        // "Personal". For example, circleId 7 with no circle 7 in the list reads
                        // "Personal".
                        val circleName = circles.find { it.id == snippet.circleId }?.name ?: "Personal"
                        Text("${snippet.categoryTag} · $circleName · used ${snippet.usageCount} times", style = MaterialTheme.typography.bodySmall, color = Color(0xFF45504A))
                        Row {
                            // The screen never edits its list itself. It hands a copy with
                            // isPinned flipped to onUpdateSnippet, and the new pin state appears
                            // only once the caller passes an updated list back in.
                            IconButton(onClick = { onUpdateSnippet(snippet.copy(isPinned = !snippet.isPinned)) }) {
                                Icon(if (snippet.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin, contentDescription = if (snippet.isPinned) "Unpin" else "Pin")
                            }
                            IconButton(onClick = { onCopySnippet(snippet) }) { Icon(Icons.Filled.ContentCopy, contentDescription = "Copy snippet") }
                            IconButton(onClick = { onExecuteSnippet(snippet) }) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send snippet") }
                            // Setting scheduling opens DateTimePickerDialogs through the block at
                            // the end of this function; nothing is sent until a time is confirmed.
                            IconButton(onClick = { scheduling = snippet }) { Icon(Icons.Filled.Schedule, contentDescription = "Send later") }
                            // The snippet is converted to an OfflineAssignmentItem before it is
                            // passed on, so the callback never receives the SnippetEntity itself.
                            IconButton(onClick = { onTransferToCircle(snippetAssignmentItem(snippet)) }) { Icon(Icons.Filled.Share, contentDescription = "Assign offline") }
                            // Unlike the other actions, Edit calls the view model directly instead
                            // of a callback parameter.
                            IconButton(onClick = { viewModel.openEditSnippet(snippet) }) { Icon(Icons.Filled.Edit, contentDescription = "Edit snippet") }
                            IconButton(onClick = { onDeleteSnippet(snippet) }) { Icon(Icons.Filled.Delete, contentDescription = "Delete snippet") }
                        }
                    }
                }
            }
        }
    }

    // The dialogs are composed outside the Column, so they show over the list. onPicked sends the
    // snippet first and only then clears scheduling, which closes the dialogs.
    scheduling?.let { snippet ->
        DateTimePickerDialogs(onPicked = { millis -> onExecuteSnippetAt(snippet, millis); scheduling = null }, onDismiss = { scheduling = null })
    }
}

/** The offline hand-over form of a snippet; the receiving side turns "SNIPPET" back into a snippet. */
private fun snippetAssignmentItem(snippet: SnippetEntity) =
    OfflineAssignmentItem("SNIPPET", snippet.id, snippet.title, snippet.content, null, "$", null, "NONE", snippet.categoryTag, snippet.categoryTag, "MEDIUM", snippet.circleId)

/** A date picker, then a time picker; onPicked gets that local date and time in epoch millis. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateTimePickerDialogs(onPicked: (Long) -> Unit, onDismiss: () -> Unit) {
    // Null means the date step is showing. Next stores the picker's selection here; if nothing is
    // selected, selectedDateMillis is null and the dialog stays on the date step.
    var pickedDateUtc by remember { mutableStateOf<Long?>(null) }
    // The date picker opens with today selected.
    val dateState = rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())
    // The time picker's initial hour and minute are left to the library default.
    val timeState = rememberTimePickerState()
    // The value is copied into a local val because Kotlin cannot smart-cast a delegated var. This
    // lets dateUtc be used as a non-null Long in the else branch.
    val dateUtc = pickedDateUtc
    if (dateUtc == null) {
        // The date and time steps are separate dialogs, so only one of them is on screen at a
        // time.
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = { pickedDateUtc = dateState.selectedDateMillis }) { Text("Next") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
        ) { DatePicker(state = dateState) }
    } else {
        // Worked example: in a zone at UTC−5, UTC midnight of 5 March is 19:00 on 4 March locally.
        // Reading the day in the local zone would therefore schedule for the 4th, while reading it
        // in UTC gives the 5th. The chosen hour and minute are then applied on 5 March in local
        // time, with seconds and milliseconds set to zero. Cancel, or dismissing either dialog,
        // calls onDismiss instead of onPicked.
        AlertDialog(
            onDismissRequest = onDismiss,
            text = { TimePicker(state = timeState) },
            confirmButton = {
                TextButton(onClick = {
                    // The date picker gives UTC midnight of the chosen day: read the day in UTC,
                    // then set it with the chosen time in the local zone.
                    val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = dateUtc }
                    val at = Calendar.getInstance().apply {
                        set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), timeState.hour, timeState.minute, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    onPicked(at.timeInMillis)
                }) { Text("Schedule") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
        )
    }
}
