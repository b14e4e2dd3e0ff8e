package com.example.data.repository

import com.example.data.AppDatabase
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import com.example.data.model.SnippetEntity
import kotlinx.coroutines.flow.Flow

/**
 * Wraps the DAOs of one AppDatabase. Each Flow method has a suspend twin ending in List (or
 * Direct) that returns a single snapshot instead of a stream.
 */
class CommitmentRepository(private val db: AppDatabase) {
    /**
     * DAO handles are taken once at construction and reused for every call.
     */
    private val commitmentDao = db.commitmentDao()
    private val paymentDao = db.paymentHistoryDao()
    private val categoryDao = db.customCategoryDao()
    private val noteDao = db.noteDao()
    private val circleDao = db.circleDao()
    private val credentialDao = db.credentialDao()
    private val calculationDao = db.calculationDao()
    private val snippetDao = db.snippetDao()

    // Snippet Operations
    fun getAllSnippets(): Flow<List<SnippetEntity>> = snippetDao.getAllSnippets()
    suspend fun getAllSnippetsList(): List<SnippetEntity> = snippetDao.getAllSnippetsList()
    fun getSnippetsByCategory(category: String): Flow<List<SnippetEntity>> = snippetDao.getSnippetsByCategory(category)
    fun getSnippetsByCircle(circleId: Long): Flow<List<SnippetEntity>> = snippetDao.getSnippetsByCircle(circleId)
    fun searchSnippets(query: String): Flow<List<SnippetEntity>> = snippetDao.searchSnippets(query)
    suspend fun getSnippetById(id: Long): SnippetEntity? = snippetDao.getSnippetById(id)
    suspend fun insertSnippet(snippet: SnippetEntity): Long = snippetDao.insert(snippet)
    suspend fun updateSnippet(snippet: SnippetEntity) = snippetDao.update(snippet)
    suspend fun deleteSnippet(snippet: SnippetEntity) = snippetDao.delete(snippet)
    suspend fun deleteSnippetById(id: Long) = snippetDao.deleteById(id)
    /**
     * Works by id alone, so callers need not load or update the whole snippet to bump its usage.
     */
    suspend fun incrementSnippetUsage(id: Long) = snippetDao.incrementUsage(id)
    suspend fun setSnippetPinned(id: Long, isPinned: Boolean) = snippetDao.setPinned(id, isPinned)

    // Calculation Operations
    fun getAllCalculations(): Flow<List<CalculationEntity>> = calculationDao.getAllCalculations()
    suspend fun getAllCalculationsList(): List<CalculationEntity> = calculationDao.getAllCalculationsList()
    suspend fun getCalculationById(id: Long): CalculationEntity? = calculationDao.getCalculationById(id)
    suspend fun insertCalculation(calculation: CalculationEntity): Long = calculationDao.insert(calculation)
    suspend fun updateCalculation(calculation: CalculationEntity) = calculationDao.update(calculation)
    suspend fun deleteCalculation(calculation: CalculationEntity) = calculationDao.delete(calculation)
    suspend fun deleteCalculationById(id: Long) = calculationDao.deleteById(id)
    /**
     * Clears every calculation, with no id or filter, unlike deleteCalculationById.
     */
    suspend fun clearAllCalculations() = calculationDao.clearAll()

    // Credential Operations
    fun getAllCredentials(): Flow<List<CredentialEntity>> = credentialDao.getAllCredentials()
    suspend fun getAllCredentialsList(): List<CredentialEntity> = credentialDao.getAllCredentialsList()
    suspend fun getCredentialById(id: Long): CredentialEntity? = credentialDao.getCredentialById(id)
    suspend fun insertCredential(credential: CredentialEntity): Long = credentialDao.insert(credential)
    suspend fun updateCredential(credential: CredentialEntity) = credentialDao.update(credential)
    suspend fun deleteCredential(credential: CredentialEntity) = credentialDao.delete(credential)
    /**
     * Removes every credential row at once; no per-circle or per-id scope applies.
     */
    suspend fun deleteAllCredentials() = credentialDao.deleteAll()

    // Circle Operations
    fun getAllCircles(): Flow<List<CircleEntity>> = circleDao.getAllActiveCircles()
    suspend fun getAllCirclesList(): List<CircleEntity> = circleDao.getAllActiveCirclesList()
    /**
     * Streams a nullable circle. Use getCircleByIdDirect for a one-time read inside a coroutine.
     */
    fun getCircleById(id: Long): Flow<CircleEntity?> = circleDao.getCircleById(id)
    suspend fun getCircleByIdDirect(id: Long): CircleEntity? = circleDao.getCircleByIdDirect(id)
    suspend fun insertCircle(circle: CircleEntity): Long = circleDao.insertCircle(circle)
    suspend fun updateCircle(circle: CircleEntity) = circleDao.updateCircle(circle)
    /**
     * The circle row is deleted before its members. Members are matched by circle.id from the
     * argument, so the passed entity must carry the stored id. A new, unsaved entity would match
     * no members.
     */
    suspend fun deleteCircle(circle: CircleEntity) {
        circleDao.deleteCircle(circle)
        // Delete the circle's members
        circleDao.deleteAllMembersForCircle(circle.id)
    }
    /**
     * Same two steps as deleteCircle, keyed only by id, so no entity has to be loaded first.
     */
    suspend fun deleteCircleById(circleId: Long) {
        circleDao.deleteCircleById(circleId)
        circleDao.deleteAllMembersForCircle(circleId)
    }

    // Circle Members Operations
    fun getMembersForCircle(circleId: Long): Flow<List<CircleMemberEntity>> = circleDao.getMembersForCircle(circleId)
    suspend fun getMembersForCircleList(circleId: Long): List<CircleMemberEntity> = circleDao.getMembersForCircleList(circleId)
    fun getAllMembers(): Flow<List<CircleMemberEntity>> = circleDao.getAllMembers()
    suspend fun getAllMembersList(): List<CircleMemberEntity> = circleDao.getAllMembersList()
    suspend fun insertCircleMember(member: CircleMemberEntity): Long = circleDao.insertMember(member)
    suspend fun updateCircleMember(member: CircleMemberEntity) = circleDao.updateMember(member)
    suspend fun deleteCircleMember(member: CircleMemberEntity) = circleDao.deleteMember(member)
    suspend fun deleteCircleMemberById(memberId: Long) = circleDao.deleteMemberById(memberId)

    // Commitments for a Circle
    fun getCommitmentsForCircle(circleId: Long): Flow<List<CommitmentEntity>> = commitmentDao.getCommitmentsByCircle(circleId)
    suspend fun getCommitmentsForCircleList(circleId: Long): List<CommitmentEntity> = commitmentDao.getCommitmentsByCircleList(circleId)

    // Notes for a Circle
    fun getNotesForCircle(circleId: Long): Flow<List<NoteEntity>> = noteDao.getNotesByCircle(circleId)
    suspend fun getNotesForCircleList(circleId: Long): List<NoteEntity> = noteDao.getNotesByCircleList(circleId)

    // Commitments
    fun getAllCommitments(): Flow<List<CommitmentEntity>> = commitmentDao.getAllCommitments()
    suspend fun getAllCommitmentsList(): List<CommitmentEntity> = commitmentDao.getAllCommitmentsList()
    
    /**
     * Separate from getAllCommitments; the DAO's active query decides which rows count.
     */
    fun getActiveCommitments(): Flow<List<CommitmentEntity>> = commitmentDao.getActiveCommitments()

    // Payment History
    fun getAllPayments(): Flow<List<PaymentHistoryEntity>> = paymentDao.getAllPayments()
    suspend fun getAllPaymentsList(): List<PaymentHistoryEntity> = paymentDao.getAllPaymentsList()
    fun getPaymentsForCommitment(commitmentId: Long): Flow<List<PaymentHistoryEntity>> = paymentDao.getPaymentsForCommitment(commitmentId)

    // Categories
    fun getAllCategories(): Flow<List<CustomCategoryEntity>> = categoryDao.getAllCategories()
    suspend fun getAllCategoriesList(): List<CustomCategoryEntity> = categoryDao.getAllCategoriesList()

    // Global Notes
    fun getAllNotes(): Flow<List<NoteEntity>> = noteDao.getAllActiveNotes()
}
