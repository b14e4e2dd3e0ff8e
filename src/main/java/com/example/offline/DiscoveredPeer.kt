/*
 * Describes a nearby peer device with its identity, network endpoint, connection type and signal
 * reading.
 */
package com.example.offline

import java.util.UUID

/**
 * Unless one is given, the id is the first eight characters of a random UUID, the port is
 * OfflinePeerManager.P2P_PORT and lastSeenMillis is the construction time.
 */
data class DiscoveredPeer(
    val id: String = UUID.randomUUID().toString().take(8),
    val username: String,
    val displayName: String,
    val deviceModel: String,
    val avatarColorHex: String = "#2E7D7A",
    val ipAddress: String = "127.0.0.1",
    val port: Int = OfflinePeerManager.P2P_PORT,
    val connectionType: String = "LOCAL_WIFI",
    val rssiSignal: Int = -55,
    val isSimVerified: Boolean = true,
    val lastSeenMillis: Long = System.currentTimeMillis()
)
