package com.example.data.model

/**
 * One member of a circle; the columns are those of the circle_members table in AppDatabase_Impl.
 */
data class CircleMemberEntity(
    val id: Long = 0,
    val circleId: Long,
    val name: String,
    val username: String = "",
    val emailOrPhone: String = "",
    val role: String = "MEMBER",
    val avatarColorHex: String = "#357A5F",
    val isCurrentUser: Boolean = false,
    val joinedAtMillis: Long = System.currentTimeMillis()
)
