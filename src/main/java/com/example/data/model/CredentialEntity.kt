/*
 * Holds one credential record as plain values; the class neither encrypts nor decrypts the three
 * encrypted fields.
 */
package com.example.data.model

/**
 * Only title is required, and both timestamps default to construction time.
 */
data class CredentialEntity(
    val id: Long = 0,
    val title: String,
    val serviceUrl: String = "",
    val category: String = "GENERAL",
    val encryptedUsername: String = "",
    val encryptedPassword: String = "",
    val encryptedNotes: String = "",
    val isFavorite: Boolean = false,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis()
)
