package com.example.ui

import com.example.data.model.SnippetEntity

// Inserts a new snippet or updates an existing one, then closes the sheet and triggers auto-sync.
suspend fun MainViewModel.saveSnippetAndNotify(snippet: SnippetEntity) {
    // An id of 0L marks a snippet not yet stored, so it is inserted rather than updated.
    if (snippet.id == 0L) {
        repository.insertSnippet(snippet)
        _userMessage.value = "Snippet \"${snippet.title}\" created"
    } else {
        repository.updateSnippet(snippet)
        _userMessage.value = "Snippet \"${snippet.title}\" updated"
    }
    closeAddEditSnippetSheet()
    triggerAutoSync()
}
