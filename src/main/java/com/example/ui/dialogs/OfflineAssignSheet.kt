/*
 * Drives the offline hand-over of one item to one peer. The peer list, status line and transfer
 * state are flows on OfflinePeerManager collected as Compose state, while sending, progress,
 * receipt and error stay local to the sheet. Discovery is tied to the sheet's time on screen by a
 * DisposableEffect. Tapping Send launches sendAssignment in the composition's scope, streams its
 * progress text into the sheet and settles on either a receipt or an error, after which the Send
 * buttons are enabled again.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.offline.AssignmentReceipt
import com.example.offline.OfflineAssignmentItem
import com.example.offline.OfflinePeerManager
import com.example.ui.theme.StatusPaid
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Hands one commitment or note to a nearby peer without the internet. Opening the sheet scans for
 * peers (closing it stops the scan); Send encrypts the item and delivers it to the chosen peer's
 * listener, showing each step, and gives the receipt to onAssignSuccess.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OfflineAssignSheet(
    item: OfflineAssignmentItem,
    peerManager: OfflinePeerManager,
    onDismiss: () -> Unit,
    onAssignSuccess: (AssignmentReceipt) -> Unit
) {
    // Coroutines launched here are cancelled when the sheet leaves composition, which stops a send
    // in progress.
    val scope = rememberCoroutineScope()
    val peers by peerManager.discoveredPeers.collectAsState()
    val statusText by peerManager.statusText.collectAsState()
    val transferState by peerManager.transferState.collectAsState()
    // While true every Send button and Scan Again are disabled and the progress bar shows, so only
    // one transfer runs at a time.
    var sending by remember { mutableStateOf(false) }
    var progress by remember { mutableStateOf("") }
    var receipt by remember { mutableStateOf<AssignmentReceipt?>(null) }
    var error by remember { mutableStateOf("") }

    // Keyed on peerManager: a different manager disposes the old effect, stopping that scan,
    // before the new scan starts.
    DisposableEffect(peerManager) {
        peerManager.startPeerDiscovery()
        onDispose { peerManager.stopPeerDiscovery() }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("Assign Offline", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text("${prettyLabel(item.itemType)}: ${item.title}", fontWeight = FontWeight.SemiBold)
            // listOfNotNull drops a missing amount or due date; with currency "€", amount 12.5 and
            // a due date the line reads "€12.50 · Due …".
            val details = listOfNotNull(
                item.amount?.let { String.format(Locale.getDefault(), "${item.currency}%.2f", it) },
                item.dueDateTimeMillis?.let { "Due " + formatSheetDate(it) }
            )
            if (details.isNotEmpty()) Text(details.joinToString(" · "), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)

            Text(peerManager.getConnectionModeDescription(), fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
            if (statusText.isNotEmpty()) Text(statusText, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)

            SheetSection("Nearby peers")
            if (peers.isEmpty()) {
                Text("No peers yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            peers.forEach { peer ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(peer.displayName, fontWeight = FontWeight.SemiBold)
                        Text("@${peer.username} · ${peer.deviceModel}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Button(
                        enabled = !sending,
                        onClick = {
                            sending = true
                            error = ""
                            receipt = null
                            scope.launch {
                                // The callback keeps only the latest step text, which the status
                                // line under the progress bar shows.
                                peerManager.sendAssignment(peer, item) { progress = it }
                                    .onSuccess { receipt = it; onAssignSuccess(it) }
                                    .onFailure { error = "Could not deliver to @${peer.username}: ${it.localizedMessage ?: it.javaClass.simpleName}" }
                                // Runs after either outcome has been handled, so the buttons are
                                // enabled again only once the result is on screen.
                                sending = false
                            }
                        }
                    ) { Text("Send to ${peer.displayName}") }
                }
                HorizontalDivider()
            }

            if (sending) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                // Combines the transfer state's name, passed through prettyLabel, with the latest
                // progress text.
                Text("${prettyLabel(transferState.name)}: $progress", fontSize = 12.sp)
            }
            receipt?.let {
                Text(
                    "Delivered to ${it.recipientDisplayName} (@${it.recipientUsername}) · receipt ${it.verificationDigest.take(12)}",
                    color = StatusPaid,
                    fontSize = 13.sp
                )
            }
            if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Restarts discovery without stopping the running scan first; the effect still
                // stops it when the sheet closes.
                TextButton(enabled = !sending, onClick = { peerManager.startPeerDiscovery() }) { Text("Scan Again") }
                TextButton(onClick = onDismiss) { Text("Close") }
            }
        }
    }
}
