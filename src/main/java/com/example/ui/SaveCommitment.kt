package com.example.ui

import com.example.data.model.CommitmentEntity

suspend fun MainViewModel.saveCommitment(commitment: CommitmentEntity) {
    // An id of 0 means the commitment is unsaved. Insert returns the generated id.
    if (commitment.id == 0L) {
        val id = repository.insertCommitment(commitment)
        // The reminder must carry the real id so it can later be cancelled by that id.
        val savedCommitment = commitment.copy(id = id)
        alarmScheduler.scheduleReminder(savedCommitment)
        _userMessage.value = "Added \"${commitment.title}\" successfully"
        closeAddEditSheet()
        triggerAutoSync()
    } else {
        repository.updateCommitment(commitment)
        // Cancel and re-schedule to adjust times
        alarmScheduler.cancelReminder(commitment.id)
        alarmScheduler.scheduleReminder(commitment)
        _userMessage.value = "Updated \"${commitment.title}\""
        closeAddEditSheet()
        triggerAutoSync()
    }
}
