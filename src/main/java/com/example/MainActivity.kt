/*
 * Runs the app's single activity and its Compose interface. The activity applies the saved
 * language before resources load, asks Google Play for an immediate update, and copies navigation
 * targets from each intent into Compose state that it passes to MainAppNavigation. DueTrackApp
 * turns the view model's flows into State holders and, on every recomposition, shows one of three
 * things: the onboarding steps, the app lock overlay, or the drawer and scaffold with their sheets
 * and dialogs. The scaffold pieces get State holders rather than plain values and read them where
 * they draw. A tab number from 0 to 8 picks the body screen. The top-level helpers forward UI
 * events to the view model or set MutableState flags.
 */
package com.example

import com.example.ui.CategorySpendBreakdown
import com.example.ui.MonthSpendTrend
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CircleEntity
import com.example.data.model.SnippetEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.PaymentHistoryEntity
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.example.ui.localization.LocalizationData
import com.example.ui.localization.LanguageManager
import com.example.notification.NotificationHelper
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.backup.AndroidBackupManager
import com.example.backup.LocalBackupSnapshot
import com.example.calculator.CalculatorScreen
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.offline.AssignmentReceipt
import com.example.offline.IncomingAssignmentRequest
import com.example.offline.OfflineAssignmentItem
import com.example.offline.OfflinePeerManager
import com.example.security.SimBindingResult
import com.example.security.UserProfile
import com.example.security.UserProfileManager
import com.example.ui.DailySummary
import com.example.ui.MainAppNavigation
import com.example.ui.MainViewModel
import com.example.ui.ObserverDisposable
import com.example.ui.components.QuickCommandEntryBox
import com.example.ui.components.TopLogoBar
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
import com.example.ui.localization.LocaleManager
import com.example.ui.localization.ProvideLocaleManager
import com.example.ui.navigation.AppNavigationDrawerContent
import com.example.ui.navigation.BottomMenuShortcutsManager
import com.example.ui.navigation.SlidableBottomMenu
import com.example.ui.screens.CalendarScreen
import com.example.ui.screens.CirclesScreen
import com.example.ui.screens.CommitmentsListScreen
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.GlobalVerificationResult
import com.example.ui.screens.GlobalVerificationScreen
import com.example.ui.screens.LocalSimVerificationScreen
import com.example.ui.screens.NotesScreen
import com.example.ui.screens.OnboardingPagerScreen
import com.example.ui.screens.PasswordVaultScreen
import com.example.ui.screens.ProfileSetupScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.SnippetsScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.ThemeManager
import com.example.util.DeepLinkDestination
import com.example.util.DeepLinkHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The activity does setup work and turns intents into navigation targets. Every screen comes from
 * the Compose content set in onCreate, so the activity itself holds no view references.
 */
class MainActivity : FragmentActivity() {
    /**
     * -1L means no target for every id field. They are Compose state, so a target that arrives
     * through onNewIntent reaches the running composition.
     */
    private var targetCircleCode by mutableStateOf<String?>(null)
    /**
     * Set from the "target_commitment_id" extra or from a Commitment deep link. The link is
     * applied after the extras, so when an intent carries both, the link's id wins.
     */
    private var targetCommitmentId by mutableStateOf(-1L)
    /**
     * Filled in the same way as the commitment target, from the "target_note_id" extra or a Note
     * link, with the link applied last.
     */
    private var targetNoteId by mutableStateOf(-1L)
    /**
     * Set only together with targetCircleCode, and only from a Circle deep link. No intent extra
     * fills either of them.
     */
    private var targetCircleId by mutableStateOf(-1L)

    /**
     * The language has to be applied here, before any resources are loaded, so the activity's
     * strings come from the wrapped context. The preference file and key must stay the same as
     * those written when the language changes. A missing value falls back to "en".
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("duetrack_prefs", Context.MODE_PRIVATE)
        val lang = prefs.getString("app_language", "en") ?: "en"
        super.attachBaseContext(LanguageManager.wrapContext(newBase, lang))
    }

    /**
     * The order is deliberate: the splash screen, super.onCreate, edge-to-edge, then the peer
     * identity and the notification channel before any UI, then the update check, and finally the
     * intent targets before setContent, so the first composition already sees them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // `installSplashScreen` is called before `super.onCreate`, as the AndroidX splash screen
        // library requires; it is not held on screen.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Make sure the peer identity exists before anything uses it.
        OfflinePeerManager.getInstance(this).initializeIdentity()
        NotificationHelper.createNotificationChannel(this)

        // Google Play in-app update. Activity result launchers must be registered before the
        // activity reaches STARTED, which is why this happens in `onCreate`. The result callback is
        // empty, so the outcome of the update flow is not acted on.
        val appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        val intentSenderLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { }
        // The update info arrives asynchronously. The flow starts only when an update is available
        // and the IMMEDIATE type is allowed. The Play library shows that type as a full-screen
        // flow that the user has to finish or cancel.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    intentSenderLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                )
            }
        }

        // Runs before setContent, so the target fields already hold the launch intent's values at
        // the first composition. Intents that arrive later come through onNewIntent.
        handleIntent(intent)
        
        // The same preference file that attachBaseContext reads. Here the language key seeds the
        // LocaleManager, and the effect below writes it back.
        val prefs = getSharedPreferences("duetrack_prefs", Context.MODE_PRIVATE)
        setContent {
            // Kept with remember, so it survives recomposition. It does not survive the activity
            // being recreated, because the whole composition is rebuilt then.
            val themeManager = remember { ThemeManager(this) }
            MyApplicationTheme(themeManager = themeManager) {
                // The country saved with the profile and the language saved below come back on
                // each start.
                val localeManager = remember {
                    LocaleManager().apply {
                        // Reads the stored profile once, when the locale manager is first built. A
                        // country code with no match in LocalizationData.countries leaves the
                        // LocaleManager's own default country in place.
                        val countryCode = UserProfileManager(this@MainActivity).userProfile.countryCode
                        LocalizationData.countries.find { it.code == countryCode }?.let { updateCountry(it) }
                        updateLanguage(prefs.getString("app_language", "en") ?: "en")
                    }
                }
                // Keyed on the language code, so it runs on the first composition and after each
                // change. Each run saves the code and updates the application context's resources.
                // The first run writes back the value that was just read.
                LaunchedEffect(localeManager.currentLanguageCode) {
                    prefs.edit().putString("app_language", localeManager.currentLanguageCode).apply()
                    LanguageManager.updateResources(applicationContext, localeManager.currentLanguageCode)
                }
                ProvideLocaleManager(localeManager = localeManager) {
                    // The target fields are read here during composition. When onNewIntent changes
                    // them, this call recomposes with the new targets.
                    MainAppNavigation(
                        initialCommitmentId = targetCommitmentId,
                        initialNoteId = targetNoteId,
                        initialCircleId = targetCircleId,
                        initialCircleInviteCode = targetCircleCode,
                        themeManager = themeManager,
                        onDeepLinkOpened = {
                            // Used up: the lists changing won't open it again, and the same link
                            // arriving again is a new target.
                            targetCommitmentId = -1L
                            targetNoteId = -1L
                            targetCircleId = -1L
                            targetCircleCode = null
                        }
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the activity's stored intent, so later getIntent calls return this
        // one and not the launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Each call resets the commitment and note targets to the extras' values, or to -1 when an
     * extra is absent. A new intent without extras therefore clears a pending commitment or note
     * target. The circle targets change only when a Circle link is present. For example, an intent
     * with extra target_note_id 5 and a Commitment link with id 9 leaves the note target at 5 and
     * the commitment target at 9.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            targetCommitmentId = intent.getLongExtra("target_commitment_id", -1L)
            targetNoteId = intent.getLongExtra("target_note_id", -1L)
            
            // When parseDeepLink returns null, the null branch below leaves the values taken from
            // the extras unchanged.
            val deepLinkDest = DeepLinkHelper.parseDeepLink(intent.data)
            when (deepLinkDest) {
                is DeepLinkDestination.Commitment -> targetCommitmentId = deepLinkDest.id
                is DeepLinkDestination.Note -> targetNoteId = deepLinkDest.id
                is DeepLinkDestination.Circle -> {
                    targetCircleId = deepLinkDest.id
                    targetCircleCode = deepLinkDest.inviteCode
                }
                null -> {}
            }
        }
    }
}

/**
 * The effects above the three-way branch run whichever branch is showing. This includes the
 * permission, lock, deep-link and snackbar effects, which stay active during onboarding and while
 * the lock overlay is up. Which branch shows is decided again from the userProfile flags on each
 * recomposition.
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
    onLogout: () -> Unit = {},
    onDeepLinkOpened: () -> Unit = {}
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
    
    // Keyed on Unit, so it runs once each time DueTrackApp enters the composition. On API 33 and
    // later it asks only while the permission is not granted. Older versions have no runtime
    // notification permission, so nothing is asked there.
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

    // Each flow becomes a State object. The object is kept for passing down, and the delegated
    // value is read where DueTrackApp itself needs the list. Snippets keep only the State object,
    // because only child screens read them.
    val allCommitmentsState = viewModel.allCommitments.collectAsState()
    val allCommitments by allCommitmentsState
    val allPaymentsState = viewModel.allPayments.collectAsState()
    val allPayments by allPaymentsState
    val allCategoriesState = viewModel.allCategories.collectAsState()
    val allCategories by allCategoriesState
    val allNotesState = viewModel.allNotes.collectAsState()
    val allNotes by allNotesState
    val allSnippetsState = viewModel.allSnippets.collectAsState()
    val allCirclesState = viewModel.allCircles.collectAsState()
    val allCircles by allCirclesState
    val allCircleMembersState = viewModel.allCircleMembers.collectAsState()
    val allCircleMembers by allCircleMembersState

    // The State holders themselves are handed to the scaffold pieces, which read them where needed.
    val selectedTabState = viewModel.selectedTab.collectAsState()
    val selectedTab by selectedTabState
    val searchQueryState = viewModel.searchQuery.collectAsState()
    val selectedCategoryFilterState = viewModel.selectedCategoryFilter.collectAsState()
    val selectedStatusFilterState = viewModel.selectedStatusFilter.collectAsState()
    val selectedCalendarDateMillisState = viewModel.selectedCalendarDateMillis.collectAsState()

    // The sheet is shown while this flag is true. editingCommitment is passed along as the sheet's
    // existing commitment.
    val showAddEditSheet by viewModel.showAddEditSheet.collectAsState()
    val editingCommitment by viewModel.editingCommitment.collectAsState()

    val showAddEditNoteSheet by viewModel.showAddEditNoteSheet.collectAsState()
    val editingNote by viewModel.editingNote.collectAsState()

    val showAddEditSnippetSheet by viewModel.showAddEditSnippetSheet.collectAsState()
    val editingSnippet by viewModel.editingSnippet.collectAsState()

    // When either of these is non-null, a PaymentHistorySheet for that commitment is shown below.
    // Each sheet is closed through its own view model call.
    val historyCommitment by viewModel.historyCommitment.collectAsState()
    val quickPayCommitment by viewModel.quickPayCommitment.collectAsState()
    // Drives the snackbar effect further down. Each new non-null message is shown once and then
    // cleared.
    val userMessage by viewModel.userMessage.collectAsState()

    // Credentials and Onboarding Wizard state
    val profileManager = viewModel.profileManager
    // Read again on each recomposition of DueTrackApp and captured by the effects and lambdas
    // created in that pass.
    val userProfile = profileManager.userProfile
    val localeManager = LocalLocaleManager.current
    
    // Onboarding Wizard State
    val onboardingStepState = remember { mutableStateOf(0) } // 0: Pager, 1: Verification, 2: Profile Setup
    val onboardingStep by onboardingStepState
    
    // Seeded from the locale manager only on the first composition. After that, only the pager's
    // first callback changes it, and step 1 uses its name to choose a verification screen.
    var chosenCountry by remember { mutableStateOf(localeManager.selectedCountry) }
    var chosenLanguageCode by remember { mutableStateOf(localeManager.currentLanguageCode) }
    // Filled by the verification callbacks before step 2 and passed to ProfileSetupScreen. The
    // channel starts as "SIM". The global path replaces it with the channel returned in its
    // result.
    val verifiedPhoneNumberState = remember { mutableStateOf("") }
    val verifiedHardwareBindingTokenState = remember { mutableStateOf("") }
    val verifiedChannelState = remember { mutableStateOf("SIM") }

    val scope = rememberCoroutineScope()
    val backupManager = viewModel.backupManager
    val lastBackupMessage = backupManager.lastBackupMessage
    val isBackingUp = backupManager.isBackingUp
    // The lookup runs again only when the backup message or the in-progress flag differs from the
    // previous composition. Otherwise the earlier snapshot is reused and offered on the onboarding
    // pager.
    val latestSnapshot = remember(lastBackupMessage, isBackingUp) {
        backupManager.getLatestBackupSnapshot()
    }
    val showConnectAccountSheetState = remember { mutableStateOf(false) }
    var showConnectAccountSheet by showConnectAccountSheetState

    // Initialize Bottom Navigation Shortcut Manager
    val bottomMenuShortcutsManager = remember { BottomMenuShortcutsManager(context) }

    // Shared by the drawer, the back handler and both bars, so opening or closing it from any of
    // them acts on the same drawer.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    // SAF Launchers and Dialog states
    val restoreFileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // The picker returns null when the user cancels, and then nothing happens. The restore
            // runs in the composition's coroutine scope, so it is cancelled if DueTrackApp leaves
            // the composition.
            scope.launch { restoreBackupFromUri(backupManager, uri, viewModel, userProfile, profileManager) }
        }
    }

    val showUserProfileDialogState = remember { mutableStateOf(false) }
    var showUserProfileDialog by showUserProfileDialogState
    val showUniversalSearchState = remember { mutableStateOf(false) }
    var showUniversalSearch by showUniversalSearchState

    // Initialize Offline Peer Guide infrastructure
    val peerManager = remember { OfflinePeerManager.getInstance(context) }
    // A non-null item opens the OfflineAssignSheet below. The screens' onTransferToCircle lambdas
    // set it, and the sheet's dismiss sets it back to null.
    val offlineAssignItemState = remember { mutableStateOf<OfflineAssignmentItem?>(null) }
    var offlineAssignItem by offlineAssignItemState
    val showRadarDialogState = remember { mutableStateOf(false) }
    var showRadarDialog by showRadarDialogState
    // The peer manager exposes pending incoming requests. While this value is non-null, the accept
    // or decline dialog is shown.
    val incomingRequest by peerManager.incomingRequest.collectAsState()

    // Stop peer registration when the app leaves the composition
    DisposableEffect(peerManager) {
        // DisposableEffect must return a DisposableEffectResult. This class is used in place of an
        // onDispose block and calls destroy when the key changes or the composable leaves.
        PeerManagerDisposable(peerManager)
    }

    // ── App Lock Background Detection ────────────────────────────────────
    val isAppLockEnabled = userProfile.isAppLockEnabled
    val lifecycleOwner = LocalLifecycleOwner.current
    
    // The observer is added here, and the returned ObserverDisposable is the result run when any
    // key changes or the composable leaves. The lock is triggered on ON_STOP, which fires once the
    // activity is no longer visible.
    DisposableEffect(lifecycleOwner, profileManager, isAppLockEnabled) {
        val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
                // The profile's flag is checked inside the callback as well, not only through the
                // effect key.
                if (userProfile.isAppLockEnabled) {
                    profileManager.lockApp()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Toggle FLAG_SECURE on the window while app lock is enabled
    // This effect also re-runs when profileManager.isBackgroundLocked changes. onDispose clears
    // FLAG_SECURE before each re-run, so every run starts from a cleared window and sets the flag
    // again only if app lock is enabled. If the context is not an Activity, the window is null and
    // nothing is changed.
    DisposableEffect(isAppLockEnabled, profileManager.isBackgroundLocked) {
        val window = (context as? android.app.Activity)?.window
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
        // The list is a key too. If the item is not loaded yet, nothing happens, and the effect
        // runs again when the list emits. For example, id 42 opens once a list containing 42
        // arrives. An id that is never found stays pending. A found commitment opens on its
        // payment history, not the edit sheet.
        if (initialCommitmentId != -1L) {
            val item = allCommitments.find { it.id == initialCommitmentId }
            if (item != null) {
                viewModel.setTab(1)
                viewModel.openPaymentHistory(item)
                onDeepLinkOpened()
            }
        }
    }

    // Deep Link focus on startup for Note ID
    LaunchedEffect(initialNoteId, allNotes) {
        // Works like the commitment case, but a found note opens in the edit sheet on tab 2.
        if (initialNoteId != -1L) {
            val item = allNotes.find { it.id == initialNoteId }
            if (item != null) {
                viewModel.setTab(2)
                viewModel.openEditNote(item)
                onDeepLinkOpened()
            }
        }
    }

    // Deep Link focus on startup for Circles
    LaunchedEffect(initialCircleId, initialCircleInviteCode, allCircles) {
        // The lookup runs only when the circle id is not -1. The invite code is a second way to
        // match and is compared without case, so the code "ab12" finds a circle stored as "AB12"
        // even when the ids differ. A target with only an invite code and id -1 is not opened
        // here.
        if (initialCircleId != -1L) {
            val circle = allCircles.find { it.id == initialCircleId || (initialCircleInviteCode != null && it.inviteCode.equals(initialCircleInviteCode, ignoreCase = true)) }
            if (circle != null) {
                viewModel.setTab(3)
                viewModel.selectCircle(circle.id)
                onDeepLinkOpened()
            }
        }
    }

    // Snackbar Launch
    LaunchedEffect(userMessage) {
        if (userMessage != null) {
            // showSnackbar suspends until the snackbar closes, so the message is cleared only
            // after that. Clearing it lets the same text show again later. A new message that
            // arrives while this one is showing cancels this run and starts another.
            snackbarHostState.showSnackbar(message = userMessage!!)
            viewModel.clearUserMessage()
        }
    }

    // ── Onboarding Intercept ──
    if (!userProfile.isProfileSetupCompleted) {
        // Step 0 shows the pager, step 1 verifies, and step 2 sets up the profile. Leaving
        // onboarding does not depend on the step. It happens when isProfileSetupCompleted reads
        // true on a later recomposition.
        when (onboardingStep) {
            0 -> {
                // The pager's callbacks are positional. The first stores the choices and moves to
                // step 1. The second only updates the locale so the pager's preview changes. The
                // third restores a local snapshot. The fourth opens the file picker. The last
                // argument is the snapshot on offer.
                OnboardingPagerScreen(
                    { country, language ->
                        chosenCountry = country
                        chosenLanguageCode = language.code
                        localeManager.updateCountry(country)
                        localeManager.updateLanguage(language.code)
                        // The locale manager is updated before the step changes, so step 1 already
                        // draws in the chosen language and country.
                        setOnboardingStep(onboardingStepState, 1)
                    },
                    { _, _, _, _, country, language ->
                        localeManager.updateCountry(country)
                        localeManager.updateLanguage(language.code)
                    },
                    { snapshot ->
                        scope.launch { restoreSnapshotAndNotify(backupManager, snapshot, profileManager, viewModel) }
                    },
                    {
                        // Open the file picker to restore a backup
                        restoreFileLauncher.launch("*/*")
                    },
                    latestSnapshot
                )
            }
            1 -> {
                // Only a country whose name equals "India", in any case, gets the SIM screen.
                // Every other country goes through the global screen with the country preselected.
                if (chosenCountry.name.equals("India", ignoreCase = true)) {
                    // Both screens' onInitiateProfileSetup returns to step 0, the pager, and not
                    // forward to profile setup.
                    LocalSimVerificationScreen(
                        onVerificationSuccess = { result ->
                            onSimBound(verifiedPhoneNumberState, verifiedHardwareBindingTokenState, verifiedChannelState, onboardingStepState, result)
                        },
                        onInitiateProfileSetup = {
                            onOnboardingBack(onboardingStepState)
                        },
                        buttonTitle = "Proceed to Profile Creation"
                    )
                } else {
                    GlobalVerificationScreen(
                        preselectedCountry = chosenCountry,
                        onVerificationSuccess = { result ->
                            onGlobalVerified(verifiedPhoneNumberState, verifiedHardwareBindingTokenState, verifiedChannelState, onboardingStepState, result)
                        },
                        onInitiateProfileSetup = {
                            onOnboardingBack(onboardingStepState)
                        }
                    )
                }
            }
            2 -> {
                // Receives the number, token and channel that step 1 saved. onSetupComplete does
                // nothing, so leaving this screen relies on the profile flag checked above.
                ProfileSetupScreen(
                    profileManager = profileManager,
                    preselectedCountry = chosenCountry,
                    preloadedIdentifier = verifiedPhoneNumberState.value,
                    preloadedToken = verifiedHardwareBindingTokenState.value,
                    preloadedChannel = verifiedChannelState.value,
                    onSetupComplete = {
                        // Onboarding is immediately active
                        onNoOpAction()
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
                onNoOpAction()
            }
        )
    } else {
        // Cached by list identity. A new list emission recomputes the summaries, but a plain
        // recomposition does not.
        val dailySummary = remember(allCommitments, allNotes) { viewModel.computeDailySummary(allCommitments, allNotes) }
        val monthlyTrends = remember(allCommitments, allPayments) { viewModel.computeMonthlyTrends(allCommitments, allPayments) }
        val categoryBreakdown = remember(allCommitments) { viewModel.computeCategoryBreakdown(allCommitments) }

        // ── Back Press Handler Interception ────────────────────────────────
        BackHandler(enabled = drawerState.isOpen || selectedTab != 0) {
            // When the handler is disabled (drawer closed and tab 0), back goes to the system.
            // Closing the drawer takes priority over switching tabs.
            onDrawerBack(drawerState, scope, viewModel, selectedTabState)
        }

        // The drawer and the scaffold get the same State and MutableState holders. A flag set from
        // either one, such as showing search, opens the same sheet below.
        ModalNavigationDrawer(
            drawerState = drawerState,
            gesturesEnabled = true,
            drawerContent = {
                DrawerContent(
                    userProfile = userProfile,
                    shortcutsManager = bottomMenuShortcutsManager,
                    viewModel = viewModel,
                    profileManager = profileManager,
                    coroutineScope = scope,
                    drawerState = drawerState,
                    selectedTabDelegate = selectedTabState,
                    showUniversalSearchDelegate = showUniversalSearchState,
                    showRadarDialogDelegate = showRadarDialogState,
                    showUserProfileDialogDelegate = showUserProfileDialogState
                )
            },
            content = {
                MainScaffold(
                    userProfile = userProfile,
                    coroutineScope = scope,
                    drawerState = drawerState,
                    selectedTabDelegate = selectedTabState,
                    viewModel = viewModel,
                    showUserProfileDialogDelegate = showUserProfileDialogState,
                    showRadarDialogDelegate = showRadarDialogState,
                    showUniversalSearchDelegate = showUniversalSearchState,
                    shortcutsManager = bottomMenuShortcutsManager,
                    profileManager = profileManager,
                    snackbarHostState = snackbarHostState,
                    dailySummary = dailySummary,
                    monthlyTrends = monthlyTrends,
                    categoryBreakdown = categoryBreakdown,
                    commitmentsDelegate = allCommitmentsState,
                    paymentsDelegate = allPaymentsState,
                    categoriesDelegate = allCategoriesState,
                    notesDelegate = allNotesState,
                    snippetsDelegate = allSnippetsState,
                    themeManager = themeManager ?: remember { ThemeManager(context) },
                    onLogout = onLogout,
                    circlesDelegate = allCirclesState,
                    allCircleMembersDelegate = allCircleMembersState,
                    showConnectAccountSheetDelegate = showConnectAccountSheetState,
                    searchQueryDelegate = searchQueryState,
                    selectedCatFilterDelegate = selectedCategoryFilterState,
                    selectedStatusFilterDelegate = selectedStatusFilterState,
                    offlineAssignItemDelegate = offlineAssignItemState,
                    selectedCalendarDateDelegate = selectedCalendarDateMillisState
                )
            }
        )

        // ── Sheet Overlays & Alerts ────────────────────────────────────────
        if (showAddEditSheet) {
            // Shown while the view model's flag is true. Saving and dismissing both go through the
            // view model, which is expected to clear the flag.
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
        // matches the item. They differ only in which state their dismiss clears. Each shows the
        // due as it is now in the list, so a payment made in the open sheet is seen by the next.
        historyCommitment?.let { opened ->
            val item = allCommitments.find { it.id == opened.id } ?: opened
            // Filtered on each recomposition. For example, payments for commitment ids 3, 3 and 5
            // give two rows when the sheet is for commitment 3.
            val paymentsForItem = allPayments.filter { it.commitmentId == item.id }
            PaymentHistorySheet(
                commitment = item,
                payments = paymentsForItem,
                onDismiss = { viewModel.closePaymentHistory() },
                onAddPayment = { amt, notes, status, ts -> viewModel.addPayment(item, amt, notes, status, ts) }
            )
        }

        quickPayCommitment?.let { opened ->
            val item = allCommitments.find { it.id == opened.id } ?: opened
            val paymentsForItem = allPayments.filter { it.commitmentId == item.id }
            PaymentHistorySheet(
                commitment = item,
                payments = paymentsForItem,
                onDismiss = { viewModel.closeQuickPay() },
                onAddPayment = { amt, notes, status, ts -> viewModel.addPayment(item, amt, notes, status, ts) }
            )
        }

        // onNavigate stores targetPage as the selected calendar date and then switches to tab 4,
        // the calendar screen. Lock and logout close the dialog before acting.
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
            // Copied into a local, so the lambdas below use the item read in this composition.
            val item = offlineAssignItem!!
            OfflineAssignSheet(
                item = item,
                peerManager = peerManager,
                onDismiss = {
                    offlineAssignItem = null
                },
                onAssignSuccess = { receipt ->
                    scope.launch {
                        // Runs only when the sheet reports a receipt. The snackbar is shown in the
                        // composition scope and does not block the sheet.
                        showAssignedSnackbar(snackbarHostState, receipt)
                    }
                }
            )
        }

        if (incomingRequest != null) {
            // Decline goes straight to the peer manager. Accept runs in a coroutine, because
            // acceptance suspends.
            val req = incomingRequest!!
            IncomingAssignmentDialog(
                request = req,
                onAccept = {
                    scope.launch {
                        // The confirmation snackbar appears only after the acceptance returns.
                        acceptAssignment(peerManager, req, snackbarHostState)
                    }
                },
                onDecline = { peerManager.declineIncomingAssignment() }
            )
        }

        // The radar dialog is controlled only by this flag, which the drawer, both bars and the
        // dismiss set.
        if (showRadarDialog) {
            OfflinePeerRadarDialog(
                peerManager = peerManager,
                onDismiss = { showRadarDialog = false }
            )
        }

        if (showUniversalSearch) {
            // Picking a result closes the sheet, switches to the item's tab and opens its edit
            // sheet, so the edit sheet opens over the tab it belongs to.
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
            // onConnect starts an encrypted cloud sync and then hides the sheet. The sync call
            // returns before it finishes.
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

/**
 * A SIM check stores the SIM's mobile number and binding id as the verified identifier and token.
 * The channel is always "SIM". It then moves to step 2.
 */
private fun onSimBound(
    verifiedPhoneNumberDelegate: MutableState<String>,
    verifiedHardwareTokenDelegate: MutableState<String>,
    verifiedChannelTypeDelegate: MutableState<String>,
    onboardingStepDelegate: MutableState<Int>,
    simResult: SimBindingResult
) {
    setVerifiedPhoneNumber(verifiedPhoneNumberDelegate, simResult.mobileNumber)
    setVerifiedHardwareToken(verifiedHardwareTokenDelegate, simResult.bindingId)
    setVerifiedChannelType(verifiedChannelTypeDelegate, "SIM")
    setOnboardingStep(onboardingStepDelegate, 2)
}

/**
 * Used by both verification screens to go back to the pager.
 */
private fun onOnboardingBack(
    onboardingStepDelegate: MutableState<Int>
) {
    setOnboardingStep(onboardingStepDelegate, 0)
}

/**
 * Stores the global result's identifier, token and channel, then moves to step 2.
 */
private fun onGlobalVerified(
    verifiedPhoneNumberDelegate: MutableState<String>,
    verifiedHardwareTokenDelegate: MutableState<String>,
    verifiedChannelTypeDelegate: MutableState<String>,
    onboardingStepDelegate: MutableState<Int>,
    globalResult: GlobalVerificationResult
) {
    setVerifiedPhoneNumber(verifiedPhoneNumberDelegate, globalResult.identifier)
    setVerifiedHardwareToken(verifiedHardwareTokenDelegate, globalResult.verificationToken)
    setVerifiedChannelType(verifiedChannelTypeDelegate, globalResult.channel)
    setOnboardingStep(onboardingStepDelegate, 2)
}

// Intentionally does nothing.
private fun onNoOpAction() {
}

/**
 * Called only while the back handler is enabled. An open drawer is closed first. Otherwise any tab
 * other than 0 goes back to tab 0.
 */
private fun onDrawerBack(
    drawerState: DrawerState,
    coroutineScope: CoroutineScope,
    viewModel: MainViewModel,
    selectedTabDelegate: State<Int>
) {
    if (drawerState.isOpen) {
        coroutineScope.launch { closeDrawer(drawerState) }
    } else if (selectedTabValue(selectedTabDelegate) != 0) {
        viewModel.setTab(0)
    }
}

/**
 * Uses the same action tags as BottomBarContent. An unknown tag does nothing. Closing the drawer
 * is a suspend call, so it runs in the given scope.
 */
@Composable
private fun DrawerContent(
    userProfile: UserProfile,
    shortcutsManager: BottomMenuShortcutsManager,
    viewModel: MainViewModel,
    profileManager: UserProfileManager,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    selectedTabDelegate: State<Int>,
    showUniversalSearchDelegate: MutableState<Boolean>,
    showRadarDialogDelegate: MutableState<Boolean>,
    showUserProfileDialogDelegate: MutableState<Boolean>
) {
    val currentSelectedTab = selectedTabValue(selectedTabDelegate)
    AppNavigationDrawerContent(
        userProfile = userProfile,
        currentSelectedTab = currentSelectedTab,
        shortcutsManager = shortcutsManager,
        onTabSelected = { target -> viewModel.setTab(target) },
        onActionSelected = { action ->
            when (action) {
                "SEARCH" -> setShowUniversalSearch(showUniversalSearchDelegate, true)
                "LOCK" -> profileManager.lockApp()
                "RADAR" -> setShowRadarDialog(showRadarDialogDelegate, true)
                "PROFILE" -> setShowUserProfileDialog(showUserProfileDialogDelegate, true)
                else -> { /* Ignore unrecognized actions */ }
            }
        },
        onCloseDrawer = { coroutineScope.launch { closeDrawer(drawerState) } }
    )
}

/**
 * Wires the top bar, bottom bar and snackbar host around the tab body. Every piece gets the same
 * State holders, so a change made in one piece reaches all of them.
 */
@Composable
private fun MainScaffold(
    userProfile: UserProfile,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    selectedTabDelegate: State<Int>,
    viewModel: MainViewModel,
    showUserProfileDialogDelegate: MutableState<Boolean>,
    showRadarDialogDelegate: MutableState<Boolean>,
    showUniversalSearchDelegate: MutableState<Boolean>,
    shortcutsManager: BottomMenuShortcutsManager,
    profileManager: UserProfileManager,
    snackbarHostState: SnackbarHostState,
    dailySummary: DailySummary,
    monthlyTrends: List<MonthSpendTrend>,
    categoryBreakdown: List<CategorySpendBreakdown>,
    commitmentsDelegate: State<List<CommitmentEntity>>,
    paymentsDelegate: State<List<PaymentHistoryEntity>>,
    categoriesDelegate: State<List<CustomCategoryEntity>>,
    notesDelegate: State<List<NoteEntity>>,
    snippetsDelegate: State<List<SnippetEntity>>,
    themeManager: ThemeManager,
    onLogout: () -> Unit,
    circlesDelegate: State<List<CircleEntity>>,
    allCircleMembersDelegate: State<List<CircleMemberEntity>>,
    showConnectAccountSheetDelegate: MutableState<Boolean>,
    searchQueryDelegate: State<String>,
    selectedCatFilterDelegate: State<String>,
    selectedStatusFilterDelegate: State<String>,
    offlineAssignItemDelegate: MutableState<OfflineAssignmentItem?>,
    selectedCalendarDateDelegate: State<Long>
) {
    // Any bottom inset from the keyboard greater than 0dp counts as the keyboard being shown. That
    // hides the bottom bar and changes the command box padding below.
    val imeBottomPadding = WindowInsets.ime.asPaddingValues().calculateBottomPadding()
    val isImeVisible = imeBottomPadding > 0.dp

    // contentWindowInsets is safeDrawing, so paddingValues covers the system bars and the keyboard
    // as well as the top and bottom bars.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBarContent(
                userProfile = userProfile,
                coroutineScope = coroutineScope,
                drawerState = drawerState,
                selectedTab = selectedTabDelegate,
                viewModel = viewModel,
                showUserProfileDialog = showUserProfileDialogDelegate,
                showRadarDialog = showRadarDialogDelegate,
                showUniversalSearch = showUniversalSearchDelegate
            )
        },
        bottomBar = {
            BottomBarContent(
                isImeVisible = isImeVisible,
                shortcutsManager = shortcutsManager,
                viewModel = viewModel,
                profileManager = profileManager,
                coroutineScope = coroutineScope,
                drawerState = drawerState,
                selectedTab = selectedTabDelegate,
                showUniversalSearch = showUniversalSearchDelegate,
                showRadarDialog = showRadarDialogDelegate,
                showUserProfileDialog = showUserProfileDialogDelegate
            )
        },
        snackbarHost = {
            SnackbarHostContent(snackbarHostState = snackbarHostState)
        },
        contentWindowInsets = WindowInsets.safeDrawing
    ) { paddingValues ->
        DueTrackAppContent(
            dailySummary = dailySummary,
            monthlyTrends = monthlyTrends,
            categoryBreakdown = categoryBreakdown,
            profileManager = profileManager,
            viewModel = viewModel,
            userProfile = userProfile,
            commitmentsState = commitmentsDelegate,
            allPaymentsState = paymentsDelegate,
            allCustomCategoriesState = categoriesDelegate,
            notesState = notesDelegate,
            allSnippetsState = snippetsDelegate,
            themeManager = themeManager,
            onLogout = onLogout,
            isImeVisible = isImeVisible,
            selectedTabState = selectedTabDelegate,
            circlesState = circlesDelegate,
            allCircleMembersState = allCircleMembersDelegate,
            showConnectAccountSheetState = showConnectAccountSheetDelegate,
            showUniversalSearchState = showUniversalSearchDelegate,
            searchQueryState = searchQueryDelegate,
            selectedCatFilterState = selectedCatFilterDelegate,
            selectedStatusFilterState = selectedStatusFilterDelegate,
            offlineAssignItemState = offlineAssignItemDelegate,
            selectedCalendarDateState = selectedCalendarDateDelegate,
            showUserProfileDialogState = showUserProfileDialogDelegate,
            innerPadding = paddingValues
        )
    }
}

// Top bar of the app scaffold: profile, side menu, radar, search and tab 7 toggle actions.
@Composable
private fun TopBarContent(
    userProfile: UserProfile,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    selectedTab: State<Int>,
    viewModel: MainViewModel,
    showUserProfileDialog: MutableState<Boolean>,
    showRadarDialog: MutableState<Boolean>,
    showUniversalSearch: MutableState<Boolean>
) {
    TopLogoBar(
        userProfile = userProfile,
        onProfileClick = {
            showUserProfileDialog.value = true
        },
        onMenuClick = {
            coroutineScope.launch {
                openDrawer(drawerState)
            }
        },
        onOfflineRadarClick = {
            showRadarDialog.value = true
        },
        onSearchClick = {
            showUniversalSearch.value = true
        },
        onCalculatorClick = {
            // Toggles between tab 7 and the first tab
            if (selectedTab.value == 7) {
                // Pressing it on tab 7 goes back to tab 0, and pressing it on any other tab opens
                // tab 7. Tab 7 is the CalculatorScreen in DueTrackAppContent.
                viewModel.setTab(0)
            } else {
                viewModel.setTab(7)
            }
        },
        isCalculatorActive = selectedTab.value == 7
    )
}

// Bottom bar of the app scaffold, hidden while the keyboard is shown.
@Composable
private fun BottomBarContent(
    isImeVisible: Boolean,
    shortcutsManager: BottomMenuShortcutsManager,
    viewModel: MainViewModel,
    profileManager: UserProfileManager,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    selectedTab: State<Int>,
    showUniversalSearch: MutableState<Boolean>,
    showRadarDialog: MutableState<Boolean>,
    showUserProfileDialog: MutableState<Boolean>
) {
    // Composing nothing while the keyboard is shown also removes the bar's height from the
    // scaffold's padding.
    if (!isImeVisible) {
        // The same tags as the drawer's actions. The when has no else branch, so an unknown tag
        // does nothing.
        SlidableBottomMenu(
            selectedTab = selectedTab.value,
            shortcutsManager = shortcutsManager,
            onTabSelected = { tab ->
                viewModel.setTab(tab)
            },
            onFastActionTrigger = { actionTag ->
                when (actionTag) {
                    "SEARCH" -> showUniversalSearch.value = true
                    "LOCK" -> profileManager.lockApp()
                    "RADAR" -> showRadarDialog.value = true
                    "PROFILE" -> showUserProfileDialog.value = true
                }
            },
            onOpenSideMenu = {
                coroutineScope.launch {
                    openDrawer(drawerState)
                }
            }
        )
    }
}

@Composable
private fun SnackbarHostContent(snackbarHostState: SnackbarHostState) {
    // Only the host is defined here. The messages come from the userMessage effect and the
    // assignment helpers.
    SnackbarHost(hostState = snackbarHostState)
}

// Body of the main app content: the screen chosen by the selected tab, and the
// quick command bar shown over the first four tabs.
@Composable
private fun DueTrackAppContent(
    selectedTabState: State<Int>,
    innerPadding: PaddingValues,
    commitmentsState: State<List<CommitmentEntity>>,
    allPaymentsState: State<List<PaymentHistoryEntity>>,
    notesState: State<List<NoteEntity>>,
    circlesState: State<List<CircleEntity>>,
    allCircleMembersState: State<List<CircleMemberEntity>>,
    allSnippetsState: State<List<SnippetEntity>>,
    allCustomCategoriesState: State<List<CustomCategoryEntity>>,
    dailySummary: DailySummary,
    monthlyTrends: List<MonthSpendTrend>,
    categoryBreakdown: List<CategorySpendBreakdown>,
    showUniversalSearchState: MutableState<Boolean>,
    showConnectAccountSheetState: MutableState<Boolean>,
    viewModel: MainViewModel,
    userProfile: UserProfile,
    profileManager: UserProfileManager,
    searchQueryState: State<String>,
    selectedCatFilterState: State<String>,
    selectedStatusFilterState: State<String>,
    offlineAssignItemState: MutableState<OfflineAssignmentItem?>,
    selectedCalendarDateState: State<Long>,
    themeManager: ThemeManager,
    isImeVisible: Boolean,
    onLogout: () -> Unit,
    showUserProfileDialogState: MutableState<Boolean>
) {
    // padding applies the scaffold's insets once, and consumeWindowInsets marks them as used, so
    // screens that read insets do not apply them again.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding).consumeWindowInsets(innerPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // Tab 0 is the dashboard, 1 commitments, 2 notes, 3 circles, 4 calendar, 5 settings, 6
        // vault, 7 calculator and 8 snippets. Any other value shows no screen.
        when (selectedTabState.value) {
            0 -> {
                val commitments by commitmentsState
                val notes by notesState
                val circles by circlesState
                val circleMembers by allCircleMembersState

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
                                showConnectAccountSheetState.value = true
                            } else {
                                viewModel.restoreFromEncryptedCloudSync()
                            }
                        }
                    },
                    onOpenSearch = remember { { showUniversalSearchState.value = true } },
                    onTransferToCircle = remember { { offlineAssignItemState.value = it } }
                )
            }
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
                    onConnectCloud = remember { { showConnectAccountSheetState.value = true } },
                    onTransferToCircle = remember { { offlineAssignItemState.value = it } }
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
                    onDeleteNote = remember(viewModel) { { viewModel.deleteNote(it) } },
                    onTransferToCircle = remember { { offlineAssignItemState.value = it } }
                )
            }
            5 -> {
                val lockManager = viewModel.lockManager
                val backupManager = viewModel.backupManager
                val customCats by allCustomCategoriesState
                val syncManager = viewModel.syncManager

                SettingsScreen(
                    lockManager = lockManager,
                    backupManager = backupManager,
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
            6 -> {
                PasswordVaultScreen(
                    viewModel = viewModel,
                    onSyncToCloud = remember(viewModel) { { viewModel.performEncryptedCloudSync() } }
                )
            }
            7 -> {
                CalculatorScreen(
                    viewModel = viewModel,
                    onBack = remember(viewModel) { { viewModel.setTab(0) } },
                    onSaveAmount = remember(viewModel) { { amount, title, category ->
                        val isCommitTab = viewModel.calculatorSaveTab.value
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

        // The quick command box is shown only over tabs 0 to 3. It is aligned to the bottom, no
        // wider than 680dp, and sits 8dp above the keyboard when the keyboard is shown and 4dp
        // otherwise.
        if (selectedTabState.value in 0..3) {
            val circles by circlesState
            val circleMembers by allCircleMembersState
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

// Small action handlers for the main screen that forward commitment, note, tab, filter and calendar
// events to the view model.
fun addCommitmentFromMenu(viewModel: MainViewModel) { viewModel.openAddCommitment() }
/**
 * Each of these one-line helpers makes a single view model call. The few that take a MutableState
 * only set a flag that DueTrackApp reads.
 */
fun addNoteFromMenu(viewModel: MainViewModel) { viewModel.openAddNote() }
fun editNoteFromList(viewModel: MainViewModel, note: NoteEntity) { viewModel.openEditNote(note) }
fun deleteNoteFromList(viewModel: MainViewModel, note: NoteEntity) { viewModel.deleteNote(note) }
fun toggleNotePinFromList(viewModel: MainViewModel, note: NoteEntity) { viewModel.toggleNotePin(note) }
/**
 * A commitment with an amount opens the quick-pay sheet so the user can enter what was paid.
 * Without an amount it is marked done at once, as a zero payment with fixed "MANUAL" labels.
 */
fun markCommitmentOrQuickPay(viewModel: MainViewModel, commitment: CommitmentEntity) { if (commitment.amount != null) viewModel.openQuickPay(commitment) else viewModel.recordPayment(commitment, 0.0, "Manual Mark", "MANUAL", "Marked as completed") }
fun openPaymentHistoryFromList(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openPaymentHistory(commitment) }
fun editCommitmentFromList(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.openEditCommitment(commitment) }
fun deleteCommitmentFromList(viewModel: MainViewModel, commitment: CommitmentEntity) { viewModel.deleteCommitment(commitment) }
fun selectCommitmentsTab(viewModel: MainViewModel) = viewModel.setTab(1)
fun selectNotesTab(viewModel: MainViewModel) = viewModel.setTab(2)
fun selectCirclesTab(viewModel: MainViewModel) = viewModel.setTab(3)
fun selectCircle(viewModel: MainViewModel, circleId: Long) { viewModel.selectCircle(circleId); viewModel.setTab(3) }
fun selectCalendarTab(viewModel: MainViewModel) = viewModel.setTab(4)
fun showUniversalSearchSheet(showUniversalSearch: MutableState<Boolean>) = setShowUniversalSearch(showUniversalSearch, true)
fun setSearchQueryFromField(viewModel: MainViewModel, it: String) = viewModel.setSearchQuery(it)
fun setCategoryFilterFromField(viewModel: MainViewModel, it: String) = viewModel.setCategoryFilter(it)
fun setStatusFilterFromField(viewModel: MainViewModel, it: String) = viewModel.setStatusFilter(it)
fun addCommitmentFromFab(viewModel: MainViewModel) = viewModel.openAddCommitment()
/**
 * Tags the item "COMMITMENT" and copies the commitment's own fields, including amount, currency,
 * due time and circle, in the order OfflineAssignmentItem expects.
 */
fun assignCommitmentToOffline(offlineAssignItem: MutableState<OfflineAssignmentItem?>, commitment: CommitmentEntity) { setOfflineAssignItem(offlineAssignItem, OfflineAssignmentItem("COMMITMENT", commitment.id, commitment.title, commitment.purposeNotes, commitment.amount, commitment.currency, commitment.dueDateTimeMillis, commitment.recurringType, commitment.category, commitment.customLabel, commitment.priority, commitment.circleId)) }
fun addNoteFromFab(viewModel: MainViewModel) = viewModel.openAddNote()
/**
 * Formats the date and time from one Date, so the title's day and the line's time agree. Both use
 * the device's default locale, and hh gives a 12-hour clock with an AM/PM marker.
 */
fun addVoiceNote(viewModel: MainViewModel, spoken: String) {
    val now = java.util.Date()
    val dateStr = java.text.SimpleDateFormat("EEE, dd MMM yyyy", java.util.Locale.getDefault()).format(now)
    val timeStr = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault()).format(now)
    viewModel.openAddNote(presetTitle = "Voice Log • $dateStr", presetContent = "• [$timeStr] $spoken", presetCategory = "Journal")
}
/**
 * Notes have no amount or recurrence, so the item gets null, "$", "NONE", "NOTE" and "MEDIUM" for
 * those positions. It also gets the note's reminder time and category tag.
 */
fun assignNoteToOffline(offlineAssignItem: MutableState<OfflineAssignmentItem?>, note: NoteEntity) { setOfflineAssignItem(offlineAssignItem, OfflineAssignmentItem("NOTE", note.id, note.title, note.content, null, "$", note.reminderDateTimeMillis, "NONE", "NOTE", note.categoryTag, "MEDIUM", note.circleId)) }
/**
 * Offline users get the connect sheet and stay on their current tab. Other users go to tab 3.
 */
fun selectTab3OrConnectAccount(userProfile: UserProfile, viewModel: MainViewModel, showConnectAccountSheet: MutableState<Boolean>) { if (userProfile.isOfflineUser) setShowConnectAccountSheet(showConnectAccountSheet, true) else viewModel.setTab(3) }
fun connectAccountFromSheet(showConnectAccountSheet: MutableState<Boolean>) { setShowConnectAccountSheet(showConnectAccountSheet, true) }
/**
 * The circle is selected before the sheet opens, and the sheet is given the circle and member ids
 * as presets. The note version below follows the same order.
 */
fun addCommitmentForCircle(viewModel: MainViewModel, circleId: Long, assignedMemberIds: String) { viewModel.selectCircle(circleId); viewModel.openAddCommitment(presetCircleId = circleId, presetAssignedMemberIds = assignedMemberIds) }
fun addNoteForCircle(viewModel: MainViewModel, circleId: Long, assignedMemberIds: String) { viewModel.selectCircle(circleId); viewModel.openAddNote(presetCircleId = circleId, presetAssignedMemberIds = assignedMemberIds) }
fun setSelectedCalendarDateFromPicker(viewModel: MainViewModel, it: Long) = viewModel.setSelectedCalendarDate(it)
fun addCommitmentOnDate(viewModel: MainViewModel, dateMillis: Long) = viewModel.openAddCommitment(presetDateMillis = dateMillis)

// State setters the handlers above use.
fun setShowUniversalSearch(showUniversalSearch: MutableState<Boolean>, show: Boolean) { showUniversalSearch.value = show }
fun setOfflineAssignItem(offlineAssignItem: MutableState<OfflineAssignmentItem?>, item: OfflineAssignmentItem?) { offlineAssignItem.value = item }
fun setShowConnectAccountSheet(showConnectAccountSheet: MutableState<Boolean>, show: Boolean) { showConnectAccountSheet.value = show }

/**
 * Shows the snackbar only when the result reports success. A failed accept shows nothing.
 */
private suspend fun acceptAssignment(
    peerManager: OfflinePeerManager,
    req: IncomingAssignmentRequest,
    snackbarHostState: SnackbarHostState
) {
    val res = peerManager.acceptIncomingAssignment(req)
    if (res.isSuccess) {
        snackbarHostState.showSnackbar("Accepted assignment from @${req.packet.senderUsername}!")
    }
}

private suspend fun showAssignedSnackbar(snackbarHostState: SnackbarHostState, receipt: AssignmentReceipt) {
    snackbarHostState.showSnackbar("Assigned ${receipt.itemTitle} to @${receipt.recipientUsername} offline!")
}

/**
 * Destroys the shared peer manager when the effect holding it ends.
 */
private class PeerManagerDisposable(private val peerManager: OfflinePeerManager) : DisposableEffectResult {
    override fun dispose() {
        peerManager.destroy()
    }
}

private class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}

/**
 * On success, an offline account named "Restored Vault" is set up only if the profile passed in
 * was not yet set up. On failure, the user is only told.
 */
private suspend fun restoreBackupFromUri(
    backupManager: AndroidBackupManager,
    uri: Uri,
    viewModel: MainViewModel,
    userProfile: UserProfile,
    userProfileManager: UserProfileManager
) {
    val success = backupManager.restoreBackupFromUri(uri)
    if (success) {
        viewModel.notifyUser("Restored all dues and notes successfully from backup!")
        // Set up an offline profile automatically if not set up yet
        if (!userProfile.isProfileSetupCompleted) {
            userProfileManager.setupOfflineAccount("Restored Vault", "", false, false)
        }
    } else {
        viewModel.notifyUser("Could not restore backup file. Please verify content.")
    }
}

/**
 * On success this always sets up an offline account, whatever the profile's state. The file-based
 * restore above first checks whether setup was completed.
 */
private suspend fun restoreSnapshotAndNotify(
    backupManager: AndroidBackupManager,
    snapshot: LocalBackupSnapshot,
    userProfileManager: UserProfileManager,
    viewModel: MainViewModel
) {
    val result = backupManager.restoreFromSnapshot(snapshot)
    if (result) {
        userProfileManager.setupOfflineAccount("Restored Vault")
        viewModel.notifyUser("Restored all dues and notes from device backup!")
    } else {
        viewModel.notifyUser("Failed to restore backup snapshot.")
    }
}

// State setters and readers the onboarding, drawer and scaffold pieces above use.
private fun setVerifiedPhoneNumber(state: MutableState<String>, value: String) { state.value = value }
private fun setVerifiedHardwareToken(state: MutableState<String>, value: String) { state.value = value }
private fun setVerifiedChannelType(state: MutableState<String>, value: String) { state.value = value }
private fun setOnboardingStep(state: MutableState<Int>, step: Int) { state.value = step }
/**
 * Reads the value from the holder when called, so the drawer and the back handler see the current
 * tab.
 */
private fun selectedTabValue(state: State<Int>): Int = state.value
private fun setShowRadarDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
private fun setShowUserProfileDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
