package com.example.data.model

/**
 * A shared group (family, roommates, team) whose members, commitments and notes are tracked
 * together; the columns are those of the circles table in AppDatabase_Impl.
 */
data class CircleEntity(
    val id: Long = 0,
    val name: String,
    val description: String = "",
    val iconEmoji: String = "👥",
    val colorHex: String = "#357A5F",
    val circleType: String = "FAMILY",
    val inviteCode: String = "",
    val targetBudget: Double? = null,
    val currencySymbol: String = "$",
    val isDefault: Boolean = false,
    val isArchived: Boolean = false,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis()
)
