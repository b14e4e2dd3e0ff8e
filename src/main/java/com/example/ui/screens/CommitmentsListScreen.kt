package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.assignCommitmentToOffline
import com.example.data.model.CommitmentEntity
import com.example.editCommitmentFromList
import com.example.offline.OfflineAssignmentItem
import com.example.openPaymentHistoryFromList
import com.example.ui.MainViewModel
import com.example.ui.components.CommitmentCard
import java.util.Calendar

private val categoryFilters = listOf("ALL", "FINANCIAL", "BUSINESS", "PROJECT", "PERSONAL", "UTILITY", "CUSTOM")
private val statusFilters = listOf("ALL", "PENDING", "PAID", "OVERDUE")

/**
 * Tab 1: every commitment, narrowed here by the search text (title, purpose or label), the category
 * ("ALL" or a category) and the status ("ALL", "PENDING", "PAID", or "OVERDUE" for a pending one due
 * before today). Edit and history open DueTrackApp's sheets through the view model.
 */
@Composable
fun CommitmentsListScreen(
    commitments: List<CommitmentEntity>,
    searchQuery: String,
    selectedCategoryFilter: String,
    selectedStatusFilter: String,
    onSearchQueryChange: (String) -> Unit,
    onCategoryFilterChange: (String) -> Unit,
    onStatusFilterChange: (String) -> Unit,
    onClearFilters: () -> Unit,
    onTogglePaid: (CommitmentEntity) -> Unit,
    onTogglePin: (CommitmentEntity) -> Unit,
    onDeleteCommitment: (CommitmentEntity) -> Unit,
    onUpdateCommitment: (CommitmentEntity) -> Unit,
    onTransferToCircle: (OfflineAssignmentItem) -> Unit,
    viewModel: MainViewModel = viewModel()
) {
    val assignItem = remember { mutableStateOf<OfflineAssignmentItem?>(null) }
    val startOfToday = startOfDay(System.currentTimeMillis())
    val query = searchQuery.trim()
    val filtered = commitments.filter { c ->
        (query.isEmpty() || listOf(c.title, c.purposeNotes, c.customLabel).any { it.contains(query, ignoreCase = true) }) &&
            (selectedCategoryFilter == "ALL" || c.category == selectedCategoryFilter) &&
            when (selectedStatusFilter) {
                "ALL" -> true
                "OVERDUE" -> c.status == "PENDING" && c.dueDateTimeMillis < startOfToday
                else -> c.status == selectedStatusFilter
            }
    }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            placeholder = { Text("Search dues") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true
        )
        FilterRow(categoryFilters, selectedCategoryFilter, onCategoryFilterChange)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(modifier = Modifier.weight(1f)) { FilterRow(statusFilters, selectedStatusFilter, onStatusFilterChange) }
            if (query.isNotEmpty() || selectedCategoryFilter != "ALL" || selectedStatusFilter != "ALL") {
                TextButton(onClick = onClearFilters) { Text("Clear") }
            }
        }
        Text(
            text = "${filtered.size} of ${commitments.size} dues",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 8.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(
                count = filtered.size,
                key = ItemKeyLambda({ (it as CommitmentEntity).id }, filtered),
                contentType = ItemContentTypeLambda(DefaultContentType, filtered)
            ) { index ->
                val commitment = filtered[index]
                CommitmentListItem(
                    commitment = commitment,
                    onTogglePaid = { onTogglePaid(commitment) },
                    onTogglePin = { onTogglePin(commitment) },
                    onHistoryClick = { openPaymentHistoryFromList(viewModel, commitment) },
                    onEditClick = { editCommitmentFromList(viewModel, commitment) },
                    onDeleteClick = { onDeleteCommitment(commitment) },
                    onAssignOfflineClick = {
                        assignCommitmentToOffline(assignItem, commitment)
                        assignItem.value?.let(onTransferToCircle)
                    }
                )
            }
        }
    }
}

/** One chip per value in a sideways-scrolling row; the chip of the current value is selected. */
@Composable
private fun FilterRow(values: List<String>, selected: String, onSelect: (String) -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        values.forEach { value ->
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(value.lowercase().replaceFirstChar { it.uppercase() }) }
            )
        }
    }
}

/**
 * A CommitmentCard with the paid and pin controls the card does not carry. A commitment has no pin
 * of its own: MainViewModel.toggleCommitmentPinStatus pins it as HIGH priority.
 */
@Composable
internal fun CommitmentListItem(
    commitment: CommitmentEntity,
    onTogglePaid: () -> Unit,
    onTogglePin: () -> Unit,
    onHistoryClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onAssignOfflineClick: () -> Unit
) {
    val pinned = commitment.priority == "HIGH"
    Column {
        CommitmentCard(
            commitment = commitment,
            onHistoryClick = onHistoryClick,
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
            onAssignOfflineClick = onAssignOfflineClick
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(selected = commitment.status == "PAID", onClick = onTogglePaid, label = { Text(if (commitment.status == "PAID") "Undo paid" else "Mark paid") })
            FilterChip(
                selected = pinned,
                onClick = onTogglePin,
                label = { Text(if (pinned) "Pinned" else "Pin") },
                leadingIcon = { Icon(Icons.Default.PushPin, contentDescription = null) }
            )
        }
    }
}

/** Local midnight of the day holding millis. */
internal fun startOfDay(millis: Long): Long = Calendar.getInstance().apply {
    timeInMillis = millis
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis
