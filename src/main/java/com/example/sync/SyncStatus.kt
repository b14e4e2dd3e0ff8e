/*
 * Immutable sync snapshot whose defaults describe a sync that never ran.
 */
package com.example.sync

data class SyncStatus(
    val isSyncing: Boolean = false,
    val lastSyncTimestamp: Long = 0L,
    val lastSyncMessage: String = "No sync performed yet",
    val isSuccess: Boolean = false
)
