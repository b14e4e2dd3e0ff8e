/*
 * Shows a read-only view of the same OfflinePeerManager the assign sheet uses: radio state, local
 * username, discovered peers and past receipts. Peers, status and receipts are flows collected as
 * Compose state, while the Wi-Fi, Bluetooth and username values are plain calls made during
 * composition. Scanning starts when the dialog enters composition and stops when it leaves, and
 * the Scan button starts discovery again without closing the dialog.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.offline.OfflinePeerManager

/**
 * The offline radar: radio state, a scan for nearby peers (started on opening, stopped on closing)
 * and the latest transfer receipts, sent and accepted.
 */
@Composable
fun OfflinePeerRadarDialog(
    peerManager: OfflinePeerManager,
    onDismiss: () -> Unit
) {
    val peers by peerManager.discoveredPeers.collectAsState()
    val statusText by peerManager.statusText.collectAsState()
    val receipts by peerManager.receiptsHistory.collectAsState()

    // Keyed on peerManager, so a different manager stops the old scan before starting a new one.
    DisposableEffect(peerManager) {
        peerManager.startPeerDiscovery()
        onDispose { peerManager.stopPeerDiscovery() }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Offline Peer Radar") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(peerManager.getConnectionModeDescription(), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
                // These are plain calls made during composition, so the line shows their values as
                // of the last recomposition.
                Text(
                    "Wi-Fi ${if (peerManager.isWifiEnabled()) "on" else "off"} · Bluetooth ${if (peerManager.isBluetoothEnabled()) "on" else "off"} · you are @${peerManager.getLocalUsername()}",
                    fontSize = 12.sp
                )
                if (statusText.isNotEmpty()) Text(statusText, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                SheetSection("Nearby peers")
                // The heading stays visible with the empty text under it, so the layout keeps the
                // same sections whether or not peers were found.
                if (peers.isEmpty()) Text("None found", fontSize = 13.sp)
                peers.forEach { peer ->
                    Text("${peer.displayName} (@${peer.username}) · ${peer.deviceModel}", fontSize = 13.sp)
                }
                SheetSection("Recent transfers")
                if (receipts.isEmpty()) Text("No transfers yet", fontSize = 13.sp)
                // Only the first 10 receipts are listed, in the order receiptsHistory provides;
                // older ones are not reachable here.
                receipts.take(10).forEach { receipt ->
                    Column {
                        Text(receipt.itemTitle, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                        Text(
                            "${receipt.status} · @${receipt.senderUsername} → @${receipt.recipientUsername} · ${formatSheetDate(receipt.timestamp)}",
                            fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { peerManager.startPeerDiscovery() }) { Text("Scan") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Close") } }
    )
}
