/*
 * Holds one note with its text, styling, reminder state, pin and archive flags, an optional circle
 * link and assigned members.
 */
package com.example.data.model

/**
 * Both timestamps default to the system clock when an instance is built; copy() carries over the
 * existing values unless new ones are passed.
 */
data class NoteEntity(
    val id: Long = 0,
    val title: String,
    val content: String = "",
    val categoryTag: String = "General",
    val colorHex: String = "#E3F3EB",
    val isReminderEnabled: Boolean = false,
    val reminderDateTimeMillis: Long? = null,
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val circleId: Long? = null,
    val assignedMemberIds: String = "",
    val textAlignment: String = "START",
    val fontSizeSp: Int = 14,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis(),
    // Marks the note's reminder (its task) as done; completed notes get no alarm.
    val isReminderCompleted: Boolean = false
)
