package com.example

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.offline.OfflineAssignmentItem
import com.example.offline.OfflinePeerManager
import com.example.ui.MainViewModel
import com.example.ui.dialogs.AddEditCommitmentSheet
import com.example.ui.dialogs.AddEditNoteSheet
import com.example.ui.dialogs.ConnectAccountSheet
import com.example.ui.dialogs.IncomingAssignmentDialog
import com.example.ui.dialogs.MandatoryLoginOverlay
import com.example.ui.dialogs.OfflineAssignSheet
import com.example.ui.dialogs.OfflinePeerRadarDialog
import com.example.ui.dialogs.PaymentHistorySheet
import com.example.ui.dialogs.SnippetEditorSheet
import com.example.ui.dialogs.UniversalSearchSheet
import com.example.ui.dialogs.UserProfileDialog
import com.example.ui.localization.LocalLocaleManager
import com.example.ui.navigation.BottomMenuShortcutsManager
import com.example.ui.screens.GlobalVerificationScreen
import com.example.ui.screens.LocalSimVerificationScreen
import com.example.ui.screens.OnboardingPagerScreen
import com.example.ui.screens.ProfileSetupScreen
import com.example.ui.theme.ThemeManager
import kotlinx.coroutines.launch

/**
 * Root composable. It shows exactly one of three states, in this order of priority: the onboarding
 * wizard until the profile setup is completed, then the lock overlay while app lock is on and this
 * session is not unlocked, then the main UI. A value of -1L in any initial id parameter means
 * there is no deep-link target.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DueTrackApp(
    initialCommitmentId: Long = -1L,
    initialNoteId: Long = -1L,
    initialCircleId: Long = -1L,
    initialCircleInviteCode: String? = null,
    viewModel: MainViewModel = viewModel(),
    themeManager: ThemeManager? = null,
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    
    // Request POST_NOTIFICATIONS permission on modern Android versions at app startup
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            // Permission request processed
        }
    )
    
    // With Unit as the key, this runs once each time the composable enters composition. The
    // POST_NOTIFICATIONS runtime permission exists only from API 33 (TIRAMISU). Checking first
    // avoids prompting when it is already granted.
    LaunchedEffect(Unit) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val status = androidx.core.content.ContextCompat.checkSelfPermission(
                context, 
                android.Manifest.permission.POST_NOTIFICATIONS
            )
            if (status != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    val allCommitments by viewModel.allCommitments.collectAsState()
    val allPayments by viewModel.allPayments.collectAsState()
    val allCategories by viewModel.allCategories.collectAsState()
    val allNotes by viewModel.allNotes.collectAsState()
    val allSnippets by viewModel.allSnippets.collectAsState()
    val allCircles by viewModel.allCircles.collectAsState()
    val allCircleMembers by viewModel.allCircleMembers.collectAsState()

    val selectedTab by viewModel.selectedTab.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val selectedCategoryFilter by viewModel.selectedCategoryFilter.collectAsState()
    val selectedStatusFilter by viewModel.selectedStatusFilter.collectAsState()
    val selectedCalendarDateMillis by viewModel.selectedCalendarDateMillis.collectAsState()

    val showAddEditSheet by viewModel.showAddEditSheet.collectAsState()
    val editingCommitment by viewModel.editingCommitment.collectAsState()

    val showAddEditNoteSheet by viewModel.showAddEditNoteSheet.collectAsState()
    val editingNote by viewModel.editingNote.collectAsState()

    val showAddEditSnippetSheet by viewModel.showAddEditSnippetSheet.collectAsState()
    val editingSnippet by viewModel.editingSnippet.collectAsState()

    val historyCommitment by viewModel.historyCommitment.collectAsState()
    val quickPayCommitment by viewModel.quickPayCommitment.collectAsState()
    val userMessage by viewModel.userMessage.collectAsState()

    // Credentials and Onboarding Wizard state
    val profileManager = viewModel.profileManager
    val userProfile = profileManager.userProfile
    val localeManager = LocalLocaleManager.current
    
    // Onboarding Wizard State
    var onboardingStep by remember { mutableStateOf(0) } // 0: Pager, 1: Verification, 2: Profile Setup
    
    var chosenCountry by remember { mutableStateOf(localeManager.getSelectedCountry()) }
    var chosenLanguageCode by remember { mutableStateOf(localeManager.getCurrentLanguageCode()) }
    var verifiedPhoneNumber by remember { mutableStateOf("") }
    var verifiedHardwareBindingToken by remember { mutableStateOf("") }
    // This stays "SIM" until a verification screen replaces it.
    var verifiedSimId by remember { mutableStateOf("SIM") }

    val scope = rememberCoroutineScope()
    val backupManager = viewModel.backupManager
    val lastBackupMessage = backupManager.lastBackupMessage
    val isBackingUp = backupManager.isBackingUp
    // The latest snapshot is read again only when the backup message or the in-progress flag
    // changes, for example after a backup finishes.
    val latestSnapshot = remember(lastBackupMessage, isBackingUp) {
        backupManager.getLatestBackupSnapshot()
    }
    var showConnectAccountSheet by remember { mutableStateOf(false) }

    // Initialize Bottom Navigation Shortcut Manager
    val bottomMenuShortcutsManager = remember { BottomMenuShortcutsManager(context) }

    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    // SAF Launchers and Dialog states
    val restoreFileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
    }

    var showUserProfileDialog by remember { mutableStateOf(false) }
    var showUniversalSearch by remember { mutableStateOf(false) }

    // Initialize Offline Peer Guide infrastructure
    val peerManager = remember { OfflinePeerManager.getInstance(context) }
    var offlineAssignItem by remember { mutableStateOf<OfflineAssignmentItem?>(null) }
    var showRadarDialog by remember { mutableStateOf(false) }
    val incomingRequest by peerManager.incomingRequest.collectAsState()

    // Stop peer registration when the app leaves the composition
    DisposableEffect(peerManager) {
        onDispose {
            peerManager.stopRegistration()
        }
    }

    // ── App Lock Background Detection ────────────────────────────────────
    val isAppLockEnabled = userProfile.isAppLockEnabled
    val lifecycleOwner = LocalLifecycleOwner.current
    
    // The observer is re-registered whenever the lifecycle owner, profile manager or lock setting
    // changes. Removing it in onDispose keeps more than one observer from locking on the same
    // ON_STOP.
    DisposableEffect(lifecycleOwner, profileManager, isAppLockEnabled) {
        val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
                // The app locks only on ON_STOP, when the app is no longer visible. Pausing alone,
                // for example under a dialog, does not lock it.
                if (userProfile.isAppLockEnabled) {
                    profileManager.lockApp()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Toggle FLAG_SECURE on the window while app lock is enabled
    val context2 = LocalContext.current
    // This effect also re-runs when profileManager.isBackgroundLocked changes. onDispose clears
    // FLAG_SECURE before each re-run, so every run starts from a cleared window and sets the flag
    // again only if app lock is enabled. If the context is not an Activity, the window is null and
    // nothing is changed.
    DisposableEffect(isAppLockEnabled, profileManager.isBackgroundLocked) {
        val window = (context2 as? android.app.Activity)?.window
        if (userProfile.isAppLockEnabled) {
            window?.setFlags(
                android.view.WindowManager.LayoutParams.FLAG_SECURE,
                android.view.WindowManager.LayoutParams.FLAG_SECURE
            )
        } else {
            window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        }
        onDispose {
            window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    // Deep Link focus on startup for Commitment ID
    LaunchedEffect(initialCommitmentId, allCommitments) {
        if (initialCommitmentId != -1L) {
            val item = allCommitments.find { it.id == initialCommitmentId }
            if (item != null) {
                viewModel.setTab(1)
                viewModel.openPaymentHistory(item)
            }
        }
    }

    // Deep Link focus on startup for Note ID
    LaunchedEffect(initialNoteId, allNotes) {
        if (initialNoteId != -1L) {
            val item = allNotes.find { it.id == initialNoteId }
            if (item != null) {
                viewModel.setTab(2)
                viewModel.openEditNote(item)
            }
        }
    }

    // Deep Link focus on startup for Circles
    LaunchedEffect(initialCircleId, initialCircleInviteCode, allCircles) {
        if (initialCircleId != -1L) {
            // A circle matches by id or by invite code, and the invite code is compared
            // case-insensitively. The lookup runs only when initialCircleId is not -1L, so an
            // invite code passed with an id of -1L is ignored.
            val circle = allCircles.find { it.id == initialCircleId || (initialCircleInviteCode != null && it.inviteCode.equals(initialCircleInviteCode, ignoreCase = true)) }
            if (circle != null) {
                viewModel.setTab(3)
                viewModel.selectCircle(circle.id)
            }
        }
    }

    // Snackbar Launch
    LaunchedEffect(userMessage) {
        if (userMessage != null) {
            snackbarHostState.showSnackbar(message = userMessage!!)
            viewModel.clearUserMessage()
        }
    }

    // ── Onboarding Intercept ──
    if (!userProfile.isProfileSetupCompleted) {
        when (onboardingStep) {
            0 -> {
                OnboardingPagerScreen(
                    { country, language ->
                        chosenCountry = country
                        chosenLanguageCode = language.code
                        localeManager.setCountry(country)
                        localeManager.setLanguage(language.code)
                        onboardingStep = 1
                    },
                    { _, _, _, _, country, language ->
                        localeManager.setCountry(country)
                        localeManager.setLanguage(language.code)
                    },
                    { _ ->
                    },
                    {
                        // Open the file picker to restore a backup
                        restoreFileLauncher.launch("*/*")
                    },
                    latestSnapshot
                )
            }
            1 -> {
                val cName = chosenCountry.name
                // The screen is chosen by the country's name, compared case-insensitively. India
                // gets local SIM verification, and every other country gets the global screen.
                if (cName.equals("India", ignoreCase = true)) {
                    LocalSimVerificationScreen(
                        onVerified = { result ->
                            verifiedPhoneNumber = result.phoneNumber
                            verifiedHardwareBindingToken = result.hardwareToken
                            verifiedSimId = result.channelType
                            onboardingStep = 2
                        },
                        onBack = {
                            onboardingStep = 0
                        }
                    )
                } else {
                    GlobalVerificationScreen(
                        country = chosenCountry,
                        onVerified = { result ->
                            verifiedPhoneNumber = result.phoneNumber
                            verifiedHardwareBindingToken = "ChannelBound_${result.channelType}"
                            verifiedSimId = result.channelType
                            onboardingStep = 2
                        },
                        onBack = {
                            onboardingStep = 0
                        }
                    )
                }
            }
            // Onboarding ends when userProfile.isProfileSetupCompleted becomes true, not through
            // onProfileSaved.
            2 -> {
                ProfileSetupScreen(
                    profileManager = profileManager,
                    country = chosenCountry,
                    verifiedPhoneNumber = verifiedPhoneNumber,
                    verifiedHardwareBindingToken = verifiedHardwareBindingToken,
                    verifiedSimId = verifiedSimId,
                    onProfileSaved = { 
                        // Onboarding is immediately active
                    }
                )
            }
        }
    } else if (userProfile.isAppLockEnabled && !profileManager.isUnlockedThisSession) {
        // ── App Lock Mandatory Overlay ──────────────────────────────────────
        MandatoryLoginOverlay(
            profileManager = profileManager,
            onUnlocked = {
                // App immediately unlocked
            }
        )
    } else {
        // Each summary is recomputed only when one of its input lists changes, not on every
        // recomposition.
        val dailySummary = remember(allCommitments, allNotes) { viewModel.computeDailySummary(allCommitments, allNotes) }
        val monthlyTrends = remember(allCommitments, allPayments) { viewModel.computeMonthlyTrends(allCommitments, allPayments) }
        val categoryBreakdown = remember(allCommitments) { viewModel.computeCategoryBreakdown(allCommitments) }

        // ── Back Press Handler Interception ────────────────────────────────
        BackHandler(enabled = drawerState.isOpen || selectedTab != 0) {
            // When the handler is disabled (drawer closed and tab 0), back goes to the system.
            // Closing the drawer takes priority over switching tabs. close() suspends, so it runs
            // in a coroutine.
            if (drawerState.isOpen) {
                scope.launch {
                    drawerState.close()
                }
            } else if (selectedTab != 0) {
                viewModel.setTab(0)
            }
        }

        ModalNavigationDrawer(
            drawerState = drawerState,
            gesturesEnabled = true,
            drawerContent = {
            },
            content = {
            }
        )

        // ── Sheet Overlays & Alerts ────────────────────────────────────────
        if (showAddEditSheet) {
            AddEditCommitmentSheet(
                existingCommitment = editingCommitment,
                categories = allCategories,
                circles = allCircles,
                circleMembers = allCircleMembers,
                onDismiss = { viewModel.closeAddEditSheet() },
                onSave = { viewModel.saveCommitment(it) }
            )
        }

        if (showAddEditNoteSheet) {
            AddEditNoteSheet(
                existingNote = editingNote,
                circles = allCircles,
                circleMembers = allCircleMembers,
                onDismiss = { viewModel.closeAddEditNoteSheet() },
                onSave = { viewModel.saveNote(it) }
            )
        }

        if (showAddEditSnippetSheet) {
            SnippetEditorSheet(
                existingSnippet = editingSnippet,
                circles = allCircles,
                onDismiss = { viewModel.closeAddEditSnippetSheet() },
                onSave = { viewModel.saveSnippet(it) }
            )
        }

        // The history sheet and the quick-pay sheet both show only the payments whose commitmentId
        // matches the item. They differ only in which state their dismiss clears.
        historyCommitment?.let { item ->
            val paymentsForItem = allPayments.filter { it.commitmentId == item.id }
            PaymentHistorySheet(
                commitment = item,
                payments = paymentsForItem,
                onDismiss = { viewModel.closePaymentHistory() },
                onAddPayment = { amt, notes, status, ts -> viewModel.addPayment(item, amt, notes, status, ts) }
            )
        }

        quickPayCommitment?.let { item ->
            val paymentsForItem = allPayments.filter { it.commitmentId == item.id }
            PaymentHistorySheet(
                commitment = item,
                payments = paymentsForItem,
                onDismiss = { viewModel.closeQuickPay() },
                onAddPayment = { amt, notes, status, ts -> viewModel.addPayment(item, amt, notes, status, ts) }
            )
        }

        if (showUserProfileDialog) {
            UserProfileDialog(
                profileManager = profileManager,
                backupManager = viewModel.backupManager,
                syncManager = viewModel.syncManager,
                themeManager = themeManager,
                allCategories = allCategories,
                onUpdate = { name, gender, phone -> viewModel.updateProfile(name, gender, phone) },
                onNavigate = { targetPage ->
                    viewModel.setSelectedCalendarDate(targetPage)
                    viewModel.setTab(4)
                },
                onSyncNow = { viewModel.performEncryptedCloudSync() },
                onDismiss = { showUserProfileDialog = false },
                onLock = {
                    showUserProfileDialog = false
                    profileManager.lockApp()
                },
                onLogout = {
                    showUserProfileDialog = false
                    onLogout()
                }
            )
        }

        // Interactive Peer-to-Peer Offline Assignment Sheets/Dialogs
        if (offlineAssignItem != null) {
            // The current value is copied into a local so the callbacks below act on this item
            // even if the state changes.
            val item = offlineAssignItem!!
            OfflineAssignSheet(
                item = item,
                peerManager = peerManager,
                onDismiss = {
                    offlineAssignItem = null
                },
                onAssignSuccess = { receipt ->
                    scope.launch {
                        // showSnackbar suspends, so it is launched in a coroutine. A successful
                        // assignment does not close the sheet by itself.
                        snackbarHostState.showSnackbar(
                            message = "Task successfully assigned to ${receipt.memoryText}",
                            duration = SnackbarDuration.Long
                        )
                    }
                }
            )
        }

        if (incomingRequest != null) {
            // The request is captured, so accepting acts on the request shown in this dialog.
            val req = incomingRequest!!
            IncomingAssignmentDialog(
                request = req,
                onAccept = {
                    scope.launch {
                        // The confirmation snackbar appears only after acceptRequest returns.
                        peerManager.acceptRequest(req)
                        snackbarHostState.showSnackbar(message = "Assignment accepted")
                    }
                },
                onDecline = { peerManager.declineRequest() }
            )
        }

        if (showRadarDialog) {
            OfflinePeerRadarDialog(
                peerManager = peerManager,
                onDismiss = { showRadarDialog = false }
            )
        }

        if (showUniversalSearch) {
            UniversalSearchSheet(
                commitments = allCommitments,
                notes = allNotes,
                onDismiss = { showUniversalSearch = false },
                onSelectCommitment = { item ->
                    showUniversalSearch = false
                    viewModel.setTab(1)
                    viewModel.openEditCommitment(item)
                },
                onSelectNote = { item ->
                    showUniversalSearch = false
                    viewModel.setTab(2)
                    viewModel.openEditNote(item)
                }
            )
        }

        if (showConnectAccountSheet) {
            ConnectAccountSheet(
                profileManager = profileManager,
                onDismiss = { showConnectAccountSheet = false },
                onConnect = {
                    viewModel.performEncryptedCloudSync()
                    showConnectAccountSheet = false
                }
            )
        }
    }
}
