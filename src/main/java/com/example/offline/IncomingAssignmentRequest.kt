/*
 * Bundles an incoming OfflineAssignmentPacket with its OfflineAssignmentItem and the
 * DiscoveredPeer that sent it.
 */
package com.example.offline

data class IncomingAssignmentRequest(
    val packet: OfflineAssignmentPacket,
    val decryptedItem: OfflineAssignmentItem,
    val fromPeer: DiscoveredPeer
)
