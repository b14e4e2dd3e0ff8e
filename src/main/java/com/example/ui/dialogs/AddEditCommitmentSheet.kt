/*
 * Builds a form in a bottom sheet over a base CommitmentEntity, which is the one passed in or a
 * fresh one due in a day. Each form field is its own piece of state, remembered with base as the
 * key, so opening a different commitment resets every field. Chip rows are fed by the constant
 * option lists here, and leadLabel turns reminder minutes into chip text. Shared sheet helpers
 * draw the section titles, the chips, the date display, the date picker and the circle picker. On
 * Save, every field is converted back and copied onto base in a single onSave call.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CustomCategoryEntity
import com.example.ui.localization.LocalLocaleManager
import java.util.Locale

/**
 * These strings are stored verbatim in recurringType; the form hides the end date and installments
 * only for "NONE".
 */
private val RECURRENCES = listOf("DAILY", "WEEKLY", "BI_WEEKLY", "MONTHLY", "QUARTERLY", "HALF_YEARLY", "YEARLY", "CUSTOM_DAYS", "NONE")
private val CATEGORY_GROUPS = listOf("FINANCIAL", "BUSINESS", "PROJECT", "PERSONAL", "UTILITY", "CUSTOM")
private val PRIORITIES = listOf("HIGH", "MEDIUM", "LOW")
/**
 * Leads in minutes: at due time, 15 min, 1 hour, 1 day, 2 days and 7 days, since 10080 / 1440 = 7.
 */
private val REMINDER_LEADS = listOf(0, 15, 60, 1440, 2880, 10080)

/**
 * Days are tested before hours, so 1440 reads "1 day" rather than "24 hours" and 2880 reads "2
 * days". 90 is not a multiple of 60, so it reads "90 min".
 */
private fun leadLabel(minutes: Int): String = when {
    minutes == 0 -> "At due time"
    minutes % 1440 == 0 -> if (minutes == 1440) "1 day" else "${minutes / 1440} days"
    minutes % 60 == 0 -> if (minutes == 60) "1 hour" else "${minutes / 60} hours"
    else -> "$minutes min"
}

/**
 * Adds or edits a commitment. An entity with id 0 (what openAddCommitment puts in editingCommitment)
 * or none at all is a new one. Save hands onSave a copy of the entity with the edited fields, so id,
 * status, paid state and createdAtMillis stay; a blank title is refused with a message. A new
 * one's currency starts at the country's symbol (LocalLocaleManager); an edited one keeps its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditCommitmentSheet(
    existingCommitment: CommitmentEntity?,
    categories: List<CustomCategoryEntity>,
    circles: List<CircleEntity>,
    circleMembers: List<CircleMemberEntity>,
    onDismiss: () -> Unit,
    onSave: (CommitmentEntity) -> Unit
) {
    val context = LocalContext.current
    // Read on every composition, but it only seeds the currency of a new commitment.
    val countryCurrency = LocalLocaleManager.current.getCurrencySymbol()
    // 86_400_000 ms is 24 hours, so a new commitment is due at this moment tomorrow.
    val base = remember(existingCommitment) {
        existingCommitment ?: CommitmentEntity(title = "", dueDateTimeMillis = System.currentTimeMillis() + 86_400_000L)
    }
    var title by remember(base) { mutableStateOf(base.title) }
    var notes by remember(base) { mutableStateOf(base.purposeNotes) }
    var dueMillis by remember(base) { mutableStateOf(base.dueDateTimeMillis) }
    var amountText by remember(base) { mutableStateOf(base.amount?.let { String.format(Locale.US, "%.2f", it) } ?: "") }
    // Uses the same id check as the sheet title to tell a new commitment from an edit.
    var currency by remember(base) { mutableStateOf(if (base.id == 0L) countryCurrency else base.currency) }
    var recurrence by remember(base) { mutableStateOf(base.recurringType) }
    var customDaysText by remember(base) { mutableStateOf(base.customIntervalDays.toString()) }
    var tillWhen by remember(base) { mutableStateOf(base.tillWhenMillis) }
    var installmentsText by remember(base) { mutableStateOf(base.totalInstallments?.toString() ?: "") }
    var category by remember(base) { mutableStateOf(base.category) }
    var customLabel by remember(base) { mutableStateOf(base.customLabel) }
    var priority by remember(base) { mutableStateOf(base.priority) }
    var reminderLead by remember(base) { mutableStateOf(base.reminderBeforeMinutes) }
    var circleId by remember(base) { mutableStateOf(base.circleId) }
    var assigned by remember(base) { mutableStateOf(base.assignedMemberIds) }
    // Not keyed on base; the message is cleared by the next edit to the title.
    var error by remember { mutableStateOf("") }

    // skipPartiallyExpanded opens the sheet at full height instead of stopping halfway.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                if (base.id == 0L) "New Commitment" else "Edit Commitment",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // Editing the title clears the "Title is required" message at once.
            OutlinedTextField(value = title, onValueChange = { title = it; error = "" }, label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = notes, onValueChange = { notes = it }, label = { Text("Notes / Purpose") }, modifier = Modifier.fillMaxWidth())

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it },
                    label = { Text("Amount") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.weight(2f)
                )
                OutlinedTextField(value = currency, onValueChange = { currency = it }, label = { Text("Currency") }, singleLine = true, modifier = Modifier.weight(1f))
            }

            SheetSection("Due")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(formatSheetDate(dueMillis), modifier = Modifier.weight(1f))
                // The picker starts from the current due time and writes the chosen millis back
                // through the callback.
                TextButton(onClick = { pickDateTime(context, dueMillis) { dueMillis = it } }) { Text("Change") }
            }

            SheetSection("Repeats")
            ChoiceChips(RECURRENCES, recurrence, { recurrence = it })
            // The text is kept while the field is hidden. On save, empty, non-numeric, zero or
            // negative input falls back to base.customIntervalDays.
            if (recurrence == "CUSTOM_DAYS") {
                OutlinedTextField(
                    value = customDaysText,
                    onValueChange = { customDaysText = it },
                    label = { Text("Every how many days") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // Choosing "NONE" hides these fields, and on save it also drops any end date or
            // installment count entered earlier.
            if (recurrence != "NONE") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Till when: " + (tillWhen?.let { formatSheetDate(it, withTime = false) } ?: "No end"), modifier = Modifier.weight(1f))
                    // With no end date set, the date-only picker starts from the due date.
                    TextButton(onClick = { pickDateTime(context, tillWhen ?: dueMillis, withTime = false) { tillWhen = it } }) { Text("Set") }
                    if (tillWhen != null) TextButton(onClick = { tillWhen = null }) { Text("Clear") }
                }
                OutlinedTextField(
                    value = installmentsText,
                    onValueChange = { installmentsText = it },
                    label = { Text("Installments (optional)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
            }

            SheetSection("Category")
            ChoiceChips(CATEGORY_GROUPS, category, { category = it })
            // The labels of the chosen group first; a group without its own labels offers them all.
            val labels = categories.filter { it.groupType == category }.ifEmpty { categories }.map { it.name }
            // The current label is appended and de-duplicated, so it stays selectable even when it
            // is not among the listed names. With no categories at all, no label chips appear and
            // customLabel is saved unchanged.
            if (labels.isNotEmpty()) {
                ChoiceChips((labels + customLabel).distinct(), customLabel, { customLabel = it }, label = { it })
            }

            SheetSection("Priority")
            ChoiceChips(PRIORITIES, priority, { priority = it })

            SheetSection("Remind me before")
            // The stored lead is added to the standard ones, so an unusual value such as 30 shows
            // as a "30 min" chip. Values make a round trip through strings because the chips work
            // on text.
            ChoiceChips((REMINDER_LEADS + reminderLead).distinct().map { it.toString() }, reminderLead.toString(), { reminderLead = it.toInt() }, label = { leadLabel(it.toInt()) })

            // The picker reports the circle and its members together, so both states change in one
            // callback.
            CircleMemberPicker(circles, circleMembers, circleId, assigned) { id, members -> circleId = id; assigned = members }

            if (error.isNotEmpty()) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("Cancel") }
                // An empty or unparseable amount is saved as null, and a blank currency keeps the
                // base one. This click never calls onDismiss, so closing the sheet after a save is
                // left to onSave's caller.
                Button(onClick = {
                    if (title.isBlank()) {
                        error = "Title is required"
                        // The early return leaves the onClick lambda before onSave, so nothing is
                        // saved while the title is blank.
                        return@Button
                    }
                    onSave(
                        base.copy(
                            title = title.trim(),
                            purposeNotes = notes.trim(),
                            dueDateTimeMillis = dueMillis,
                            tillWhenMillis = if (recurrence == "NONE") null else tillWhen,
                            totalInstallments = if (recurrence == "NONE") null else installmentsText.trim().toIntOrNull(),
                            amount = amountText.trim().toDoubleOrNull(),
                            currency = currency.trim().ifEmpty { base.currency },
                            recurringType = recurrence,
                            customIntervalDays = customDaysText.trim().toIntOrNull()?.takeIf { it > 0 } ?: base.customIntervalDays,
                            category = category,
                            customLabel = customLabel,
                            priority = priority,
                            reminderBeforeMinutes = reminderLead,
                            circleId = circleId,
                            assignedMemberIds = assigned,
                            updatedAtMillis = System.currentTimeMillis()
                        )
                    )
                }) { Text("Save") }
            }
        }
    }
}
