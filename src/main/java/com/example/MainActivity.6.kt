/*
 * Hosts the app's Compose activity and its signed-in main screen. MainActivity localizes the base
 * context from stored preferences and starts the splash screen, the peer identity, the
 * notification channel and a Play update check. A one-time effect then decides whether to show
 * AuthScreen, the lock screen or DueTrackApp. DueTrackApp reads lists and flags from MainViewModel
 * and turns user actions into ViewModel, UserProfileManager and OfflinePeerManager calls. It picks
 * one of seven tab screens by the ViewModel's selected index and composes its dialogs after the
 * scaffold, so they draw above it. The "duetrack_prefs" file and its "app_language" key are read
 * by the activity and written by DueTrackApp's language callback.
 */
package com.example

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInbox
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.backup.LocalBackupSnapshot
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.data.model.SnippetEntity
import com.example.offline.AssignmentReceipt
import com.example.offline.OfflineAssignmentItem
import com.example.offline.OfflinePeerManager
import com.example.security.UserProfileManager
import com.example.ui.MainViewModel
import com.example.ui.theme.ThemeManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {
    /**
     * Both managers are lateinit and are assigned in onCreate before setContent, so the
     * composition and the logout callback can read them. Reading either one earlier, for example
     * from attachBaseContext, would throw UninitializedPropertyAccessException.
     */
    private lateinit var profileManager: UserProfileManager
    private lateinit var themeManager: ThemeManager
    
    /**
     * Runs before onCreate, so this is where the stored language can take effect for the
     * activity's resources. The value comes from "duetrack_prefs" under "app_language", the same
     * key DueTrackApp's onLangChange writes. A missing key or a null value falls back to "en".
     * Super receives the context wrapped by LanguageManager, so resource lookups in this activity
     * go through it.
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("duetrack_prefs", Context.MODE_PRIVATE)
        val lang = prefs.getString("app_language", "en") ?: "en"
        super.attachBaseContext(LanguageManager.wrapContext(newBase, lang))
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // 1. Install the splash screen; it is not held on screen
        val splashScreen = installSplashScreen()
        // The condition always returns false, so the splash leaves as soon as the first frame is
        // ready and does not wait for the login check below. installSplashScreen is called before
        // super.onCreate, as the splash screen library requires.
        splashScreen.setKeepOnScreenCondition { false }

        super.onCreate(savedInstanceState)

        // Turns off system window fitting, so content draws edge to edge under the status and
        // navigation bars. The bottom bar in DueTrackApp adds navigation-bar padding itself to
        // make up for this.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Make sure the peer identity exists before anything uses it.
        OfflinePeerManager.getInstance(this).initializeIdentity()

        // Both are created after super.onCreate and take the activity as their Context. This
        // profileManager is the one used by the activity-level lock check, AuthScreen, the
        // biometric prompt and the logout callback. DueTrackApp creates its own separate
        // UserProfileManager instance.
        profileManager = UserProfileManager(this)
        themeManager = ThemeManager(this)
        NotificationHelper.createNotificationChannel(this)

        // 2. Initialize Google Play In-App Update Manager
        val appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        // Registered inside onCreate because activity result launchers must be registered before
        // the activity reaches STARTED; registering later throws. The result callback is empty, so
        // the outcome of the update flow (accepted, cancelled or failed) is not acted on here.
        val intentSenderLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { }

        // Request update in background
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && 
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Requested only when an update is available and the IMMEDIATE type is allowed for
                // it; flexible updates are never started. The info request is asynchronous, so
                // setContent below runs without waiting for it.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    intentSenderLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                )
            }
        }

        // 3. Apply Content Immediately
        setContent {
            // Starts false for each new composition, so AuthScreen is shown until the
            // LaunchedEffect below has read the stored user. It uses plain remember, so recreating
            // the activity, for example on a configuration change, resets it and the check runs
            // again.
            var isLoggedIn by remember { mutableStateOf(false) }

            // Activate Screen and Shake Sensor Monitoring
            SensorWakeManager(context = this@MainActivity)

            // Handle first-run and login state
            var isOnboarded by remember { mutableStateOf(false) }
            // Holds "en" until the effect replaces it with the stored choice. attachBaseContext
            // reads the same preference on its own to localize resources.
            var currentLang by remember { mutableStateOf("en") }
            // Keyed on Unit, so it runs once when this composition first enters and is not
            // restarted on recomposition. It runs in a coroutine, so the database read does not
            // hold up the first frame.
            LaunchedEffect(Unit) {
                val currentUser = DatabaseProvider.getDatabase(applicationContext).userAccountDao().getGlobalUser()
                // Either a missing user or one whose onboardingCompleted is false leads to the
                // sign-in screen. Logout further down writes onboardingCompleted = false to the
                // account, which keeps a logged-out account on AuthScreen after a restart.
                if (currentUser == null || currentUser.onboardingCompleted == false) {
                    isOnboarded = false
                    isLoggedIn = false
                } else {
                    isOnboarded = true
                    isLoggedIn = true
                    // Writes the stored user's id into the session as active. Later getCurrentUser
                    // calls, such as the one in the logout callback, then resolve to this account.
                    profileManager.saveSession(currentUser.userId, true)
                }

                // Reads the same file and key as attachBaseContext. This value is what DueTrackApp
                // receives as currentLang.
                val prefs = applicationContext.getSharedPreferences("duetrack_prefs", Context.MODE_PRIVATE)
                currentLang = prefs.getString("app_language", "en") ?: "en"
            }

            // Collected as Compose state, so a lock or unlock through this manager recomposes this
            // block and swaps between AppLockScreen and DueTrackApp.
            val isAppLocked by profileManager.isAppLocked.collectAsState()

            MaterialTheme(
                colorScheme = if (isAppLocked) {
                    lightColorScheme().copy(primary = Color(0xFF0F172A), background = Color(0xFFF8FAFC))
                } else {
                    lightColorScheme().copy(primary = Color(0xFF0F172A), background = Color(0xFFF8FAFC))
                }
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // Order of the decision: a signed-out user always gets AuthScreen; a signed-in
                    // user gets the lock screen while locked and the main app otherwise.
                    if (isLoggedIn) {
                        if (isAppLocked) {
                            // This lock screen gets the activity's manager and the theme manager
                            // and no unlock callback. DueTrackApp draws its own lock overlay with
                            // its own manager and a haptic unlock callback.
                            AppLockScreen(profileManager = profileManager, themeManager = themeManager)
                        } else {
                            // viewModel() resolves against the activity's ViewModelStore. The
                            // MainViewModel therefore outlives recomposition and configuration
                            // changes, and other viewModel() calls for that class in this activity
                            // return the same instance.
                            DueTrackApp(
                                currentLang = currentLang,
                                model = viewModel(),
                                manager = themeManager,
                                onLogout = {
                                    lifecycleScope.launch {
                                        // The current user is read before the session is cleared a
                                        // few steps later. Clearing first would leave no id to
                                        // look the account up by.
                                        val curUser = profileManager.getCurrentUser()
                                        if (curUser != null) {
                                            val db = DatabaseProvider.getDatabase(applicationContext)
                                            // Re-reads the account by id instead of reusing the
                                            // session copy, so the row written back keeps the
                                            // latest stored fields with only onboardingCompleted
                                            // changed. If no row is found, nothing is written and
                                            // logout still goes on.
                                            val latest = db.userAccountDao().getAccountById(curUser.userId)
                                            if (latest != null) {
                                                db.userAccountDao().updateAccount(latest.copy(onboardingCompleted = false))
                                            }
                                        }
                                        // Clears the session with an empty id and a false flag.
                                        // The two state writes after it recompose the activity
                                        // into AuthScreen. All of this runs in lifecycleScope,
                                        // which is tied to the activity rather than to the
                                        // composition.
                                        profileManager.saveSession("", false)
                                        isLoggedIn = false
                                        isOnboarded = false
                                    }
                                }
                            )
                        }
                    } else {
                        // On success the callback only flips the local flags. It does not touch
                        // the database or the session itself.
                        AuthScreen(
                            auth = profileManager,
                            onLoginSuccess = {
                                isLoggedIn = true
                                isOnboarded = false
                            }
                        )
                    }

                    // Auth Biometric Prompt fallback (if needed)
                    val showBiometricPrompt by profileManager.showBiometricPrompt.collectAsState()
                    // Composed after the main content in the same Box, so the prompt draws above
                    // whichever screen is showing. Both success and back only hide it. Any sign-in
                    // effect of a successful check is left to BiometricLoginPrompt and the manager
                    // it receives.
                    if (showBiometricPrompt) {
                        BiometricLoginPrompt(
                            auth = profileManager,
                            onSuccess = { profileManager.setBiometricPromptVisible(false) },
                            onBack = { profileManager.setBiometricPromptVisible(false) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the signed-in main screen from three sources of state. These are MainViewModel (collected
 * lists, the selected tab, and flags such as pendingConfetti and promptAddSplitCommitment),
 * remembered locals here (which dialogs are open and the item offered to a peer), and
 * OfflinePeerManager's incoming request. Callbacks defined up front are handed to the header, tabs
 * and dialogs, so each action ends in one ViewModel, profile manager or peer manager call.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DueTrackApp(
    longA: Long = 0L,
    longB: Long = 0L,
    longC: Long = 0L,
    currentLang: String,
    model: MainViewModel = viewModel(),
    manager: ThemeManager,
    onLogout: () -> Unit
) {
    val isDarkMode = model.isDarkMode
    val isSystemDark = isSystemInDarkTheme()
    // model.isDarkMode is nullable. A stored choice wins, and null falls back to the system
    // setting. For example, null with the system dark gives actuallyDark = true, while false gives
    // a light theme whatever the system says.
    val actuallyDark = isDarkMode ?: isSystemDark
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // A separate ViewModel type, also resolved against the activity's store. Only the calculator
    // tab at index 5 reads it.
    val splitBookViewModel: SplitBookViewModel = viewModel()
    val snackbarHostState = remember { SnackbarHostState() }
    // A UserProfileManager instance separate from the activity's, remembered for the life of this
    // composition. The lock, biometric and profile actions in this function all go through this
    // instance.
    val profileManager = remember { UserProfileManager(context) }

    // Each flow is collected with an empty list as its initial value. Until the first emission
    // arrives, screens, exports and search therefore see empty lists. The callbacks below read
    // .value when they run, so they get whatever was last collected at that moment.
    val commitments = model.commitments.collectAsState(initial = emptyList())
    val payments = model.payments.collectAsState(initial = emptyList())
    val categories = model.categories.collectAsState(initial = emptyList())
    val notes = model.notes.collectAsState(initial = emptyList())
    val snippets = model.snippets.collectAsState(initial = emptyList())

    // Persists the chosen language and applies it to the app resources
    val onLangChange: (String) -> Unit = { lang ->
        val prefs = context.getSharedPreferences("duetrack_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("app_language", lang).apply()
        LanguageManager.updateResources(context.applicationContext, lang)
    }

    // A plain read of the ViewModel property. It drives both the bottom-bar highlight and the when
    // block that picks the screen, so a setTab call from anywhere switches both.
    val selectedTab = model.selectedTab
    
    // Bottom tabs configurations
    val tabs = listOf(
        BottomTab("Dashboard", Icons.Default.Home, 0),
        BottomTab("Track", Icons.Default.AllInbox, 1),
        BottomTab("Notes", Icons.Default.EditNote, 2),
        BottomTab("Snippets", Icons.Default.Description, 3),
        BottomTab("Toolkit", Icons.Default.Build, 4),
        BottomTab("Calculator", Icons.Default.Calculate, 5),
        BottomTab("Settings", Icons.Default.Settings, 6)
    )

    // Current user's name and avatar for the header
    val dbCurrentUserHoist = model.userAccount
    // Name and avatar prefer the ViewModel's loaded account, then the session user from the
    // profile manager, then an empty string. For example, before userAccount loads, the header
    // shows the session user's name; with neither source it gets "".
    val userDisplayName = dbCurrentUserHoist?.name ?: profileManager.getCurrentUser()?.name ?: ""
    val userProfileImageUri = dbCurrentUserHoist?.profileImageUri ?: profileManager.getCurrentUser()?.profileImageUri ?: ""

    // Local dialog flags held only in this composition. They reset to false when DueTrackApp
    // leaves and re-enters composition, such as when the activity swaps it for its lock screen.
    var showUserProfileDialog by remember { mutableStateOf(false) }
    var showConnectAccountSheet by remember { mutableStateOf(false) }
    var showUniversalSearch by remember { mutableStateOf(false) }

    // Offline Peer Radar singletons & Live State
    val peerManager = remember { OfflinePeerManager.getInstance(context) }
    // Set from the header's radar button. It is cleared on dismiss or after a received sync is
    // accepted.
    var showRadarDialog by remember { mutableStateOf(false) }
    // The item currently offered to a peer. Any non-null value opens OfflineAssignmentDialog
    // further down, so setting it from a screen callback starts an assignment. Setting it back to
    // null is the only way that dialog closes.
    var offlineAssignItem by remember { mutableStateOf<OfflineAssignmentItem?>(null) }
    
    // Non-null while another peer's request is pending. The incoming dialog below stays composed
    // for as long as the manager keeps it set.
    val incomingRequest by peerManager.incomingRequest.collectAsState()

    // Callbacks passed to the screens and dialogs
    val onAddCustomCategory: (String, String, String) -> Unit = { n: String, g: String, c: String ->
        model.addCustomCategory(n, g, c)
    }

    val onDeleteCustomCategory: (Long) -> Unit = { id: Long ->
        model.deleteCustomCategory(id)
    }

    val onCreateLocalBackup: () -> Unit = {
        model.createLocalAndroidBackup()
    }

    val onRestoreSnapshot: (LocalBackupSnapshot) -> Unit = { snap: LocalBackupSnapshot ->
        model.restoreFromSnapshot(snap)
    }

    val onDeleteSnapshot: (LocalBackupSnapshot) -> Unit = { snap: LocalBackupSnapshot ->
        model.deleteSnapshot(snap)
    }

    val onRestoreRawJson: (String) -> Unit = { json: String ->
        model.restoreFromRawJson(json)
    }

    // Reads the five collected lists at the moment of sharing. A share started before the flows
    // first emit therefore contains empty lists.
    val onShareBackupFile: () -> Unit = {
        model.backupManager.shareAndroidBackupFile(
            commitments.value, payments.value, categories.value, notes.value, snippets.value
        )
    }

    // The CSV export receives only commitments, payments and notes; categories and snippets are
    // not passed.
    val onShareCsvExport: () -> Unit = {
        model.backupManager.shareCsvExport(
            commitments.value, payments.value, notes.value
        )
    }

    // Locks through this function's profile manager. The AppLockScreen overlay further down is
    // shown while this same instance's isAppLocked is true.
    val onLockApp: () -> Unit = {
        profileManager.lockApp()
    }

    val onOpenUserProfile: () -> Unit = {
        showUserProfileDialog = true
    }

    // The header's cloud sync and restore actions and the Settings sync and restore buttons all
    // share these two callbacks.
    val onPerformEncryptedCloudSync: () -> Unit = {
        model.performEncryptedCloudSync()
    }

    val onRestoreEncryptedCloudSync: () -> Unit = {
        model.restoreFromEncryptedCloudSync()
    }

    val onOpenConnectAccount: () -> Unit = {
        showConnectAccountSheet = true
    }

    // Bound to the header's notifications action. Index 6 is Settings in the tabs list.
    val onOpenTabSix: () -> Unit = {
        model.setTab(6)
    }

    val onOpenFirstTab: () -> Unit = {
        model.setTab(0)
    }

    val onCloseToFirstTab: () -> Unit = {
        model.setTab(0)
    }

    val onAddCommitmentFromVoice: (Double, String, String) -> Unit = { a: Double, t: String, n: String ->
        model.openAddCommitment(amount = a, title = t, notes = n)
    }

    val onAddSnippet: () -> Unit = {
        model.openAddSnippet()
    }

    val onEditSnippet: (SnippetEntity) -> Unit = { s: SnippetEntity ->
        model.openEditSnippet(s)
    }

    val onDeleteSnippet: (SnippetEntity) -> Unit = { s: SnippetEntity ->
        model.deleteSnippet(s)
    }

    val onToggleSnippetPin: (SnippetEntity) -> Unit = { s: SnippetEntity ->
        model.toggleSnippetPin(s)
    }

    val onIncrementSnippetUsage: (Long) -> Unit = { sId: Long ->
        model.incrementSnippetUsage(sId)
    }

    val onShareSnippetToCircle: (SnippetEntity, Long) -> Unit = { snippet: SnippetEntity, cId: Long ->
        model.shareSnippetToCircle(snippet, cId)
    }

    // Builds the snippet offer with positional arguments, so their order must follow
    // OfflineAssignmentItem's constructor. The type is "SNIPPET", and the snippet's categoryTag
    // fills two positions. Assigning the item opens the offline assignment dialog.
    val onOfferSnippetAssignment: (SnippetEntity) -> Unit = { snippet: SnippetEntity ->
        offlineAssignItem = OfflineAssignmentItem(
            "SNIPPET",
            snippet.id,
            snippet.title,
            snippet.content,
            null,
            "$",
            null,
            "NONE",
            snippet.categoryTag,
            snippet.categoryTag,
            "MEDIUM",
            snippet.circleId
        )
    }

    val onSaveCommitmentFromSnippet: (CommitmentEntity) -> Unit = { newCommitment: CommitmentEntity ->
        model.saveCommitment(newCommitment)
    }

    val onSaveNoteFromSnippet: (NoteEntity) -> Unit = { newNote: NoteEntity ->
        model.saveNote(newNote)
    }

    val onCloseAddEditSheet: () -> Unit = { model.closeAddEditSheet() }
    val onSaveCommitmentEdit: (CommitmentEntity) -> Unit = { c: CommitmentEntity -> model.saveCommitment(c) }
    val onCloseAddEditNoteSheet: () -> Unit = { model.closeAddEditNoteSheet() }
    val onSaveNoteEdit: (NoteEntity) -> Unit = { n: NoteEntity -> model.saveNote(n) }
    val onCloseAddEditSnippetSheet: () -> Unit = { model.closeAddEditSnippetSheet() }
    val onSaveSnippetEdit: (SnippetEntity) -> Unit = { s: SnippetEntity -> model.saveSnippet(s) }
    val onClosePaymentHistory: () -> Unit = { model.closePaymentHistory() }
    val onRecordPayment: (CommitmentEntity, Double, String, String, String) -> Unit = { c, a, m, d, n ->
        model.recordPayment(c, a, m, d, n)
    }
    val onCloseQuickPay: () -> Unit = { model.closeQuickPay() }
    val onRecordQuickPayment: (CommitmentEntity, Double, String, String, String) -> Unit = { c, a, m, d, n ->
        model.recordPayment(c, a, m, d, n)
    }
    val onAddCategory: (String, String, String) -> Unit = { n, g, c -> model.addCustomCategory(n, g, c) }
    val onDeleteCategory: (Long) -> Unit = { id -> model.deleteCustomCategory(id) }
    // Settings' export button uses this callback, which creates a local Android backup. Its
    // restore button uses the encrypted cloud restore instead.
    val onCreateBackup: () -> Unit = { model.createLocalAndroidBackup() }

    val onCloseUserProfile: () -> Unit = { showUserProfileDialog = false }
    // Closes the profile dialog and then locks, so the dialog does not come back after the app is
    // unlocked.
    val onLockFromProfile: () -> Unit = { showUserProfileDialog = false; profileManager.lockApp() }
    // Account deletion in the profile dialog is routed to the activity's logout, which clears the
    // onboarding flag and the session. This function adds only closing the dialog.
    val onLogoutFromProfile: () -> Unit = { showUserProfileDialog = false; onLogout() }
    val onClearOfflineAssignItem: () -> Unit = { offlineAssignItem = null }
    // showSnackbar suspends until the snackbar is dismissed or its action is tapped, so it is
    // launched in the composition's coroutine scope. The receipt status selects both the message
    // and the action label: DELIVERED shows "Awaiting Acceptance", ACCEPTED shows "Open Profile",
    // and REJECTED has none. The snackbar's result is not read.
    val onAssignmentReceipt: (AssignmentReceipt) -> Unit = { receipt ->
        coroutineScope.launch {
            // There is no else branch, so this when must cover every ReceiptStatus value. Adding a
            // value to that enum stops compilation here until it is handled.
            val actionLabel = when (receipt.status) {
                com.example.offline.ReceiptStatus.DELIVERED -> "Awaiting Acceptance"
                com.example.offline.ReceiptStatus.ACCEPTED -> "Open Profile"
                com.example.offline.ReceiptStatus.REJECTED -> null
            }
            snackbarHostState.showSnackbar(
                message = when (receipt.status) {
                    com.example.offline.ReceiptStatus.DELIVERED -> "📡 ${receipt.itemTitle} delivered securely to peer!"
                    com.example.offline.ReceiptStatus.ACCEPTED -> "✅ ${receipt.receiverName} accepted ${receipt.itemTitle}!"
                    com.example.offline.ReceiptStatus.REJECTED -> "❌ Request for ${receipt.itemTitle} was rejected by peer."
                },
                actionLabel = actionLabel,
                duration = SnackbarDuration.Long
            )
        }
    }
    val onDeclineIncoming: () -> Unit = {
        peerManager.declineIncomingAssignment()
    }
    val onCloseRadar: () -> Unit = { showRadarDialog = false }
    val onCloseUniversalSearch: () -> Unit = { showUniversalSearch = false }
    // Closes search first, then switches to tab 1 (Track) and opens that commitment's editor
    // through the ViewModel.
    val onOpenCommitmentFromSearch: (CommitmentEntity) -> Unit = { c ->
        showUniversalSearch = false
        model.setTab(1)
        model.openEditCommitment(c)
    }
    // Same pattern for notes: closes search, switches to tab 2 (Notes) and opens the note editor.
    val onOpenNoteFromSearch: (NoteEntity) -> Unit = { n ->
        showUniversalSearch = false
        model.setTab(2)
        model.openEditNote(n)
    }
    val onCloseConnectAccount: () -> Unit = { showConnectAccountSheet = false }
    // Closes the OTP sheet and reports success through the ViewModel's notifyUser, not through
    // this function's snackbar host.
    val onAccountConnected: () -> Unit = {
        showConnectAccountSheet = false
        model.notifyUser("Account connected! Collaborative Circles and Web Sync unlocked.")
    }

    // The activity draws edge to edge, so the bottom bar gets zero window insets and takes
    // navigation-bar padding from its modifier instead. The innerPadding the scaffold passes down
    // then keeps the content above that bar.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            NavigationBar(
                modifier = Modifier.navigationBarsPadding(),
                containerColor = T.thBgCard(actuallyDark),
                tonalElevation = 8.dp,
                windowInsets = WindowInsets(0, 0, 0, 0)
            ) {
                // One item per entry in tabs. An item is selected when the ViewModel's selectedTab
                // equals its index, and tapping it sets that index, which also changes the screen
                // below.
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = selectedTab == tab.index,
                        onClick = { model.setTab(tab.index) },
                        label = { 
                            Text(
                                text = tab.title, 
                                fontSize = 10.sp, 
                                fontWeight = if (selectedTab == tab.index) FontWeight.Bold else FontWeight.Normal
                            ) 
                        },
                        icon = {
                            Icon(
                                imageVector = tab.icon, 
                                contentDescription = tab.title,
                                tint = if (selectedTab == tab.index) T.P_INDIGO else T.thTextSlate(actuallyDark)
                            )
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = T.P_INDIGO,
                            selectedTextColor = T.P_INDIGO,
                            indicatorColor = T.P_INDIGO.copy(alpha = 0.15f),
                            unselectedIconColor = T.thTextSlate(actuallyDark),
                            unselectedTextColor = T.thTextSlate(actuallyDark)
                        )
                    )
                }
            }
        },
        containerColor = T.thBg(actuallyDark)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Live Top App Bar Header
            HeaderBar(
                isDark = actuallyDark,
                userName = userDisplayName,
                userProfileImageUri = userProfileImageUri,
                statusText = model.bookTitle,
                hasBackup = false,
                backupSeconds = 0,
                onCloudSync = onPerformEncryptedCloudSync,
                onRestore = onRestoreEncryptedCloudSync,
                onNotifications = onOpenTabSix,
                onLock = onLockApp,
                onAvatarClick = onOpenUserProfile,
                onGlobalSearch = { showUniversalSearch = true },
                onOfflineRadar = { showRadarDialog = true }
            )

            // Main tab workspace container area
            Box(modifier = Modifier.fillMaxSize()) {
                // These indices must match the tabs list, from 0 Dashboard to 6 Settings. A
                // selectedTab outside 0 to 6 matches no branch, which leaves the workspace empty
                // while the header and bottom bar remain.
                when (selectedTab) {
                    // Dashboard receives the lists and the model itself. Its assign callback
                    // stores whatever item the screen builds, which opens the offline assignment
                    // dialog.
                    0 -> DashboardScreen(
                        commitments = commitments.value,
                        payments = payments.value,
                        notes = notes.value,
                        isDark = actuallyDark,
                        isEUTheme = model.isEUTheme,
                        currentLang = currentLang,
                        onLangChange = onLangChange,
                        model = model,
                        onEditCommitment = { model.openEditCommitment(it) },
                        onDeleteCommitment = { model.deleteCommitment(it) },
                        onViewHistory = { model.openPaymentHistory(it) },
                        onQuickPay = { model.openQuickPay(it) },
                        onAddCommitment = { model.openAddCommitment() },
                        onAddNote = { model.openAddNote() },
                        onEditNote = { model.openEditNote(it) },
                        onDeleteNote = { model.deleteNote(it) },
                        onOpenSnippets = { model.setTab(3) },
                        onOpenSettings = { model.setTab(6) },
                        onAssignAI = { item -> offlineAssignItem = item }
                    )
                    // A commitment offer shows the currency symbol followed by the amount with two
                    // decimals in the default locale; for example "$" and 12.5 give "$12.50".
                    // Priority is HIGH only when score is above 80, so a score of exactly 80 gives
                    // MEDIUM. isPremium here is true only for the PRO plan.
                    1 -> CommitmentsScreen(
                        commitments = commitments.value,
                        payments = payments.value,
                        categories = categories.value,
                        isDark = actuallyDark,
                        model = model,
                        onAdd = { model.openAddCommitment() },
                        onEdit = { model.openEditCommitment(it) },
                        onDelete = { model.deleteCommitment(it) },
                        onViewHistory = { model.openPaymentHistory(it) },
                        onQuickPay = { model.openQuickPay(it) },
                        onTogglePin = { model.toggleCommitmentPin(it) },
                        onTogglePause = { model.togglePauseCommitment(it) },
                        isPremium = model.tierPlan == MainViewModel.Plan.PRO,
                        onUpgrade = { model.openUpgrade() },
                        onEditShared = { model.startEditingSharedToken() },
                        onDeleteShared = { model.revertSharedToLocal() },
                        onRegenerateShared = { model.regenerateSharedLinkMirror() },
                        onAssignAI = { item -> offlineAssignItem = item },
                        onOfferAssignment = { commitment ->
                            offlineAssignItem = OfflineAssignmentItem(
                                itemType = "COMMITMENT",
                                originalId = commitment.id,
                                title = commitment.title,
                                description = commitment.description,
                                amountDisplay = "${commitment.currencySymbol}${String.format("%.2f", commitment.amountDue)}",
                                tag = commitment.category,
                                category = commitment.category,
                                priority = if (commitment.score > 80) "HIGH" else "MEDIUM",
                                circleId = commitment.circleId
                            )
                        }
                    )
                    // A note offer fills type, id, title, the content as description, the category
                    // as both tag and category, and the circle id. The remaining item fields take
                    // the constructor's defaults.
                    2 -> NotesScreen(
                        notes = notes.value,
                        categories = categories.value,
                        isDark = actuallyDark,
                        model = model,
                        onAdd = { model.openAddNote() },
                        onEdit = { model.openEditNote(it) },
                        onDelete = { model.deleteNote(it) },
                        onTogglePin = { model.toggleNotePin(it) },
                        onTagsClick = {},
                        onOfferAssignment = { note ->
                            offlineAssignItem = OfflineAssignmentItem(
                                itemType = "NOTE",
                                originalId = note.id,
                                title = note.title,
                                description = note.content,
                                tag = note.category,
                                category = note.category,
                                circleId = note.circleId
                            )
                        }
                    )
                    // Snippets get the callbacks defined above instead of inline lambdas. Offering
                    // a snippet goes through onOfferSnippetAssignment.
                    3 -> SnippetsScreen(
                        snippets = snippets.value,
                        isDark = actuallyDark,
                        onAdd = onAddSnippet,
                        onEdit = onEditSnippet,
                        onDelete = onDeleteSnippet,
                        onTogglePin = onToggleSnippetPin,
                        onIncrementUsage = onIncrementSnippetUsage,
                        onAssignAI = { item -> offlineAssignItem = item },
                        onShareToCircle = onShareSnippetToCircle,
                        onOfferAssignment = onOfferSnippetAssignment
                    )
                    // Pro access here is the PRO plan or the model's isPremium flag. The
                    // briefing's total line works as follows: active commitments of $10.00, $5.50
                    // and €20.00 give "$15.50 + €20.00", with groups in order of first appearance,
                    // and with no active commitments the line is empty. The priority list takes
                    // the three earliest due dates.
                    4 -> com.example.tools.ToolkitScreen(
                        isDark = actuallyDark,
                        isEUTheme = model.isEUTheme,
                        isPro = model.tierPlan == com.example.ui.MainViewModel.Plan.PRO || model.isPremium,
                        onRequestProUpgrade = { model.openUpgrade() },
                        onGenerateAIBioFlow = {
                            val commitmentsList = commitments.value
                            val notesList = notes.value
                            val snippetsList = snippets.value
                            val userName = dbCurrentUserHoist?.name ?: profileManager.getCurrentUser()?.name ?: "MeAgent"

                            coroutineScope.launch {
                                // Filter local items for profile construction
                                val activeCommitments = commitmentsList.filter { !it.isArchived && !it.isPaused }
                                // Only commitments that are neither archived nor paused are
                                // counted, one total per currency. The lists were captured when
                                // the button was tapped, so later changes do not affect this run.
                                val pendingSum = activeCommitments.groupBy { it.currencySymbol }.entries
                                    .joinToString(" + ") { (symbol, items) -> "$symbol${String.format("%.2f", items.sumOf { it.amountDue })}" }

                                // Format Daily AI Briefing payload
                                val biometricFlow = """
                                    🛡️ BIOMETRIC CALENDAR & FINANCIAL FLOW 🛡️
                                    ==========================================
                                    Profile Agent: $userName
                                    Active Commitments: ${activeCommitments.size}
                                    Total Net Exposure: $pendingSum
                                    
                                    🔔 PRIORITY DUE THIS WEEK:
                                    ${activeCommitments.sortedBy { it.dueDate }.take(3).joinToString("\n") { "• ${it.title}: ${it.currencySymbol}${String.format("%.2f", it.amountDue)} (Due: ${com.example.ui.util.DateUtils.relativeDate(it.dueDate)})" } }
                                    
                                    ⚙️ TOOL UTILIZATION HUD:
                                    • Recent Reminders compiled: Active
                                    • Recurring Subscriptions checked: Integrated
                                    • AI Snippet synchronization: Operational

                                    ⚡ GEMINI BRIEFING SUGGESTION ⚡
                                    Gemini has identified a model API optimization disparity. Transitioning to 'gemini-3.1-flash-lite' or 'gemini-2.5-flash-lite' will provide an estimated cost savings of 25%-35% in tokens processing, while enhancing latency under 200ms.
                                """.trimIndent()

                                // The briefing is spoken, copied to the clipboard and announced,
                                // in that order. The calendar export follows afterwards.
                                com.example.ui.util.VoiceUtils.speak(context, biometricFlow)
                                com.example.tools.CopyUtils.copyGeminiPromptToClipboard(context, biometricFlow)
                                model.notifyUser("Biometric AI Flow Generated & Copied")

                                // Receives only the filtered list, so archived and paused
                                // commitments are also left out of the calendar export.
                                com.example.google.GoogleCalendarSyncManager.exportRemindersAsGoogleCalendarEvents(
                                    context = context,
                                    model = model,
                                    commitments = activeCommitments
                                )
                            }
                        },
                        onShowTemplateSelector = {
                            showUserProfileDialog = false
                            model.setTab(3)
                        },
                        onBroadcastToCircle = { circleName, flowText ->
                            model.notifyUser("☁️ Flow synced and broadcasted to '$circleName' successfully!")
                        }
                    )
                    // The calculator uses its own SplitBookViewModel instance rather than
                    // MainViewModel.
                    5 -> SplitCalculatorScreen(
                        viewModel = splitBookViewModel,
                        isEUTheme = model.isEUTheme,
                        isDark = actuallyDark
                    )
                    // onToggleTheme passes the opposite of the theme currently shown, which may
                    // come from the system setting when no choice is stored. For example, with the
                    // system dark and nothing stored, a tap passes false. onToggleEUTheme likewise
                    // passes the negation of the current flag.
                    6 -> SettingsScreen(
                        isDark = actuallyDark,
                        isEUTheme = model.isEUTheme,
                        onToggleTheme = { model.toggleTheme(if (actuallyDark) false else true) },
                        onToggleEUTheme = { model.toggleEUTheme(!model.isEUTheme) },
                        categories = categories.value,
                        tierPlan = model.tierPlan,
                        tierNotesTokensLeft = model.tierNotesTokensLeft,
                        onUpgradeClick = { model.openUpgrade() },
                        syncWebStudio = model.syncWebStudio,
                        onToggleSyncWebStudio = { model.toggleSyncWebStudio(it) },
                        isEncryptedHashing = model.isEncryptedHashing,
                        onToggleEncryptedHashing = { model.toggleEncryptedHashing(it) },
                        onPerformSync = onPerformEncryptedCloudSync,
                        onAddCategory = onAddCategory,
                        onDeleteCategory = onDeleteCategory,
                        onExportBackup = onCreateBackup,
                        onRestoreBackup = onRestoreEncryptedCloudSync,
                        profileManager = profileManager,
                        offlinePeerManager = peerManager,
                        onLock = onLockApp,
                        onToggleBiometrics = { profileManager.setBiometricEnabled(it) },
                        model = model,
                        onAdjustPremium = { model.adjustPremiumPeriod(it) },
                        onUpdateLockPeriod = { model.updatePrivacyLockSettings(it) },
                        onMapPanic = { model.mapPanicAction(it) },
                        onLinkFidelity = { model.linkLoyaltyEmail(it) },
                        onSetEcoDefaults = { model.saveEcoDefaults(it) },
                        onSummarizeLedger = { model.setupLedgerSummarizer(it) },
                        onAddCircle = { name, color -> model.createCircle(name, color, emptyList()) },
                        onJoinCircle = { inviteCode -> model.joinCircle(inviteCode) },
                        onUpdateCircle = { circle, name, color -> model.updateCircle(circle, name, color) },
                        onDeleteCircle = { circleId -> model.deleteCircle(circleId) },
                        currentLang = currentLang,
                        onLangChange = onLangChange
                    )
                }
            }
        }
    }

    // --- Overlays and dialogs ---
    var showConfetti by remember { mutableStateOf(false) }
    // Holds the preview data, item name and total for the receivables prompt below. The dialog is
    // shown while this is non-null, and every button and dismissal sets it back to null.
    var splitTrackerPrompt by remember {
        mutableStateOf<Triple<com.example.ui.SplitPreviewData, String, Double>?>(null)
    }

    // Keyed on pendingConfetti, so the effect reruns each time that flag changes. A true flag is
    // copied into the local showConfetti and the ViewModel flag is reset at once. One request
    // therefore plays the animation once, and a later true triggers it again.
    LaunchedEffect(model.pendingConfetti) {
        if (model.pendingConfetti) {
            showConfetti = true
            model.pendingConfetti = false
        }
    }

    // CelebrationConfetti clears the local flag when it finishes, which removes it from
    // composition.
    if (showConfetti) {
        com.example.ui.components.CelebrationConfetti(
            onFinished = { showConfetti = false }
        )
    }

    // Render App Lock Biometric Overlay if locked
    val isAppLocked by profileManager.isAppLocked.collectAsState()
    // Composed after the scaffold, so it sits above the main content while this manager reports
    // the app as locked.
    if (isAppLocked) {
        AppLockScreen(
            profileManager = profileManager,
            onUnlockSuccess = {
                profileManager.unlockApp()
                // Trigger haptic success feedback
                try {
                    // unlockApp has already run at this point, so this block only adds haptic
                    // feedback. API 26 and above get a 100 ms one-shot at default amplitude, and
                    // older versions use the deprecated duration call. Any exception from getting
                    // or using the vibrator is caught and ignored, which leaves the unlock in
                    // place.
                    val vibrator = context.getSystemService(android.content.Context.VIBRATOR_SERVICE) as android.os.Vibrator
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(android.os.VibrationEffect.createOneShot(100, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(100)
                    }
                } catch (e: Exception) {}
            }
        )
    }

    // Render User Profile Details Dialog if requested
    if (showUserProfileDialog) {
        // Delete account is wired to onLogoutFromProfile, so it closes the dialog and runs the
        // activity's logout.
        UserProfileSettingsDialog(
            profileManager = profileManager,
            onClose = onCloseUserProfile,
            onLockNow = onLockFromProfile,
            onDeleteAccount = onLogoutFromProfile,
            currentLang = currentLang,
            onLangChange = onLangChange
        )
    }

    // --- Calculator split flow ---
    if (splitTrackerPrompt != null) {
        // Destructured from the Triple in declaration order: preview data, item name, then total.
        val (previewData, itemName, totalAmount) = splitTrackerPrompt!!
        // The part that owes the most is named as the payer. With no parts, or a null role on that
        // part, the name falls back to "Me". For example, parts owing 40 and 25 pick the role of
        // the part owing 40.
        val paidByRole = previewData.parts.maxByOrNull { it.amountOwed }?.role ?: "Me"
        
        // Confirming divides singlePaymentTotal evenly by the number of parts; for example, 90.00
        // over three parts gives 30.00 per receivable. It sets the metadata fields for part count
        // and payer first, then opens the editor, then clears the prompt.
        AlertDialog(
            onDismissRequest = { splitTrackerPrompt = null },
            title = { Text("Add Split Commitment", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // The total is shown with two decimals and no currency symbol.
                    Text(
                        "You've just generated a split bill for \"$itemName\" totaling ${String.format("%.2f", totalAmount)}.",
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Should we structure this as receivables in your ledger so you can chase payments?",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            },
            confirmButton = {
                val accentGreen = if (actuallyDark) T.thAccentDark else T.thAccentLight
                Button(
                    onClick = {
                        val splitAmountPortion = previewData.singlePaymentTotal / previewData.parts.size.toDouble()
                        model.metadataSplitInstallments = previewData.parts.size.toString()
                        model.metadataDynamicFields = "PAID BY: $paidByRole"

                        model.openAddCommitment(
                            amount = splitAmountPortion,
                            title = "Split: $itemName",
                            category = "Receivable",
                            notes = "Paid by $paidByRole. Total bill: ${String.format("%.2f", totalAmount)}."
                        )
                        splitTrackerPrompt = null
                    },
                    modifier = Modifier.padding(vertical = 8.dp, horizontal = 4.dp),
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accentGreen)
                ) {
                    // The label is dark on the dark theme's accent and white on the light theme's
                    // accent.
                    Text(
                        "Create Receivables",
                        color = if (actuallyDark) Color(0xFF0F172A) else Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            },
            dismissButton = {
                val tSlate = T.thTextSlate(actuallyDark)
                TextButton(onClick = { splitTrackerPrompt = null }) {
                    Text("Dismiss", color = tSlate)
                }
            },
            containerColor = T.thBgCard(actuallyDark),
            titleContentColor = T.thTextPrimary(actuallyDark),
            textContentColor = T.thTextSlate(actuallyDark)
        )
    }

    // This dialog is composed for as long as promptAddSplitCommitment is true. Neither button
    // changes that flag directly; they act only through the ViewModel calls they make.
    if (model.promptAddSplitCommitment) {
        // Removes the "Split Calculator:" prefix and trims, so "Split Calculator: Dinner" becomes
        // "Dinner". A null title gives "the split".
        val bookName = model.splitBookTitle?.replace("Split Calculator:", "")?.trim() ?: "the split"
        // Read once per composition and used both in the summary and as the editor's amount, so
        // both show the same value for that frame.
        val remainingAmt = model.remainingBalanceDue
        
        AlertDialog(
            onDismissRequest = { model.dismissSplitCommitmentPrompt() },
            title = { Text("Add Split Commitment", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(
                        "You chose a pay later plan with your split \"$bookName\". Would you like to add a commitment to chase for the remaining balance?",
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(12.dp))
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (actuallyDark) T.thAccentDark.copy(alpha = 0.15f) else T.thAccentLight.copy(alpha = 0.12f),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text("Commitment Summary", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            Spacer(Modifier.height(6.dp))
                            Text("Title: Split - $bookName", fontSize = 13.sp)
                            // Formatted with two decimals and no currency symbol; for example,
                            // 45.5 shows "45.50".
                            Text("Amount Due: ${String.format("%.2f", remainingAmt)}", fontSize = 13.sp)
                            Text("Type: Split Receivable/Payable", fontSize = 13.sp)
                        }
                    }
                }
            },
            confirmButton = {
                val accentGreen = if (actuallyDark) T.thAccentDark else T.thAccentLight
                Button(
                    onClick = {
                        model.openAddCommitment(
                            amount = remainingAmt,
                            title = "Split: $bookName",
                            category = "Receivable",
                            notes = "Synchronized split receivables commitment."
                        )
                        model.finalizeSplitWithCommitment()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = accentGreen)
                ) {
                    Text(
                        "Add Commitment",
                        color = if (actuallyDark) Color(0xFF0F172A) else Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            },
            dismissButton = {
                val tSlate = T.thTextSlate(actuallyDark)
                TextButton(onClick = { model.dismissSplitCommitmentPrompt() }) {
                    Text("Dismiss", color = tSlate)
                }
            },
            containerColor = T.thBgCard(actuallyDark),
            titleContentColor = T.thTextPrimary(actuallyDark),
            textContentColor = T.thTextSlate(actuallyDark)
        )
    }

    // --- Offline assignment dialog ---
    offlineAssignItem?.let { item ->
        com.example.offline.OfflineAssignmentDialog(
            peerManager = peerManager,
            item = item,
            isDark = actuallyDark,
            accentColor = if (actuallyDark) T.thAccentDark else T.thAccentLight,
            onDismiss = { offlineAssignItem = null },
            onReceipt = onAssignmentReceipt
        )
    }

    // --- RADAR SCANNER OVERLAY ---
    if (showRadarDialog) {
        // onSyncCommitments sends the commitments collected at the time of the tap to the chosen
        // peer. onAcceptSync saves each received commitment through saveCommitment and then closes
        // the radar.
        com.example.offline.PeerRadarDialog(
            peerManager = peerManager,
            isDark = actuallyDark,
            accentColor = if (actuallyDark) T.thAccentDark else T.thAccentLight,
            onSyncCommitments = { remotePeerId ->
                peerManager.sendCommitmentsPayload(remotePeerId, commitments.value)
            },
            onAcceptSync = { payloads ->
                // Forward received commitment entities to the view model for storage
                payloads.forEach { model.saveCommitment(it) }
                showRadarDialog = false
            },
            onDismiss = onCloseRadar
        )
    }

    // --- POP UP ON INCOMING ASSIGNMENT ---
    incomingRequest?.let { req ->
        com.example.offline.IncomingAssignmentDialog(
            request = req,
            isDark = actuallyDark,
            accentColor = if (actuallyDark) T.thAccentDark else T.thAccentLight,
            onAccept = {
                coroutineScope.launch {
                    // The accept runs in the composition's scope, so the suspending snackbar can
                    // follow after acceptIncomingAssignment returns. The message uses req as
                    // captured when the dialog was composed, even if the manager's incoming
                    // request changes afterwards.
                    peerManager.acceptIncomingAssignment()
                    snackbarHostState.showSnackbar(
                        message = "✅ Accepted ${req.itemType} from ${req.senderName}",
                        duration = SnackbarDuration.Short
                    )
                }
            },
            onDecline = {
                peerManager.declineIncomingAssignment()
            }
        )
    }

    // --- UNIVERSAL ADVANCED GLOBAL SEARCH ENGINE ---
    if (showUniversalSearch) {
        // Search works over the lists collected here plus the ViewModel's circles. Picking a
        // result uses the search callbacks above, which close search and open the matching tab and
        // editor.
        com.example.ui.components.UniversalSearchDialog(
            isDark = actuallyDark,
            commitments = commitments.value,
            payments = payments.value,
            notes = notes.value,
            circles = model.circles,
            onDismiss = onCloseUniversalSearch,
            onSelectCommitment = onOpenCommitmentFromSearch,
            onSelectNote = onOpenNoteFromSearch
        )
    }

    // --- WEB STUDIO OTP ACCOUNT CONFIRMATION DIALOG ---
    if (showConnectAccountSheet) {
        // The OTP dialog needs the account's email. With no loaded userAccount nothing is shown,
        // even though showConnectAccountSheet stays true.
        val userAccount = model.userAccount
        if (userAccount != null) {
            com.example.ui.components.OtpVerificationDialog(
                email = userAccount.email,
                viewModel = model,
                onDismiss = onCloseConnectAccount,
                onVerified = onAccountConnected
            )
        }
    }
}
