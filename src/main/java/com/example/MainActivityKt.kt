/*
 * Hosts the app's root composable, which routes between a guided onboarding flow, lock screens and
 * the main shell, based on a stored setup flag and the user profile collected from MainViewModel.
 * Onboarding keeps its choices (country, language, verified identity) in remembered local state.
 * When a verification channel succeeds, onboarding seeds initial app state from the due_prefs
 * preferences, marks the profile set up and raises the connect-account sheet. After setup, a
 * locked profile sees a PIN, pattern or biometric screen picked by preferredAuthMode; otherwise a
 * fixed cascade picks milestone, wipe, vault, reset-PIN or the main shell. Side effects tie the
 * offline peer manager, the background lock trigger and the secure-window flag to composition.
 */
@file:JvmName("MainActivityKt")

package com.example

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.backup.AndroidBackupManager
import com.example.offline.OfflineAssignmentItem
import com.example.ui.MainViewModel
import com.example.ui.localization.LocaleManager
import kotlinx.coroutines.launch

/**
 * Most state is read from the view model's flows, so recompositions follow the view model.
 * Onboarding step, choices and dialog flags live in remember, so they are kept across
 * recompositions but dropped whenever this composable leaves composition.
 */
@Composable
private fun DueTrackApp(viewModel: MainViewModel) {
    // Both this and activityContext resolve to the same LocalContext value. The second name is
    // used where the context must act as a ComponentActivity: the window flag effect and the
    // back-dispatcher provider.
    val context = LocalContext.current
    val activityContext = LocalContext.current
    // Created once, because remember has no keys. That gives the LaunchedEffect below a stable
    // key, so the locale restore runs once when DueTrackApp enters composition, not on every
    // recomposition.
    val localeManager = remember { LocaleManager(context) }
    
    LaunchedEffect(localeManager) {
        localeManager.restoreLocaleIfNeeded()
    }
    
    // collectAsState needs a StateFlow here, since no initial value is passed. Reading each
    // delegate during composition subscribes DueTrackApp, so any new emission recomposes it.
    val commitments by viewModel.commitments.collectAsState()
    val payments by viewModel.paymentHistory.collectAsState()
    val categories by viewModel.customCategories.collectAsState()
    val notes by viewModel.notes.collectAsState()
    val snippets by viewModel.snippets.collectAsState()
    val circles by viewModel.circles.collectAsState()
    val allCircleMembers by viewModel.allCircleMembers.collectAsState()

    // UI States
    val selectedTab by viewModel.selectedTab.collectAsState()
    // These filter and selection values come straight from the view model. Changing them means
    // updating the view model, not local state.
    val searchQuery by viewModel.searchQuery.collectAsState()
    val selectedCatFilter by viewModel.selectedCatFilter.collectAsState()
    val selectedStatusFilter by viewModel.selectedStatusFilter.collectAsState()
    val selectedCalendarDate by viewModel.selectedCalendarDate.collectAsState()

    // Dialog/Sheet Visibility Controls
    val showAddEditSheet by viewModel.showAddEditSheet.collectAsState()
    // Each sheet flag is collected next to the item it edits, so a sheet and its item recompose
    // together when either changes.
    val editingCommitment by viewModel.editingCommitment.collectAsState()
    
    val showAddEditNoteSheet by viewModel.showAddEditNoteSheet.collectAsState()
    val editingNote by viewModel.editingNote.collectAsState()

    val showAddEditSnippetSheet by viewModel.showAddEditSnippetSheet.collectAsState()
    val editingSnippet by viewModel.editingSnippet.collectAsState()

    val historyCommitment by viewModel.historyCommitment.collectAsState()
    val quickPayCommitment by viewModel.quickPayCommitment.collectAsState()

    // The latest message the view model exposes. This composable renders nothing from it directly.
    val userMessage by viewModel.userMessage.collectAsState()

    // Check if setup is needed
    val setupCompleted = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
        .getBoolean("setup_completed", false)

    // Onboarding state variables
    var onboardingStep by remember { mutableStateOf(0) }
    
    // Onboarding choices
    var chosenCountry by remember { mutableStateOf(localeManager.getAutoDetectedCountry()) }
    // Starts as "en" and changes only through the onboarding callbacks. It is written to the
    // selected_language preference when a verification channel completes.
    var chosenLanguage by remember { mutableStateOf("en") }
    
    // Verified identity details kept across the registration flow
    var verifiedPhoneNumber by remember { mutableStateOf("") }
    // Set only by the hardware-key callback. Email and OTP verification write the phone field
    // instead, and all three write the channel label.
    var verifiedHardwareToken by remember { mutableStateOf("") }
    var verifiedChannelType by remember { mutableStateOf("") }

    // Profile and cloud connect state
    val userProfileManager = viewModel.userProfileManager
    // Read as a plain value rather than a delegate. Every profile emission still recomposes this
    // composable, and the lambdas below capture the profile from the composition that created
    // them.
    val userProfile = viewModel.userProfile.collectAsState().value

    // Set to true by each verified onboarding callback. It is only drawn inside the unlocked
    // main-shell branch, so the sheet appears once that branch is reached.
    var showConnectAccountSheet by remember { mutableStateOf(false) }
    // Tied to this composable's lifetime: coroutines started from callbacks here are cancelled
    // when DueTrackApp leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Backup manager
    val backupManager = remember { 
        // Remembered once, so the file-restore launcher, snapshot restore and cloud backup all
        // share one AndroidBackupManager instance.
        AndroidBackupManager(context) 
    }

    // Restores a backup from a JSON file picked by the user
    val restoreFileLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // GetContent hands back a null Uri when the user cancels the picker, so nothing is
            // restored in that case. A picked file is restored off the callback, on the
            // composition scope.
            coroutineScope.launch {
                restoreFileFromUri(backupManager, uri, viewModel, userProfile, userProfileManager)
            }
        }
    }

    // Profile dialog state
    var showUserProfileDialog by remember { mutableStateOf(false) }
    
    // Universal Offline Search state
    var showUniversalSearch by remember { mutableStateOf(false) }

    // Offline Universal Assignment / Request States
    var offlineAssignItem by remember { mutableStateOf<OfflineAssignmentItem?>(null) }
    // The offline assignment item and the radar flag are owned here and passed to the main shell
    // with their setters, so the shell changes them only through those lambdas.
    var showRadarDialog by remember { mutableStateOf(false) }
    
    // Collected as state, so a new incoming request from the view model recomposes this
    // composable.
    val incomingRequest by viewModel.incomingAssignmentRequest.collectAsState()

    // The DisposableEffect below is keyed on this instance. If the view model ever returns a
    // different manager, the old one is destroyed before the new effect starts.
    val peerManager = viewModel.offlinePeerManager

    // Stop the offline peer server when leaving composition
    androidx.compose.runtime.DisposableEffect(peerManager) {
        // Runs when DueTrackApp leaves composition or the key changes, never on ordinary
        // recompositions.
        onDispose {
            peerManager.destroy()
        }
    }

    // Lock the app when it goes to the background while app lock is enabled
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // Keyed on the lock flag and the cloud uid only. The observer reads isProfileSetupCompleted
    // from the profile captured when the effect last started, so other profile changes do not
    // re-register it.
    androidx.compose.runtime.DisposableEffect(userProfile.isAppLockEnabled, userProfile.cloudUid) {
        // ON_STOP fires when the activity is no longer visible. Locking then means the next return
        // shows a lock screen instead of the unlocked shell.
        val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
                // Both conditions must hold. A profile with lock enabled but setup not completed
                // is not locked on backgrounding.
                if (userProfile.isProfileSetupCompleted && userProfile.isAppLockEnabled) {
                    userProfileManager.lockApp()
                }
            }
        }
        // The observer is added to the current lifecycle owner and removed on dispose, so a key
        // change replaces it and never leaves two observers running.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Block screenshots and screen recording while app lock is enabled
    androidx.compose.runtime.DisposableEffect(userProfile.isAppLockEnabled) {
        // The safe cast yields a null window when the context is not a ComponentActivity. Both
        // flag calls below are then skipped.
        val window = (activityContext as? ComponentActivity)?.window
        // FLAG_SECURE stops the window content from appearing in screenshots and screen
        // recordings. Turning the lock off clears the flag again on the next run of this effect.
        if (userProfile.isAppLockEnabled) {
            window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        }
        // Nothing is undone on dispose, so whatever flag state was last applied stays on the
        // window.
        onDispose { }
    }

    // setupCompleted is read from preferences on each recomposition of DueTrackApp, not collected
    // as state. The branch choice reflects the stored flag as of the last recomposition.
    if (!setupCompleted) {
        // Guided onboarding / setup flow
        Scaffold { innerPadding ->
            Box(modifier = Modifier.padding(innerPadding)) {
                // Step 0 is the intro screen. Its onGetStarted stores the chosen country and
                // language code both locally and in the locale manager, then moves to step 1.
                if (onboardingStep == 0) {
                    // lang is an object with a code property, while chosenLanguage holds just that
                    // code string.
                    com.example.ui.onboarding.OnboardingIntroView(
                        onGetStarted = { country, lang ->
                            chosenCountry = country
                            chosenLanguage = lang.code
                            localeManager.updateCountry(country)
                            localeManager.updateLanguage(lang.code)
                            onboardingStep = 1
                        }
                    )
                } else {
                    // Each verified channel (email, OTP, hardware key) runs the same sequence:
                    // record the identity, queue setupInitialState, mark setup completed, store
                    // contact details from chosenCountry, persist selected_language, then show the
                    // connect sheet. Offline registration only updates the locale and calls
                    // setupOfflineAccount with the country passed to it. It does not touch
                    // chosenCountry or the connect sheet.
                    com.example.ui.onboarding.SetupFlowContainer(
                        selectedCountry = chosenCountry,
                        onCountryChanged = { updatedCountry ->
                            chosenCountry = updatedCountry
                            localeManager.updateCountry(updatedCountry)
                        },
                        selectedLanguage = chosenLanguage,
                        onLanguageChanged = { updatedLang ->
                            chosenLanguage = updatedLang
                            localeManager.updateLanguage(updatedLang)
                        },
                        onEmailAuthenticated = { email ->
                            verifiedPhoneNumber = email
                            verifiedChannelType = "Email Magic Link"
                            
                            coroutineScope.launch {
                                // Launched on the composition scope, so the profile and preference
                                // updates after this block do not wait for it. Preference defaults
                                // apply when a key is missing: strictness 0, notifications on, the
                                // library reply text and 12-hour time.
                                viewModel.setupInitialState(
                                    currencySymbol = chosenCountry.currencySymbol,
                                    currencyCode = chosenCountry.currencyCode,
                                    strictness = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getInt("reminder_strictness", 0),
                                    notificationsEnabled = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getBoolean("notifications_enabled", true),
                                    replyMessage = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getString("reply_message", "I'm in a library, call me soon.") ?: "",
                                    is24hTime = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getBoolean("is_24h_time", false)
                                )
                            }
                            userProfileManager.setProfileSetupCompleted(true)
                            userProfileManager.updateContactDetails(
                                countryCode = chosenCountry.code,
                                countryName = chosenCountry.name,
                                currencySym = chosenCountry.currencySymbol,
                                currencyCod = chosenCountry.currencyCode
                            )
                            context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .edit()
                                .putString("selected_language", chosenLanguage)
                                .apply()
                            
                            showConnectAccountSheet = true
                        },
                        onOtpVerified = { phone ->
                            verifiedPhoneNumber = phone
                            verifiedChannelType = "SMS/Voice OTP"
                            
                            coroutineScope.launch {
                                // Same seeding as the email path. Only the channel label and the
                                // stored verified value differ.
                                viewModel.setupInitialState(
                                    currencySymbol = chosenCountry.currencySymbol,
                                    currencyCode = chosenCountry.currencyCode,
                                    strictness = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getInt("reminder_strictness", 0),
                                    notificationsEnabled = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getBoolean("notifications_enabled", true),
                                    replyMessage = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getString("reply_message", "I'm in a library, call me soon.") ?: "",
                                    is24hTime = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getBoolean("is_24h_time", false)
                                )
                            }
                            userProfileManager.setProfileSetupCompleted(true)
                            userProfileManager.updateContactDetails(
                                countryCode = chosenCountry.code,
                                countryName = chosenCountry.name,
                                currencySym = chosenCountry.currencySymbol,
                                currencyCod = chosenCountry.currencyCode
                            )
                            context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .edit()
                                .putString("selected_language", chosenLanguage)
                                .apply()
                            
                            showConnectAccountSheet = true
                        },
                        onHardwareAuthenticated = { tokenHash ->
                            verifiedHardwareToken = tokenHash
                            verifiedChannelType = "Hardware Security Key (FIDO2)"

                            coroutineScope.launch {
                                // Same seeding again. Here the hash goes to verifiedHardwareToken,
                                // and verifiedPhoneNumber keeps its previous value.
                                viewModel.setupInitialState(
                                    currencySymbol = chosenCountry.currencySymbol,
                                    currencyCode = chosenCountry.currencyCode,
                                    strictness = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getInt("reminder_strictness", 0),
                                    notificationsEnabled = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getBoolean("notifications_enabled", true),
                                    replyMessage = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getString("reply_message", "I'm in a library, call me soon.") ?: "",
                                    is24hTime = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                        .getBoolean("is_24h_time", false)
                                )
                            }
                            userProfileManager.setProfileSetupCompleted(true)
                            userProfileManager.updateContactDetails(
                                countryCode = chosenCountry.code,
                                countryName = chosenCountry.name,
                                currencySym = chosenCountry.currencySymbol,
                                currencyCod = chosenCountry.currencyCode
                            )
                            context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .edit()
                                .putString("selected_language", chosenLanguage)
                                .apply()
                            showConnectAccountSheet = true
                        },
                        verifiedPhone = verifiedPhoneNumber,
                        onRestoreBackup = { snapshot ->
                            // Restore snapshot
                            coroutineScope.launch {
                                // The restore runs on the composition scope and receives both the
                                // profile manager and the view model, so the restore can reach
                                // both.
                                backupManager.restoreSnapshot(snapshot, userProfileManager, viewModel)
                            }
                        },
                        onRestoreFromFile = {
                            restoreFileLauncher.launch("application/json")
                        },
                        onRegisterOffline = { vaultName, pin, enableLock, enableBio, country, lang ->
                            // Register a local-only offline account
                            localeManager.updateCountry(country)
                            localeManager.updateLanguage(lang.code)
                            userProfileManager.setupOfflineAccount(
                                vaultName = vaultName,
                                pin = pin,
                                enableAppLock = enableLock,
                                enableBiometrics = enableBio,
                                countryCode = country.code,
                                countryName = country.name,
                                currencySymbol = country.currencySymbol,
                                currencyCode = country.currencyCode
                            )
                        }
                    )
                }
            }
        }
    } else {
        // Main App Navigation
        val selectedLang = remember {
            // Remembered without keys, so a later change to selected_language is not seen until
            // this branch leaves composition and is recreated. A missing or null value falls back
            // to "en".
            context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                .getString("selected_language", "en") ?: "en"
        }

        // Remembered once for the whole post-setup branch. Its isVaultUnlocked flag gates the lock
        // box screen below.
        val securityManager = remember { com.example.security.LockBoxManager(context) }

        // The shell path is taken when app lock is off, or when the profile manager reports the
        // session as unlocked. Otherwise one of the lock screens in the else branch is shown.
        if (!userProfile.isAppLockEnabled || userProfileManager.isAppUnlockedForSession) {
            
            // Lives inside the unlocked branch, so it goes back to false whenever this branch
            // leaves composition, for example when the app locks.
            var showResetPinSheet by remember { mutableStateOf(false) }

            // The checks run in a fixed order: milestone, graceful wipe, emergency wipe, locked
            // vault, reset-PIN sheet, then the shell. An earlier state hides every later one until
            // it is cleared.
            if (userProfileManager.milestoneEvent != null) {
                // Copied into a local before the screen is built, so onDismiss records and clears
                // the same event that was shown.
                val currentEvt = userProfileManager.milestoneEvent!!
                com.example.ui.security.UniversalMilestoneCelebrationScreen(
                    event = currentEvt,
                    onDismiss = {
                        userProfileManager.contextFactory.recordMilestoneAchievement(currentEvt.milestoneValue, currentEvt.currencyCode)
                        userProfileManager.milestoneEvent = null
                    }
                )
            } else if (userProfileManager.isGracefulWipeActive) {
                // After the wipe, the workspace is re-seeded with chosenCountry. Here that is the
                // remembered value: the auto-detected country unless onboarding in this same
                // composition changed it. Unlike other call sites, a missing reply_message falls
                // back to "".
                com.example.ui.security.GracefulWipeOverlay(
                    onComplete = {
                        userProfileManager.completeGracefulWipeAndLogout()
                        // Re-provision the empty workspace
                        viewModel.setupInitialState(
                            currencySymbol = chosenCountry.currencySymbol,
                            currencyCode = chosenCountry.currencyCode,
                            strictness = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .getInt("reminder_strictness", 0),
                            notificationsEnabled = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .getBoolean("notifications_enabled", true),
                            replyMessage = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .getString("reply_message", "") ?: "",
                            is24hTime = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .getBoolean("is_24h_time", false)
                        )
                        Toast.makeText(
                            context, 
                            "Registry has been erased cleanly. Your workspace is ready to re-hydrate!", 
                            Toast.LENGTH_LONG
                        ).show()
                    }
                )
            } else if (userProfileManager.isEmergencyWipeActive) {
                // The emergency path ends with completeWipeAndLogout and a toast only. Unlike the
                // graceful path, no setupInitialState call follows.
                com.example.ui.security.EmergencyDbWipeOverlay(
                    onComplete = {
                        userProfileManager.completeWipeAndLogout()
                        Toast.makeText(
                            context, 
                            "Identity unlinked. All workspace items securely vaporized.", 
                            Toast.LENGTH_LONG
                        ).show()
                    }
                )
            } else if (!securityManager.isVaultUnlocked) {
                // onBack is a no-op, so this screen cannot be left by going back. It is left only
                // once the security manager reports the vault as unlocked.
                com.example.ui.security.SecurityLockBoxScreen(
                    securityManager = securityManager,
                    profileManager = userProfileManager,
                    onBack = { /* no exit */ },
                    onLockTriggered = { },
                    onBackupTrigger = {
                        coroutineScope.launch {
                            // The snapshot is built from the current profile's lock PIN, lock flag
                            // and auth mode, plus the profile manager's environment flag. It is
                            // then handed to saveSnapshotToCloud.
                            backupManager.saveSnapshotToCloud(backupManager.getLocalSnapshot(
                                appLockPin = userProfile.appLockPin,
                                isAppLockEnabled = userProfile.isAppLockEnabled,
                                preferredAuthMode = userProfile.preferredAuthMode,
                                isEnvironmentCompromised = userProfileManager.isEnvironmentCompromised
                            ))
                            // Shown only if the save call returns without throwing, because it
                            // follows the call in the same coroutine.
                            Toast.makeText(context, "Workspace International Cloud Synchronization Successful!", Toast.LENGTH_SHORT).show()
                        }
                    },
                    onRestoreTrigger = {
                        restoreFileLauncher.launch("application/json")
                    }
                )
            } else if (showResetPinSheet) {
                // Reached only when nothing above it applies and showResetPinSheet is true. Going
                // back just hides the sheet.
                com.example.ui.security.ResetPinSheet(
                    onBack = { showResetPinSheet = false },
                    isCloudEnabled = userProfile.isCloudBackupEnabled,
                    onRequestOtp = { _ ->
                        coroutineScope.launch {
                            // The OTP request runs on the composition scope. The value the sheet
                            // passes in is ignored here.
                            userProfileManager.requestResetPinEmailOtp()
                        }
                    },
                    verifyOtp = { inputOtp ->
                        val success = userProfileManager.verifyResetPinEmailOtp(inputOtp)
                        if (!success) {
                            // The error string is stored on the profile manager rather than shown
                            // here, and the boolean result is returned to the sheet either way.
                            userProfileManager.authFailureError = "Invalid 6-digit OTP verification code!"
                        } else {
                            // Cleared on success, so an error left by an earlier failed attempt
                            // does not persist.
                            userProfileManager.authFailureError = null
                        }
                        success
                    },
                    onPinReset = { newPin ->
                        userProfileManager.updatePin(newPin)
                        Toast.makeText(context, "App lock PIN updated successfully!", Toast.LENGTH_SHORT).show()
                        showResetPinSheet = false
                    }
                )
            } else {
                // The explicit cast requires DueTrackApp to be hosted in a ComponentActivity; any
                // other context throws here.
                androidx.compose.runtime.CompositionLocalProvider(
                    androidx.activity.compose.LocalOnBackPressedDispatcherOwner provides activityContext as ComponentActivity
                ) {
                    // The shell gets the hoisted flags with setters. setOnboardingStep ignores its
                    // argument: it resets to step 0 and stores setup_completed=false, so the next
                    // recomposition reads false and shows the intro.
                    DueTrackMainShell(
                        viewModel = viewModel,
                        userProfileManager = userProfileManager,
                        securityManager = securityManager,
                        localeManager = localeManager,
                        onboardingStep = onboardingStep,
                        selectedLanguage = selectedLang,
                        setOnboardingStep = {
                            onboardingStep = 0
                            context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("setup_completed", false)
                                .apply()
                        },
                        showUniversalSearch = showUniversalSearch,
                        setShowUniversalSearch = { showUniversalSearch = it },
                        offlineAssignItem = offlineAssignItem,
                        setOfflineAssignItem = { offlineAssignItem = it },
                        showRadarDialog = showRadarDialog,
                        setShowRadarDialog = { showRadarDialog = it }
                    )
                }
                // Set when onboarding ends by email, OTP or hardware key: the account gets connected next.
                if (showConnectAccountSheet) {
                    // Connecting starts performEncryptedCloudSync and hides the sheet straight
                    // away, without waiting for the sync.
                    com.example.ui.dialogs.ConnectAccountSheet(
                        profileManager = userProfileManager,
                        onDismiss = { showConnectAccountSheet = false },
                        onConnect = {
                            viewModel.performEncryptedCloudSync()
                            showConnectAccountSheet = false
                        }
                    )
                }
            }
        } else {
            // Pick the lock screen by the preferred auth mode
            when (userProfile.preferredAuthMode) {
                // Mode 1 checks the pattern against appLockPin, the same field the PIN screen
                // uses. Unlocking marks the session unlocked, then re-seeds state with
                // chosenCountry and the preference defaults.
                1 -> {
                    // Pattern lock
                    com.example.ui.security.PixelPatternLockScreen(
                        storedPattern = userProfile.appLockPin,
                        onUnlocked = {
                            userProfileManager.unlockApp()
                            viewModel.setupInitialState(
                                currencySymbol = chosenCountry.currencySymbol,
                                currencyCode = chosenCountry.currencyCode,
                                strictness = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getInt("reminder_strictness", 0),
                                notificationsEnabled = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getBoolean("notifications_enabled", true),
                                replyMessage = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getString("reply_message", "I'm in a library, call me soon.") ?: "",
                                is24hTime = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getBoolean("is_24h_time", false)
                            )
                        },
                        onSwitchMode = {
                            Toast.makeText(context, "Cloud Pattern Lock verified! Auto-switching to Standard PIN lock array mode.", Toast.LENGTH_SHORT).show()
                        }
                    )
                }
                // Mode 2 passes "" when no biometric hash is stored. Every other mode value,
                // including 0 or an unknown number, falls to the PIN screen below.
                2 -> {
                    // Biometric lock
                    com.example.ui.security.BiometricSymmetricLockScreen(
                        storedHash = userProfile.appLockBiometricHash ?: "",
                        onUnlocked = {
                            userProfileManager.unlockApp()
                            viewModel.setupInitialState(
                                currencySymbol = chosenCountry.currencySymbol,
                                currencyCode = chosenCountry.currencyCode,
                                strictness = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getInt("reminder_strictness", 0),
                                notificationsEnabled = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getBoolean("notifications_enabled", true),
                                replyMessage = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getString("reply_message", "I'm in a library, call me soon.") ?: "",
                                is24hTime = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getBoolean("is_24h_time", false)
                            )
                        },
                        onSwitchMode = {
                            Toast.makeText(context, "Cloud Keystore verified! Auto-switching to standard PIN array layout.", Toast.LENGTH_SHORT).show()
                        }
                    )
                }
                else -> {
                    // PIN lock
                    LockScreen(
                        storedPin = userProfile.appLockPin,
                        isCloudEnabled = userProfile.isCloudBackupEnabled,
                        onRequestOtp = { input ->
                            coroutineScope.launch {
                                // Any feedback from the email OTP login is dropped by the empty
                                // callback. The result reaches the UI only through verifyOtp
                                // below.
                                userProfileManager.loginWithEmailOtp(input, onFeedback = {})
                            }
                        },
                        verifyOtp = { inputOtp ->
                            val success = userProfileManager.verifyEmailOtp(inputOtp)
                            if (!success) {
                                // Same error text as the reset-PIN sheet, stored on the profile
                                // manager. The boolean is returned to the lock screen.
                                userProfileManager.authFailureError = "Invalid 6-digit OTP verification code!"
                            } else {
                                // Cleared on a correct code, so the lock screen stops showing the
                                // previous failure.
                                userProfileManager.authFailureError = null
                            }
                            success
                        },
                        onUnlocked = {
                            userProfileManager.unlockApp()
                            viewModel.setupInitialState(
                                currencySymbol = chosenCountry.currencySymbol,
                                currencyCode = chosenCountry.currencyCode,
                                strictness = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getInt("reminder_strictness", 0),
                                notificationsEnabled = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getBoolean("notifications_enabled", true),
                                replyMessage = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getString("reply_message", "I'm in a library, call me soon.") ?: "",
                                is24hTime = context.getSharedPreferences("due_prefs", Context.MODE_PRIVATE)
                                    .getBoolean("is_24h_time", false)
                            )
                        },
                        onResetEmail = {
                            userProfileManager.clearCloudIdentity { _, _ -> }
                        }
                    )
                }
            }
        }
    }
}
