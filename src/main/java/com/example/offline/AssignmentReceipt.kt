/*
 * Immutable record of one item assignment from a sender to a recipient, holding its status, item
 * details and verification digest.
 */
package com.example.offline

/**
 * The timestamp defaults to the epoch milliseconds at construction, so a copy keeps the original
 * time unless one is passed.
 */
data class AssignmentReceipt(
    val transactionId: String,
    val status: String,
    val senderUsername: String,
    val recipientUsername: String,
    val recipientDisplayName: String,
    val itemTitle: String,
    val itemType: String,
    val timestamp: Long = System.currentTimeMillis(),
    val verificationDigest: String,
    val connectionMethod: String = "Local Wi-Fi / Bluetooth (AES-256-GCM)"
)
