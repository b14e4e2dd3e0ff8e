package com.example.ui.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StickyNote2
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity

/**
 * One search box over commitments (title, notes, label) and notes (title, content, tag), matched
 * case-insensitively on the trimmed text. Tapping a result hands it to onSelectCommitment or
 * onSelectNote, which open it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UniversalSearchSheet(
    commitments: List<CommitmentEntity>,
    notes: List<NoteEntity>,
    onDismiss: () -> Unit,
    onSelectCommitment: (CommitmentEntity) -> Unit,
    onSelectNote: (NoteEntity) -> Unit
) {
    var query by remember { mutableStateOf("") }
    val q = query.trim()
    val foundCommitments = if (q.isEmpty()) emptyList() else commitments.filter {
        it.title.contains(q, ignoreCase = true) || it.purposeNotes.contains(q, ignoreCase = true) || it.customLabel.contains(q, ignoreCase = true)
    }
    val foundNotes = if (q.isEmpty()) emptyList() else notes.filter {
        it.title.contains(q, ignoreCase = true) || it.content.contains(q, ignoreCase = true) || it.categoryTag.contains(q, ignoreCase = true)
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text("Search commitments and notes") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            if (q.isNotEmpty() && foundCommitments.isEmpty() && foundNotes.isEmpty()) {
                Text("Nothing matches \"$q\"", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            LazyColumn(modifier = Modifier.heightIn(max = 480.dp)) {
                items(foundCommitments, key = { "c${it.id}" }) { item ->
                    ListItem(
                        headlineContent = { Text(item.title) },
                        supportingContent = { Text("Due " + formatSheetDate(item.dueDateTimeMillis), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        leadingContent = { Icon(Icons.Default.Event, "Commitment") },
                        modifier = Modifier.clickable { onSelectCommitment(item) }
                    )
                }
                items(foundNotes, key = { "n${it.id}" }) { item ->
                    ListItem(
                        headlineContent = { Text(item.title) },
                        supportingContent = { Text(item.content, maxLines = 2, overflow = TextOverflow.Ellipsis) },
                        leadingContent = { Icon(Icons.AutoMirrored.Filled.StickyNote2, "Note") },
                        modifier = Modifier.clickable { onSelectNote(item) }
                    )
                }
            }
        }
    }
}
