package com.example

import androidx.compose.material3.SnackbarHostState
import com.example.offline.AssignmentReceipt

private suspend fun showAssignedSnackbar(snackbarHostState: SnackbarHostState, receipt: AssignmentReceipt) {
    // Suspends until this snackbar is dismissed or times out.
    snackbarHostState.showSnackbar("Assigned ${receipt.itemTitle} to @${receipt.recipientUsername} offline!")
}
