/*
 * Holds one circle member's assigned commitments and notes, with dues totals and item completion
 * figures, bundled for a progress summary screen.
 */
package com.example.ui.screens

import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity

/**
 * Values are stored as given; nothing here derives or cross-checks one field against another.
 */
data class MemberProgressStats(
    val member: CircleMemberEntity,
    val assignedCommitments: List<CommitmentEntity>,
    val assignedNotes: List<NoteEntity>,
    val totalDuesAmount: Double,
    val paidDuesAmount: Double,
    val pendingDuesAmount: Double,
    val totalItemsCount: Int,
    val completedItemsCount: Int,
    val completionPercentage: Float
)
