package com.example.offline

import java.util.UUID

/**
 * Transport wrapper around an encrypted item payload.
 */
data class OfflineAssignmentPacket(
    val transactionId: String = UUID.randomUUID().toString(),
    val senderUsername: String,
    val senderDisplayName: String,
    val senderDeviceModel: String,
    val recipientUsername: String,
    val encryptedPayload: String,    // AES-GCM encrypted JSON string
    val hmacSignature: String,      // Integrity signature = SHA-256(senderUsername + ":" + recipientUsername + ":" + encryptedPayload + ":" + timestamp + ":" + salt)
    val timestamp: Long = System.currentTimeMillis(),
    val connectionType: String = "LOCAL_WIFI"
)
