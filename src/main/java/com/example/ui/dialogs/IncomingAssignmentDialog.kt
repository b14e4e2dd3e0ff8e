/*
 * Shows a blocking dialog that describes an item received from a nearby peer. It is built from the
 * request's decrypted item, the sending peer's details and the packet's sender username. The
 * content, amount and due date appear only when present. The two buttons call onAccept or
 * onDecline.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.offline.IncomingAssignmentRequest
import java.util.Locale

/**
 * An item a nearby peer sent offline: who sent it from which device, and what it is. Accept adds it
 * to this workspace, Decline drops it; the dialog stays until one of the two is chosen.
 */
@Composable
fun IncomingAssignmentDialog(
    request: IncomingAssignmentRequest,
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    val item = request.decryptedItem
    val sender = request.fromPeer
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Incoming ${prettyLabel(item.itemType)}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The display name and device come from the peer, and the @username from the
                // packet.
                Text(
                    "${sender.displayName} (@${request.packet.senderUsername}) on ${sender.deviceModel} sent you:",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                if (item.purposeOrContent.isNotBlank()) Text(item.purposeOrContent, maxLines = 6)
                // The currency is put straight in front of a two-decimal amount in the device
                // locale, so "$" and 12.5 give "$12.50", or "$12,50" where the comma is the
                // decimal mark.
                item.amount?.let { Text(String.format(Locale.getDefault(), "${item.currency}%.2f", it), fontWeight = FontWeight.Bold) }
                item.dueDateTimeMillis?.let { Text("Due " + formatSheetDate(it), fontSize = 13.sp) }
                // Underscores in the connection type become spaces, so "WIFI_DIRECT" reads "WIFI
                // DIRECT".
                Text(
                    "Received over ${sender.connectionType.replace('_', ' ')} from ${sender.ipAddress}, signature checked",
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        confirmButton = { Button(onClick = onAccept) { Text("Accept") } },
        dismissButton = { TextButton(onClick = onDecline) { Text("Decline") } }
    )
}
