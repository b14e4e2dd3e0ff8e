package com.example.ui.dialogs

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The date form the cards use: "MMM dd, yyyy 'at' hh:mm a", or the date alone. */
internal fun formatSheetDate(millis: Long, withTime: Boolean = true): String =
    SimpleDateFormat(if (withTime) "MMM dd, yyyy 'at' hh:mm a" else "MMM dd, yyyy", Locale.getDefault()).format(Date(millis))

/** "BI_WEEKLY" reads "Bi weekly", "HIGH" reads "High". */
internal fun prettyLabel(value: String): String =
    value.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.uppercase() }

/**
 * Opens the platform date picker at [millis], then (with [withTime]) the time picker, and hands the
 * picked moment to [onPicked]; seconds are dropped. A date-only pick keeps the time of [millis].
 */
internal fun pickDateTime(context: Context, millis: Long, withTime: Boolean = true, onPicked: (Long) -> Unit) {
    val cal = Calendar.getInstance().apply { timeInMillis = millis }
    DatePickerDialog(context, { _, year, month, day ->
        cal.set(year, month, day)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        if (withTime) {
            TimePickerDialog(context, { _, hour, minute ->
                cal.set(Calendar.HOUR_OF_DAY, hour)
                cal.set(Calendar.MINUTE, minute)
                onPicked(cal.timeInMillis)
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show()
        } else {
            onPicked(cal.timeInMillis)
        }
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
}

/** A small bold caption above a group of fields. */
@Composable
internal fun SheetSection(title: String) {
    Text(title, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
}

/** One filter chip per option; the chip of [selected] is on. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChoiceChips(
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    label: (String) -> String = ::prettyLabel
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}

/**
 * The circle an item belongs to ("Personal" for none) and, inside a circle, the members it is
 * assigned to. Member ids travel comma-joined, as CommitmentEntity / NoteEntity.assignedMemberIds
 * keep them; changing the circle clears the assignment.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CircleMemberPicker(
    circles: List<CircleEntity>,
    circleMembers: List<CircleMemberEntity>,
    circleId: Long?,
    assignedMemberIds: String,
    onChange: (circleId: Long?, assignedMemberIds: String) -> Unit
) {
    SheetSection("Circle")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = circleId == null, onClick = { onChange(null, "") }, label = { Text("Personal") })
        circles.forEach { circle ->
            FilterChip(
                selected = circle.id == circleId,
                onClick = { onChange(circle.id, "") },
                label = { Text("${circle.iconEmoji} ${circle.name}") }
            )
        }
    }
    val members = circleMembers.filter { it.circleId == circleId }
    if (circleId != null && members.isNotEmpty()) {
        SheetSection("Assigned to")
        val chosen = assignedMemberIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            members.forEach { member ->
                val id = member.id.toString()
                FilterChip(
                    selected = id in chosen,
                    onClick = {
                        val next = if (id in chosen) chosen - id else chosen + id
                        onChange(circleId, next.joinToString(","))
                    },
                    label = { Text(member.name) }
                )
            }
        }
    }
}
