/*
 * Picks and shows the app's top-level screen from profile and session state. It waits for the
 * persisted session, derives one destination from the profile's setup, login, offline, SIM-binding
 * and lock flags, and cross-fades to the matching screen. Onboarding runs as a local three-step
 * counter (splash or restore, then verification, then the profile form), and remembered state
 * carries the verification results from the second step into the form. A lifecycle observer locks
 * the app when it stops, and a launched effect copies a completed, logged-in profile into the
 * session store. Outside the onboarding counter, screens change profile or session state rather
 * than a route, and the destination is recomputed on the next recomposition.
 */
package com.example.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.DueTrackApp
import com.example.data.SessionManager
import com.example.ui.screens.GlobalVerificationScreen
import com.example.ui.screens.LocalSimVerificationScreen
import com.example.ui.screens.ProfileSetupScreen
import kotlinx.coroutines.launch

/**
 * The four initial values and onDeepLinkOpened are not read here; they are only forwarded to
 * DueTrackApp when the route is the dashboard.
 */
@Composable
fun MainAppNavigation(
    initialCommitmentId: Long = -1L,
    initialNoteId: Long = -1L,
    initialCircleId: Long = -1L,
    initialCircleInviteCode: String? = null,
    viewModel: MainViewModel = viewModel(),
    themeManager: com.example.ui.theme.ThemeManager? = null,
    modifier: Modifier = Modifier,
    onDeepLinkOpened: () -> Unit = {}
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered so that one SessionManager lives for the whole composition; without remember,
    // each recomposition would build a new one and restart the sessionFlow collection below.
    val sessionManager = remember { SessionManager(context) }

    val profileManager = viewModel.profileManager
    // Every routing decision below reads this profile value, and the two effects use its fields as
    // keys so that they rerun when those fields change.
    val userProfile = profileManager.userProfile
    val localeManager = com.example.ui.localization.LocalLocaleManager.current

    // Used only by the biometric lock overlay.
    val lockManager = viewModel.lockManager

    // Collect persisted session
    val sessionState by sessionManager.sessionFlow.collectAsState(initial = null)

    // Sequential step counter for setup flow (0: Splash/Offline Setup, 1: SIM Check/Global Verification, 2: Profile Form)
    val setupStep = remember { mutableStateOf(0) }

    // Verification results and chosen country
    val verifiedCountry = remember { mutableStateOf(localeManager.selectedCountry) }
    // These three values carry the verification result from step 1 to the profile form in step 2.
    // They live outside AnimatedContent, so they survive destination changes, but plain remember
    // does not keep them across activity recreation.
    val simPhone = remember { mutableStateOf("") }
    val simId = remember { mutableStateOf("") }
    // Defaults to "SIM". The local path always writes "SIM", and the global path overwrites it
    // with the channel that its result reports.
    val simChannel = remember { mutableStateOf("SIM") }

    // Automatically sync ProfileManager state into SessionManager on successful setup/login
    LaunchedEffect(userProfile.isProfileSetupCompleted, userProfile.isLoggedIn) {
        // The effect reruns whenever either key flips, but it writes only when both are true. For
        // example, a completed profile that is logged out writes nothing, and the session keeps
        // whatever was stored before.
        if (userProfile.isProfileSetupCompleted && userProfile.isLoggedIn) {
            sessionManager.setFirstLaunchCompleted()
            saveProfileLoginSession(userProfile, sessionManager)
        }
    }

    // Hook lifecycle observers to lock the application when the activity is backgrounded
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on isAppLockEnabled, so toggling the lock disposes the old observer and registers a
    // new one that reads the new setting.
    DisposableEffect(lifecycleOwner, profileManager, userProfile.isAppLockEnabled) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // Locking on ON_STOP requires both an enabled app lock and a finished setup, so
                // the app is never locked during onboarding.
                if (userProfile.isAppLockEnabled && userProfile.isProfileSetupCompleted) {
                    // Instantly lock the application in the background
                    profileManager.lockApp()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's dispose result; it receives the same owner and observer that
        // were added on the line above.
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Loading indicator until the session is known
    if (sessionState == null && !userProfile.isProfileSetupCompleted) {
        // The spinner shows only while the session is still null and setup is unfinished. A
        // completed profile is routed right away without waiting for the session.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // The early return skips the routing and the animated content entirely until the session
        // loads.
        return
    }

    val isSetupCompleted = userProfile.isProfileSetupCompleted
    val isLoggedIn = userProfile.isLoggedIn
    // Binding needs both the verified flag and a non-blank binding id. A verified profile with a
    // blank id still counts as unbound.
    val isBound = userProfile.isMobileVerified && userProfile.simBindingId.isNotBlank()

    // Compute current routing destination based on state
    val currentDestination = when {
        // The first matching branch wins, so the order matters. For example, a finished cloud
        // profile that is logged out with a binding goes to PASSWORD_LOGIN. An offline vault with
        // the lock on, not background-locked and unlocked this session goes to DASHBOARD_HOME.
        !isSetupCompleted -> AppNavDestinations.ONBOARDING_SPLASH
        // Only an offline vault skips the login; a cloud account that logged out goes on to the
        // SIM check and the password below.
        userProfile.isOfflineUser && userProfile.accountMode == "OFFLINE" -> {
            // Offline mode skips login password checks
            if (userProfile.isAppLockEnabled && (profileManager.isBackgroundLocked || !profileManager.isUnlockedThisSession)) {
                // The lock screen shows when the lock is enabled and either the app was locked in
                // the background or it has not been unlocked yet in this session.
                AppNavDestinations.BACKGROUND_PIN_LOCK
            } else {
                AppNavDestinations.DASHBOARD_HOME
            }
        }
        // Reached only by non-offline profiles whose setup is done. An unbound one is sent to
        // re-verify first; a bound one goes straight to the password screen.
        !isLoggedIn -> {
            // Profile completed but user logged out, trigger SIM validation first
            if (!isBound) AppNavDestinations.RE_VERIFY_SIM else AppNavDestinations.PASSWORD_LOGIN
        }
        // The same lock test as the offline branch, applied to logged-in cloud accounts.
        userProfile.isAppLockEnabled && (profileManager.isBackgroundLocked || !profileManager.isUnlockedThisSession) -> AppNavDestinations.BACKGROUND_PIN_LOCK
        else -> AppNavDestinations.DASHBOARD_HOME
    }

    // Animate screen changes smoothly
    AnimatedContent(
        targetState = currentDestination,
        transitionSpec = {
            fadeIn() togetherWith fadeOut()
        },
        label = "NavTransition"
    ) { screen ->
        when (screen) {
            // The success callback does nothing here; the route leaves this screen only after the
            // lock state read by the when above changes.
            AppNavDestinations.BACKGROUND_PIN_LOCK -> {
                com.example.ui.dialogs.BiometricLockOverlay(
                    lockManager = lockManager,
                    onUnlockSuccess = {
                    },
                    onFallback = {
                        // Reset the session and return to the first setup step
                        coroutineScope.launch {
                            // Logs the session and the profile out (which also blanks the SIM
                            // binding, so isBound becomes false) and rewinds onboarding to step 0.
                            logoutAndResetRegistration(sessionManager, profileManager, setupStep)
                        }
                    }
                )
            }
            AppNavDestinations.ONBOARDING_SPLASH -> {
                // Any setupStep value other than 0, 1 or 2 renders nothing under this destination.
                when (setupStep.value) {
                    0 -> {
                        val backupMgr = viewModel.backupManager
                        val statusMsg = backupMgr.lastBackupMessage
                        // Both backup values feed the remember key below.
                        val isBackingUp = backupMgr.isBackingUp

                        // Latest local backup snapshot
                        val latestSnapshot = remember(statusMsg, isBackingUp) { backupMgr.getLatestBackupSnapshot() }

                        // File picker
                        val filePickerLauncher = rememberLauncherForActivityResult(
                            contract = ActivityResultContracts.GetContent(),
                            onResult = { uri ->
                                if (uri != null) {
                                    // Loading runs in the composition's coroutine scope; a null
                                    // result from the chosen file is ignored without any message.
                                    coroutineScope.launch {
                                        val jsonOutput = backupMgr.loadBackupFromDevice(uri)
                                        if (jsonOutput != null) {
                                            // Only the listed backup fields are copied into the
                                            // new Profile; any parameter left out takes Profile's
                                            // default value.
                                            val profile = com.example.data.Profile(
                                                vaultName = jsonOutput.profile.vaultName,
                                                vaultPin = jsonOutput.profile.vaultPin,
                                                isPinEnabled = jsonOutput.profile.isPinEnabled,
                                                isBiometricEnabled = jsonOutput.profile.isBiometricEnabled,
                                                countryCode = jsonOutput.profile.countryCode,
                                                countryName = jsonOutput.profile.countryName,
                                                currencySymbol = jsonOutput.profile.currencySymbol,
                                                currencyCode = jsonOutput.profile.currencyCode,
                                                isProfileSetupCompleted = jsonOutput.profile.isProfileSetupCompleted,
                                                isSmsForwardingEnabled = jsonOutput.profile.isSmsForwardingEnabled,
                                                dailySpendingLimit = jsonOutput.profile.dailySpendingLimit
                                            )
                                            // The restored profile is handed over whole; any route
                                            // change that follows depends on the flags it sets.
                                            profileManager.restoreProfileState(profile)
                                        }
                                    }
                                }
                            }
                        )

                        // The verification path stores the country, updates the locale and
                        // advances to step 1. The offline path never touches setupStep, so leaving
                        // onboarding depends on the profile flags that the route reads.
                        com.example.ui.screens.OnboardingPagerScreen(
                            onVerificationComplete = { country, lang ->
                                verifiedCountry.value = country
                                localeManager.updateCountry(country)
                                localeManager.updateLanguage(lang.code)
                                setupStep.value = 1
                            },
                            onOfflineSetupComplete = { vaultName, vaultPin, pinEnabled, bioEnabled, country, lang ->
                                localeManager.updateCountry(country)
                                localeManager.updateLanguage(lang.code)
                                profileManager.setupOfflineAccount(
                                    vaultName = vaultName,
                                    vaultPin = vaultPin,
                                    isPinEnabled = pinEnabled,
                                    isBiometricEnabled = bioEnabled,
                                    countryCode = country.code,
                                    countryName = country.name,
                                    currencySymbol = country.currencySymbol,
                                    currencyCode = country.currencyCode
                                )
                            },
                            onOpenDueCopyRestoreList = { snapshot ->
                                coroutineScope.launch {
                                    // Restores a listed local snapshot by its file path, using the
                                    // same field mapping and null handling as the device restore
                                    // above.
                                    val jsonOutput = backupMgr.loadBackupSnapshot(snapshot.filePath)
                                    if (jsonOutput != null) {
                                        val profile = com.example.data.Profile(
                                            vaultName = jsonOutput.profile.vaultName,
                                            vaultPin = jsonOutput.profile.vaultPin,
                                            isPinEnabled = jsonOutput.profile.isPinEnabled,
                                            isBiometricEnabled = jsonOutput.profile.isBiometricEnabled,
                                            countryCode = jsonOutput.profile.countryCode,
                                            countryName = jsonOutput.profile.countryName,
                                            currencySymbol = jsonOutput.profile.currencySymbol,
                                            currencyCode = jsonOutput.profile.currencyCode,
                                            isProfileSetupCompleted = jsonOutput.profile.isProfileSetupCompleted,
                                            isSmsForwardingEnabled = jsonOutput.profile.isSmsForwardingEnabled,
                                            dailySpendingLimit = jsonOutput.profile.dailySpendingLimit
                                        )
                                        // Same hand-off as the device restore.
                                        profileManager.restoreProfileState(profile)
                                    }
                                }
                            },
                            onOpenDueCopyRestoreDevice = {
                                filePickerLauncher.launch("application/json")
                            },
                            latestLocalSnapshot = latestSnapshot
                        )
                    }
                    // The verification screen is chosen by a case-insensitive match of the country
                    // name against "India". Any other country, including the locale default kept
                    // from step 0, uses the global screen.
                    1 -> {
                        // SIM Verification OR Global Verification
                        if (verifiedCountry.value.name.equals("India", ignoreCase = true)) {
                            // The local result supplies the mobile number and binding id, and the
                            // channel is fixed to "SIM". Choosing profile setup rewinds to step 0.
                            LocalSimVerificationScreen(
                                onVerificationSuccess = { result ->
                                    simPhone.value = result.mobileNumber
                                    simId.value = result.bindingId
                                    simChannel.value = "SIM"
                                    setupStep.value = 2
                                },
                                onInitiateProfileSetup = {
                                    setupStep.value = 0
                                },
                                buttonTitle = "Proceed to Profile Creation"
                            )
                        } else {
                            // The global result's identifier, token and channel fill the same
                            // three slots that the local path uses.
                            GlobalVerificationScreen(
                                preselectedCountry = verifiedCountry.value,
                                onVerificationSuccess = { result ->
                                    simPhone.value = result.identifier
                                    simId.value = result.verificationToken
                                    simChannel.value = result.channel
                                    setupStep.value = 2
                                },
                                onInitiateProfileSetup = {
                                    setupStep.value = 0
                                }
                            )
                        }
                    }
                    2 -> {
                        // The form receives the carried identifier, token and channel as preloaded
                        // values.
                        ProfileSetupScreen(
                            profileManager = profileManager,
                            preselectedCountry = verifiedCountry.value,
                            preloadedIdentifier = simPhone.value,
                            preloadedToken = simId.value,
                            preloadedChannel = simChannel.value,
                            onSetupComplete = {
                                coroutineScope.launch {
                                    // Marks the first launch completed, saves the login session
                                    // (the same fallback as the sync effect above) and starts the
                                    // first encrypted cloud sync.
                                    handleFirstLaunch(sessionManager, profileManager, viewModel)
                                    // Refresh dashboard data
                                    viewModel.setTab(0)
                                }
                            }
                        )
                    }
                }
            }
            // This screen uses verifiedCountry, which falls back to the locale's selected country
            // when onboarding did not run in this composition. Once setSimVerified makes the
            // profile bound, the route moves on to PASSWORD_LOGIN.
            AppNavDestinations.RE_VERIFY_SIM -> {
                // Profile is set up but the SIM binding is missing, so verify again before login
                if (verifiedCountry.value.name.equals("India", ignoreCase = true)) {
                    // Here, unlike during onboarding, choosing profile setup does nothing, so this
                    // screen cannot rewind to onboarding.
                    LocalSimVerificationScreen(
                        onVerificationSuccess = { result ->
                            profileManager.setSimVerified(
                                mobileNumber = result.mobileNumber,
                                bindingId = result.bindingId,
                                channel = "SIM"
                            )
                        },
                        onInitiateProfileSetup = {
                            // Do nothing
                        },
                        buttonTitle = "Proceed to Password Login"
                    )
                } else {
                    // Maps the global result into the profile the same way the onboarding step
                    // maps it into the carried slots.
                    GlobalVerificationScreen(
                        preselectedCountry = verifiedCountry.value,
                        onVerificationSuccess = { result ->
                            profileManager.setSimVerified(
                                mobileNumber = result.identifier,
                                bindingId = result.verificationToken,
                                channel = result.channel
                            )
                        },
                        onInitiateProfileSetup = {
                            // Do nothing
                        }
                    )
                }
            }
            AppNavDestinations.PASSWORD_LOGIN -> {
                // The profile login happens synchronously, and the session write runs afterwards
                // in a coroutine with the current userProfile value.
                com.example.ui.dialogs.MandatoryLoginOverlay(
                    profileManager = profileManager,
                    onLoginSuccess = {
                        profileManager.login()
                        // Mark session login
                        coroutineScope.launch {
                            // Runs the same session save as the sync effect at the top of this
                            // function.
                            saveProfileLoginSession(userProfile, sessionManager)
                        }
                    },
                    onLogout = {
                        // Logging out blanks the binding, so isBound becomes false, which sends the
                        // route to re_verify_sim.
                        logoutProfile(profileManager)
                    }
                )
            }
            // The dashboard receives the forwarded entry values and the view model. Its logout
            // callback reuses the same reset as the lock fallback.
            AppNavDestinations.DASHBOARD_HOME -> {
                DueTrackApp(
                    initialCommitmentId = initialCommitmentId,
                    initialNoteId = initialNoteId,
                    initialCircleId = initialCircleId,
                    initialCircleInviteCode = initialCircleInviteCode,
                    viewModel = viewModel,
                    themeManager = themeManager,
                    onDeepLinkOpened = onDeepLinkOpened,
                    onLogout = {
                        coroutineScope.launch {
                            // Logs the session and the profile out, which blanks the binding like
                            // the lock fallback. Resetting setupStep makes any later onboarding
                            // start from its first step.
                            logoutAndResetRegistration(sessionManager, profileManager, setupStep)
                        }
                    }
                )
            }
        }
    }
}
