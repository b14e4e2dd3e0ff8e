package com.example

import androidx.compose.material3.SnackbarHostState
import com.example.offline.IncomingAssignmentRequest
import com.example.offline.OfflinePeerManager

private suspend fun acceptAssignment(
    peerManager: OfflinePeerManager,
    req: IncomingAssignmentRequest,
    snackbarHostState: SnackbarHostState
) {
    // Only a successful acceptance is reported; a failure shows no message.
    val res = peerManager.acceptIncomingAssignment(req)
    if (res.isSuccess) {
        snackbarHostState.showSnackbar("Accepted assignment from @${req.packet.senderUsername}!")
    }
}
