package com.example.ui

import com.example.data.model.NoteEntity

suspend fun MainViewModel.saveNote(note: NoteEntity) {
    if (note.id == 0L) {
        val newId = repository.insertNote(note)
        val noteWithId = note.copy(id = newId)
        // The reminder needs the generated id so the update path can cancel it.
        if (noteWithId.isReminderEnabled) {
            alarmScheduler.scheduleNoteReminder(noteWithId)
        }
        _userMessage.value = if (note.isReminderEnabled) "Note saved with reminder" else "Memo note saved"
        closeAddEditNoteSheet()
        triggerAutoSync()
    } else {
        repository.updateNote(note)
        // Cancelled on every update, so turning the reminder off removes the old alarm.
        alarmScheduler.cancelNoteReminder(note.id)
        if (note.isReminderEnabled) {
            alarmScheduler.scheduleNoteReminder(note)
        }
        _userMessage.value = "Updated \"${note.title}\""
        closeAddEditNoteSheet()
        triggerAutoSync()
    }
}
