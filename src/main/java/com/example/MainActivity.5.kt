package com.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.calculator.CalculatorScreen
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.security.UserProfile
import com.example.security.UserProfileManager
import com.example.ui.DailySummary
import com.example.ui.MainViewModel
import com.example.ui.components.QuickCommandEntryBox
import com.example.ui.screens.CalendarScreen
import com.example.ui.screens.CirclesScreen
import com.example.ui.screens.CommitmentsListScreen
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.NotesScreen
import com.example.ui.screens.PasswordVaultScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.SnippetsScreen
import com.example.ui.theme.ThemeManager

// Body of the main app content: the screen chosen by the selected tab, and the
// quick command bar shown over the first four tabs.
@Composable
private fun dueTrackAppContent(
    selectedTabState: State<Int>,
    innerPadding: PaddingValues,
    commitmentsState: State<List<CommitmentEntity>>,
    allPaymentsState: State<List<com.example.data.model.PaymentHistoryEntity>>,
    notesState: State<List<NoteEntity>>,
    circlesState: State<List<com.example.data.model.CircleEntity>>,
    allCircleMembersState: State<List<com.example.data.model.CircleMemberEntity>>,
    allSnippetsState: State<List<com.example.data.model.SnippetEntity>>,
    allCustomCategoriesState: State<List<com.example.data.model.CustomCategoryEntity>>,
    dailySummary: DailySummary,
    monthlyTrends: List<com.example.ui.MonthSpendTrend>,
    categoryBreakdown: List<com.example.ui.CategorySpendBreakdown>,
    showUniversalSearchState: MutableState<Boolean>,
    showConnectAccountSheetState: MutableState<Boolean>,
    viewModel: MainViewModel,
    userProfile: UserProfile,
    profileManager: UserProfileManager,
    searchQueryState: State<String>,
    selectedCatFilterState: State<String>,
    selectedStatusFilterState: State<String>,
    offlineAssignItemState: MutableState<Any?>,
    selectedCalendarDateState: State<Long>,
    themeManager: ThemeManager,
    isImeVisible: Boolean,
    onLogout: () -> Unit,
    showUserProfileDialogState: MutableState<Boolean>
) {
    // Padding comes before consumeWindowInsets so the screens below see these insets as already
    // used and don't pad for the system bars again; swapping the two would let a child inset-aware
    // modifier add the same space twice.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding).consumeWindowInsets(innerPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // Tab indices 0 to 8 each map to one screen; any other value draws no screen, though the
        // quick command bar still follows its own range check below.
        when (selectedTabState.value) {
            0 -> {
                // The State holders are passed in unread and read here, inside the branch, so only
                // the lists the shown tab uses are read during this composition.
                val commitments by commitmentsState
                val notes by notesState
                val circles by circlesState
                val circleMembers by allCircleMembersState

                // The onOpen callbacks write 1 to 4 to selectedTab, which must stay in step with
                // the branch numbers in this when.
                DashboardScreen(
                    commitments = commitments,
                    notes = notes,
                    circles = circles,
                    circleMembers = circleMembers,
                    summary = dailySummary,
                    monthlyTrends = monthlyTrends,
                    categoryBreakdown = categoryBreakdown,
                    profileManager = profileManager,
                    onAddCommitment = remember(viewModel) { { viewModel.openAddCommitment() } },
                    onAddNote = remember(viewModel) { { viewModel.openAddNote() } },
                    onToggleNotePin = remember(viewModel) { { viewModel.toggleNotePin(it) } },
                    onToggleNoteCompletion = remember(viewModel) { { viewModel.toggleNoteCompletion(it) } },
                    onDeleteNote = remember(viewModel) { { viewModel.deleteNote(it) } },
                    onTogglePaid = remember(viewModel) { { viewModel.toggleCommitmentPaidStatus(it) } },
                    onTogglePin = remember(viewModel) { { viewModel.toggleCommitmentPinStatus(it) } },
                    onDeleteCommitment = remember(viewModel) { { viewModel.deleteCommitment(it) } },
                    onUpdateCommitment = remember(viewModel) { { viewModel.saveCommitment(it) } },
                    onOpenCommitments = remember(viewModel) { { viewModel.setTab(1) } },
                    onOpenNotes = remember(viewModel) { { viewModel.setTab(2) } },
                    onOpenCircles = remember(viewModel) { { viewModel.setTab(3) } },
                    onOpenCalendar = remember(viewModel) { { viewModel.setTab(4) } },
                    onDateSelected = remember(viewModel) { { viewModel.setSelectedCalendarDate(it) } },
                    onConnectOnline = remember(userProfile, viewModel) {
                        {
                            // Offline users are asked to connect an account first
                            if (userProfile.isOfflineUser) {
                                // Offline users get the connect sheet instead of a cloud pull.
                                showConnectAccountSheetState.value = true
                            } else {
                                // Only reached when the profile is not offline.
                                viewModel.restoreFromEncryptedCloudSync()
                            }
                        }
                    },
                    onOpenSearch = remember { { showUniversalSearchState.value = true } }
                )
            }
            // onTransferToCircle uses remember with no keys, so the first lambda is kept and
            // always writes to the offlineAssignItemState object captured on first composition.
            1 -> {
                val commitments by commitmentsState
                val searchQuery by searchQueryState
                val selectedCatFilter by selectedCatFilterState
                val selectedStatusFilter by selectedStatusFilterState

                CommitmentsListScreen(
                    commitments = commitments,
                    searchQuery = searchQuery,
                    selectedCategoryFilter = selectedCatFilter,
                    selectedStatusFilter = selectedStatusFilter,
                    onSearchQueryChange = remember(viewModel) { { viewModel.setSearchQuery(it) } },
                    onCategoryFilterChange = remember(viewModel) { { viewModel.setCategoryFilter(it) } },
                    onStatusFilterChange = remember(viewModel) { { viewModel.setStatusFilter(it) } },
                    onClearFilters = remember(viewModel) { { viewModel.clearFilters() } },
                    onTogglePaid = remember(viewModel) { { viewModel.toggleCommitmentPaidStatus(it) } },
                    onTogglePin = remember(viewModel) { { viewModel.toggleCommitmentPinStatus(it) } },
                    onDeleteCommitment = remember(viewModel) { { viewModel.deleteCommitment(it) } },
                    onUpdateCommitment = remember(viewModel) { { viewModel.saveCommitment(it) } },
                    onTransferToCircle = remember { { offlineAssignItemState.value = it } }
                )
            }
            2 -> {
                val notes by notesState
                NotesScreen(
                    notes = notes,
                    onAddNote = remember(viewModel) { { viewModel.openAddNote() } },
                    onAddTitleNote = remember(viewModel) { { title -> viewModel.completePickedTitleNote(title) } },
                    onTogglePin = remember(viewModel) { { viewModel.toggleNotePin(it) } },
                    onToggleCompletion = remember(viewModel) { { viewModel.toggleNoteCompletion(it) } },
                    onDeleteNote = remember(viewModel) { { viewModel.deleteNote(it) } },
                    onTransferToCircle = remember { { offlineAssignItemState.value = it } }
                )
            }
            3 -> {
                val circles by circlesState
                val commitments by commitmentsState
                val notes by notesState
                val circleMembers by allCircleMembersState
                // Read once per composition, so CirclesScreen sees a change in offline status only
                // after this branch recomposes.
                val isOffline = userProfile.isOfflineUser
                CirclesScreen(
                    viewModel = viewModel,
                    circles = circles,
                    commitments = commitments,
                    notes = notes,
                    circleMembers = circleMembers,
                    onAddCircleMember = remember(viewModel) { { circleId, name -> viewModel.addMemberToCircle(circleId, name, name, "", "MEMBER") } },
                    onDeleteCircleMember = remember(viewModel) { { circleId, name -> viewModel.allCircleMembers.value.find { it.circleId == circleId && it.name == name }?.let(viewModel::removeMemberFromCircle) } },
                    onTogglePaid = remember(viewModel) { { viewModel.toggleCommitmentPaidStatus(it) } },
                    onTogglePin = remember(viewModel) { { viewModel.toggleCommitmentPinStatus(it) } },
                    onDeleteCommitment = remember(viewModel) { { viewModel.deleteCommitment(it) } },
                    onUpdateCommitment = remember(viewModel) { { viewModel.saveCommitment(it) } },
                    onToggleNoteCompletion = remember(viewModel) { { viewModel.toggleNoteCompletion(it) } },
                    onUpdateNote = remember(viewModel) { { viewModel.saveNote(it) } },
                    onDeleteNote = remember(viewModel) { { viewModel.deleteNote(it) } },
                    isOffline = isOffline,
                    onConnectCloud = remember { { showConnectAccountSheetState.value = true } }
                )
            }
            4 -> {
                val commitments by commitmentsState
                val notes by notesState
                val selectedCalDate by selectedCalendarDateState

                CalendarScreen(
                    commitments = commitments,
                    notes = notes,
                    selectedDate = selectedCalDate,
                    onDateSelected = remember(viewModel) { { viewModel.setSelectedCalendarDate(it) } },
                    onMonthChanged = remember(viewModel) { { viewModel.setSelectedCalendarDate(it) } },
                    onTogglePaid = remember(viewModel) { { viewModel.toggleCommitmentPaidStatus(it) } },
                    onTogglePin = remember(viewModel) { { viewModel.toggleCommitmentPinStatus(it) } },
                    onDeleteCommitment = remember(viewModel) { { viewModel.deleteCommitment(it) } },
                    onUpdateCommitment = remember(viewModel) { { viewModel.saveCommitment(it) } },
                    onToggleNoteCompletion = remember(viewModel) { { viewModel.toggleNoteCompletion(it) } },
                    onUpdateNote = remember(viewModel) { { viewModel.saveNote(it) } },
                    onDeleteNote = remember(viewModel) { { viewModel.deleteNote(it) } }
                )
            }
            // The OneSignal and metadata callbacks read each State's value when they run, not when
            // they are built, so they send the lists as they are at click time. They are keyed on
            // the State objects, so a new lambda is made only if one of those objects is replaced.
            5 -> {
                val lockState = viewModel.lockManager
                val backupState = viewModel.backupManager
                val customCats by allCustomCategoriesState
                val syncManager = viewModel.syncManager

                SettingsScreen(
                    lockManager = lockState,
                    backupManager = backupState,
                    customCategories = customCats,
                    onAddCustomCategory = remember(viewModel) { { consName, groupType, hex -> viewModel.addCustomCategory(consName, groupType, hex) } },
                    onDeleteCustomCategory = remember(viewModel) { { viewModel.deleteCustomCategory(it) } },
                    onCreateBackup = remember(viewModel) { { viewModel.createLocalAndroidBackup() } },
                    onRestoreBackup = remember(viewModel) { { viewModel.restoreFromSnapshot(it) } },
                    onDeleteBackup = remember(viewModel) { { viewModel.deleteSnapshot(it) } },
                    onSaveOnesignalConfig = remember(viewModel) { { appId -> viewModel.saveOneSignalConfig(appId) } },
                    onRunOnesignalNotifications = remember(viewModel, commitmentsState, allPaymentsState, allCustomCategoriesState, notesState, allSnippetsState) {
                        { viewModel.runOnesignalNotifications(
                            commitmentsState.value,
                            allPaymentsState.value,
                            allCustomCategoriesState.value,
                            notesState.value,
                            allSnippetsState.value
                        ) }
                    },
                    onSyncProfileToMetadata = remember(viewModel, commitmentsState, allPaymentsState, notesState) {
                        { viewModel.syncProfileToMetadata(
                            commitmentsState.value,
                            allPaymentsState.value,
                            notesState.value
                        ) }
                    },
                    onResetProfile = remember(profileManager) { { profileManager.resetProfile() } },
                    onToggleUserProfile = remember { { showUserProfileDialogState.value = true } },
                    themeManager = themeManager,
                    syncManager = syncManager,
                    onPullGlobalCloudData = remember(viewModel) { { viewModel.pullGlobalCloudData() } },
                    onPullCurrentCloudData = remember(viewModel) { { viewModel.restoreFromEncryptedCloudSync() } },
                    onConnectCloud = remember { { showConnectAccountSheetState.value = true } },
                    onSyncNow = remember(viewModel) { { viewModel.performEncryptedCloudSync() } },
                    onLogout = onLogout
                )
            }
            // The vault screen gets the whole view model and one callback for the cloud sync.
            6 -> {
                PasswordVaultScreen(
                    viewModel = viewModel,
                    onSyncToCloud = remember(viewModel) { { viewModel.performEncryptedCloudSync() } }
                )
            }
            // onSaveAmount is keyed only on viewModel; the save target and the calculator flag are
            // both read through viewModel when it runs.
            7 -> {
                CalculatorScreen(
                    viewModel = viewModel,
                    onBack = remember(viewModel) { { viewModel.setTab(0) } },
                    onSaveAmount = remember(viewModel) { { amount, title, category ->
                        val isCommitTab = viewModel.calculatorSaveTab.value
                        // calculatorSaveTab is read at save time: true saves the amount as a
                        // commitment and false saves it as a payment.
                        if (isCommitTab) {
                            viewModel.addCommitment(title, amount, category)
                        } else {
                            viewModel.addPayment(title, amount, category)
                        }
                        // A save always leaves the calculator for the first tab.
                        viewModel.setTab(0)
                    } }
                )
            }
            8 -> {
                val snippets by allSnippetsState
                val circles by circlesState
                SnippetsScreen(
                    snippets = snippets,
                    circles = circles,
                    onAddSnippet = remember(viewModel) { { viewModel.openAddSnippet() } },
                    onUpdateSnippet = remember(viewModel) { { viewModel.saveSnippet(it) } },
                    onDeleteSnippet = remember(viewModel) { { viewModel.deleteSnippet(it) } },
                    onCopySnippet = remember(viewModel) { { viewModel.copySnippetToClipboard(it) } },
                    onExecuteSnippet = remember(viewModel) { { viewModel.executeSnippet(it) } },
                    onExecuteSnippetAt = remember(viewModel) { { snippet, millis -> viewModel.executeSnippetAt(snippet, millis) } },
                    onTransferToCircle = remember { { offlineAssignItemState.value = it } }
                )
            }
        }

        // The quick command bar shows only on the dashboard, commitments, notes and circles tabs.
        // It is placed after the tab content, so the Box draws it on top of the screen.
        if (selectedTabState.value in 0..3) {
            val circles by circlesState
            val circleMembers by allCircleMembersState
            // The bar is anchored to the bottom center and never wider than 680dp. Its bottom gap
            // is 8dp while the keyboard is visible and 4dp otherwise.
            QuickCommandEntryBox(
                onAddCommitment = remember(viewModel) { { viewModel.saveCommitment(it) } },
                onAddNote = remember(viewModel) { { viewModel.saveNote(it) } },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .widthIn(max = 680.dp)
                    .padding(bottom = if (isImeVisible) 8.dp else 4.dp),
                circles = circles,
                circleMembers = circleMembers
            )
        }
    }
}
