/*
 * Renders the note list with pinned notes first, a header with a new-note button, and a one-line
 * field that saves a note from a typed title. Each row is a NoteListItem whose callbacks close
 * over that row's note. Pin, completion and delete go straight to the caller, and edit goes
 * through editNoteFromList with the view model. Offline assignment passes through
 * assignNoteToOffline and the assignItem holder before reaching onTransferToCircle. The ordered
 * list is rebuilt from the given notes on every recomposition.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.assignNoteToOffline
import com.example.data.model.NoteEntity
import com.example.editNoteFromList
import com.example.offline.OfflineAssignmentItem
import com.example.ui.MainViewModel
import com.example.ui.components.NoteCard
import com.example.ui.localization.LocalLocaleManager

/**
 * Tab 2: the notes, pinned ones first, with a one-line entry that saves a note from its title alone.
 * Edit opens DueTrackApp's note sheet through the view model.
 */
@Composable
fun NotesScreen(
    notes: List<NoteEntity>,
    onAddNote: () -> Unit,
    onAddTitleNote: (String) -> Unit,
    onTogglePin: (NoteEntity) -> Unit,
    onToggleCompletion: (NoteEntity) -> Unit,
    onDeleteNote: (NoteEntity) -> Unit,
    onTransferToCircle: (OfflineAssignmentItem) -> Unit,
    viewModel: MainViewModel = viewModel()
) {
    // Written by assignNoteToOffline and read right after it. It survives recompositions but not
    // configuration changes, unlike the quick title.
    val assignItem = remember { mutableStateOf<OfflineAssignmentItem?>(null) }
    // rememberSaveable keeps a half-typed title through rotation and saved-state restoration.
    var title by rememberSaveable { mutableStateOf("") }
    // sortedByDescending is stable, so the given order holds within the pinned and unpinned groups.
    val ordered = notes.sortedByDescending { it.isPinned }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = LocalLocaleManager.current.string("notes"),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            FilledTonalButton(onClick = onAddNote) {
                Icon(Icons.Default.Add, contentDescription = null)
                Text("New note")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Quick note title") },
                singleLine = true
            )
            // Sends the title untrimmed, then clears the field. The button is enabled only while
            // the title has a non-space character, so "  " cannot be saved but " milk " is saved
            // with its spaces.
            IconButton(
                onClick = { onAddTitleNote(title); title = "" },
                enabled = title.isNotBlank()
            ) { Icon(Icons.Default.Check, contentDescription = "Save title note") }
        }
        // The 96dp bottom padding lets the last card scroll clear of the list's bottom edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 8.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keys come from each note's id, so a row's composition follows its note when pinning
            // moves it between groups. LazyColumn requires these keys to be unique within the
            // list.
            items(
                count = ordered.size,
                key = ItemKeyLambda({ (it as NoteEntity).id }, ordered),
                contentType = ItemContentTypeLambda(DefaultContentType, ordered)
            ) { index ->
                val note = ordered[index]
                // The offline-assign handler runs the helper first and forwards assignItem only if
                // it holds a value afterwards. If the holder is null after the helper, the click
                // sends nothing.
                NoteListItem(
                    note = note,
                    onTogglePin = { onTogglePin(note) },
                    onToggleCompletion = { onToggleCompletion(note) },
                    onEditClick = { editNoteFromList(viewModel, note) },
                    onDeleteClick = { onDeleteNote(note) },
                    onAssignOfflineClick = {
                        assignNoteToOffline(assignItem, note)
                        assignItem.value?.let(onTransferToCircle)
                    }
                )
            }
        }
    }
}

/** A NoteCard (its body drawn through RichTextHelper) with the pin and done controls the card does not carry. */
@Composable
internal fun NoteListItem(
    note: NoteEntity,
    onTogglePin: () -> Unit,
    onToggleCompletion: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onAssignOfflineClick: () -> Unit
) {
    // The chips sit in their own row below the card, so tapping them does not trigger the card's
    // own actions.
    Column {
        NoteCard(
            note = note,
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
            onAssignOfflineClick = onAssignOfflineClick
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(
                selected = note.isPinned,
                onClick = onTogglePin,
                label = { Text(if (note.isPinned) "Pinned" else "Pin") },
                leadingIcon = { Icon(Icons.Default.PushPin, contentDescription = null) }
            )
            // The check icon is passed only when the note is done. Otherwise leadingIcon is null
            // and the chip has no icon slot.
            FilterChip(
                selected = note.isReminderCompleted,
                onClick = onToggleCompletion,
                label = { Text(if (note.isReminderCompleted) "Done" else "Mark done") },
                leadingIcon = if (note.isReminderCompleted) { { Icon(Icons.Default.Check, contentDescription = null) } } else null
            )
        }
    }
}
