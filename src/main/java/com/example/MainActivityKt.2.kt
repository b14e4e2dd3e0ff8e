package com.example

import androidx.compose.runtime.MutableState
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.offline.OfflineAssignmentItem
import com.example.security.UserProfile
import com.example.ui.MainViewModel

// Small action handlers for the main screen that forward commitment, note, tab, filter and calendar
// events to the view model.
fun addCommitmentFromMenu(viewModel: MainViewModel) { viewModel.openAddCommitment() }
fun addNoteFromMenu(viewModel: MainViewModel) { viewModel.openAddNote() }
fun editNoteFromList(viewModel: MainViewModel, note: NoteEntity) { viewModel.openEditNote(note) }
fun deleteNoteFromList(viewModel: MainViewModel, note: NoteEntity) { viewModel.deleteNote(note) }
fun toggleNotePinFromList(viewModel: MainViewModel, note: NoteEntity) { viewModel.toggleNotePin(note) }
/**
 * A commitment with an amount opens the quick-pay sheet so the user can enter what was paid.
 * Without an amount it is marked done at once, as a zero payment with fixed "MANUAL" labels. The
 * B, C and D variants repeat this rule and must stay in step.
 */
fun markCommitmentOrQuickPay(viewModel: MainViewModel, commitment: CommitmentEntity) { if (commitment.amount != null) viewModel.openQuickPay(commitment) else viewModel.recordPayment(commitment, 0.0, "Manual Mark", "MANUAL", "Marked as completed") }
fun openPaymentHistoryA(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openPaymentHistory(commitment) }
fun editCommitmentA(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openEditCommitment(commitment) }
fun deleteCommitmentA(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.deleteCommitment(commitment) }
fun selectTab1A(viewModel: MainViewModel) = viewModel.setTab(1)
fun selectTab2A(viewModel: MainViewModel) = viewModel.setTab(2)
fun selectTab3A(viewModel: MainViewModel) = viewModel.setTab(3)
/**
 * Selects the circle before switching, so tab 3 opens already showing that circle.
 */
fun selectCircle(viewModel: MainViewModel, circleId: Long) { viewModel.selectCircle(circleId); viewModel.setTab(3) }
fun selectTab4A(viewModel: MainViewModel) = viewModel.setTab(4)
fun showUniversalSearchSheet(showUniversalSearch: MutableState<Boolean>) = setShowUniversalSearch(showUniversalSearch, true)
fun setSearchQueryFromField(viewModel: MainViewModel, it: String) = viewModel.setSearchQuery(it)
fun setCategoryFilterFromField(viewModel: MainViewModel, it: String) = viewModel.setCategoryFilter(it)
fun setStatusFilterFromField(viewModel: MainViewModel, it: String) = viewModel.setStatusFilter(it)
fun addCommitmentFromFab(viewModel: MainViewModel) = viewModel.openAddCommitment()
fun markCommitmentOrQuickPayB(viewModel: MainViewModel, commitment: CommitmentEntity) { if (commitment.amount != null) viewModel.openQuickPay(commitment) else viewModel.recordPayment(commitment, 0.0, "Manual Mark", "MANUAL", "Marked as completed") }
fun openPaymentHistoryB(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openPaymentHistory(commitment) }
fun editCommitmentB(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openEditCommitment(commitment) }
fun deleteCommitmentB(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.deleteCommitment(commitment) }
/**
 * Arguments are positional and several share a type, so they must follow the constructor's order.
 * Swapping two of them would compile but store fields in the wrong places.
 */
fun assignCommitmentToOffline(offlineAssignItem: MutableState<OfflineAssignmentItem?>, commitment: CommitmentEntity) { setOfflineAssignItem(offlineAssignItem, OfflineAssignmentItem("COMMITMENT", commitment.id, commitment.title, commitment.purposeNotes, commitment.amount, commitment.currency, commitment.dueDateTimeMillis, commitment.recurringType, commitment.category, commitment.customLabel, commitment.priority, commitment.circleId)) }
fun addNoteFromFab(viewModel: MainViewModel) = viewModel.openAddNote()
fun addVoiceNote(viewModel: MainViewModel, spoken: String) {
    // One timestamp feeds both strings so the title date and the line time always agree.
    val now = java.util.Date()
    val dateStr = java.text.SimpleDateFormat("EEE, dd MMM yyyy", java.util.Locale.getDefault()).format(now)
    // Uses a 12-hour clock with an AM/PM marker in the device locale. The content becomes a single
    // bullet line, "• [time] spoken text".
    val timeStr = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault()).format(now)
    viewModel.openAddNote(presetTitle = "Voice Log • $dateStr", presetContent = "• [$timeStr] $spoken", presetCategory = "Journal")
}
fun editNoteB(viewModel: MainViewModel, note: NoteEntity) { viewModel.openEditNote(note) }
fun deleteNoteB(viewModel: MainViewModel, note: NoteEntity) { viewModel.deleteNote(note) }
fun toggleNotePinB(viewModel: MainViewModel, note: NoteEntity) { viewModel.toggleNotePin(note) }
/**
 * Notes carry no payment data, so the commitment-only slots get fixed values: no amount, "$",
 * "NONE" recurrence, "NOTE" category and "MEDIUM" priority. The note's categoryTag takes the
 * custom-label position.
 */
fun assignNoteToOffline(offlineAssignItem: MutableState<OfflineAssignmentItem?>, note: NoteEntity) { setOfflineAssignItem(offlineAssignItem, OfflineAssignmentItem("NOTE", note.id, note.title, note.content, null, "$", note.reminderDateTimeMillis, "NONE", "NOTE", note.categoryTag, "MEDIUM", note.circleId)) }
/**
 * Offline users cannot use tab 3, so they are sent to the connect-account sheet instead.
 */
fun selectTab3OrConnectAccount(userProfile: UserProfile, viewModel: MainViewModel, showConnectAccountSheet: MutableState<Boolean>) { if (userProfile.isOfflineUser) setShowConnectAccountSheet(showConnectAccountSheet, true) else viewModel.setTab(3) }
fun connectAccountFromSheet(showConnectAccountSheet: MutableState<Boolean>) { setShowConnectAccountSheet(showConnectAccountSheet, true) }
/**
 * Selects the circle first so the screen behind the add form matches the prefilled circle.
 * assignedMemberIds is passed through unparsed.
 */
fun addCommitmentForCircle(viewModel: MainViewModel, circleId: Long, assignedMemberIds: String) { viewModel.selectCircle(circleId); viewModel.openAddCommitment(presetCircleId = circleId, presetAssignedMemberIds = assignedMemberIds) }
fun addNoteForCircle(viewModel: MainViewModel, circleId: Long, assignedMemberIds: String) { viewModel.selectCircle(circleId); viewModel.openAddNote(presetCircleId = circleId, presetAssignedMemberIds = assignedMemberIds) }
fun markCommitmentOrQuickPayC(viewModel: MainViewModel, commitment: CommitmentEntity) { if (commitment.amount != null) viewModel.openQuickPay(commitment) else viewModel.recordPayment(commitment, 0.0, "Manual Mark", "MANUAL", "Marked as completed") }
fun openPaymentHistoryC(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openPaymentHistory(commitment) }
fun editCommitmentC(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openEditCommitment(commitment) }
fun deleteCommitmentC(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.deleteCommitment(commitment) }
fun editNoteC(viewModel: MainViewModel, note: NoteEntity) { viewModel.openEditNote(note) }
fun deleteNoteC(viewModel: MainViewModel, note: NoteEntity) { viewModel.deleteNote(note) }
fun toggleNotePinC(viewModel: MainViewModel, note: NoteEntity) { viewModel.toggleNotePin(note) }
fun setSelectedCalendarDateFromPicker(viewModel: MainViewModel, it: Long) = viewModel.setSelectedCalendarDate(it)
/**
 * Only the date is prefilled. Every other field of the new commitment keeps its form default.
 */
fun addCommitmentOnDate(viewModel: MainViewModel, dateMillis: Long) = viewModel.openAddCommitment(presetDateMillis = dateMillis)
fun markCommitmentOrQuickPayD(viewModel: MainViewModel, commitment: CommitmentEntity) { if (commitment.amount != null) viewModel.openQuickPay(commitment) else viewModel.recordPayment(commitment, 0.0, "Manual Mark", "MANUAL", "Marked as completed") }
fun openPaymentHistoryD(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openPaymentHistory(commitment) }
fun editCommitmentD(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openEditCommitment(commitment) }
fun deleteCommitmentD(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.deleteCommitment(commitment) }
fun editNoteD(viewModel: MainViewModel, note: NoteEntity) { viewModel.openEditNote(note) }
fun deleteNoteD(viewModel: MainViewModel, note: NoteEntity) { viewModel.deleteNote(note) }
fun toggleNotePinD(viewModel: MainViewModel, note: NoteEntity) { viewModel.toggleNotePin(note) }

// State setters the handlers above use.
fun setShowUniversalSearch(showUniversalSearch: MutableState<Boolean>, show: Boolean) { showUniversalSearch.value = show }
fun setOfflineAssignItem(offlineAssignItem: MutableState<OfflineAssignmentItem?>, item: OfflineAssignmentItem?) { offlineAssignItem.value = item }
fun setShowConnectAccountSheet(showConnectAccountSheet: MutableState<Boolean>, show: Boolean) { showConnectAccountSheet.value = show }
