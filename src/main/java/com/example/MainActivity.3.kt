package com.example

import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.security.SimBindingResult
import com.example.security.UserProfile
import com.example.security.UserProfileManager
import com.example.ui.DailySummary
import com.example.ui.MainViewModel
import com.example.ui.navigation.AppNavigationDrawerContent
import com.example.ui.navigation.BottomMenuShortcutsManager
import com.example.ui.screens.GlobalVerificationResult
import com.example.ui.theme.ThemeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A SIM binding always records the channel as "SIM" and stores bindingId as the hardware token.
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
    // The step moves to 2 only after all three verified values have been written.
    setOnboardingStep(onboardingStepDelegate, 2)
}

/**
 * Back from either verification path returns to step 0.
 */
private fun onOnboardingBack(
    onboardingStepDelegate: MutableState<Int>
) {
    setOnboardingStep(onboardingStepDelegate, 0)
}

private fun onGlobalVerified(
    verifiedPhoneNumberDelegate: MutableState<String>,
    verifiedHardwareTokenDelegate: MutableState<String>,
    verifiedChannelTypeDelegate: MutableState<String>,
    onboardingStepDelegate: MutableState<Int>,
    globalResult: GlobalVerificationResult
) {
    // Unlike the SIM path, the identifier, token and channel all come from the result. Both paths
    // end at step 2.
    setVerifiedPhoneNumber(verifiedPhoneNumberDelegate, globalResult.identifier)
    setVerifiedHardwareToken(verifiedHardwareTokenDelegate, globalResult.verificationToken)
    setVerifiedChannelType(verifiedChannelTypeDelegate, globalResult.channel)
    setOnboardingStep(onboardingStepDelegate, 2)
}

private fun onGlobalBack(
    onboardingStepDelegate: MutableState<Int>
) {
    setOnboardingStep(onboardingStepDelegate, 0)
}

// Intentionally does nothing.
private fun onNoOpAction() {
}

// Intentionally does nothing.
private fun onNoOpSecondaryAction() {
}

private fun onDrawerBack(
    drawerState: DrawerState,
    coroutineScope: CoroutineScope,
    viewModel: MainViewModel,
    selectedTabDelegate: State<Int>
) {
    // Back closes an open drawer first, so a single press never also changes the tab. close()
    // suspends, hence the launch.
    if (drawerState.isOpen) {
        coroutineScope.launch { drawerState.close() }
    } else if (selectedTabValue(selectedTabDelegate) != 0) {
        viewModel.setTab(0)
    }
}

@Composable
private fun drawerContent(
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
    // The tab is read once per composition and passed down as a plain value.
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
        onCloseDrawer = { coroutineScope.launch { drawerState.close() } }
    )
}

/**
 * This lays out the top bar, bottom bar, snackbar host and content. The state holders are passed
 * through unchanged, so every child reads and writes the same state.
 */
@Composable
private fun mainScaffold(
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
    monthlyTrends: List<*>,
    categoryBreakdown: List<*>,
    commitmentsDelegate: State<*>,
    paymentsDelegate: State<*>,
    categoriesDelegate: State<*>,
    notesDelegate: State<*>,
    snippetsDelegate: State<*>,
    themeManager: ThemeManager,
    onLogout: () -> Unit,
    circlesDelegate: State<*>,
    allCircleMembersDelegate: State<*>,
    showConnectAccountSheetDelegate: MutableState<Boolean>,
    searchQueryDelegate: State<*>,
    selectedCatFilterDelegate: State<*>,
    selectedStatusFilterDelegate: State<*>,
    offlineAssignItemDelegate: MutableState<*>,
    selectedCalendarDateDelegate: State<*>
) {
    // The IME bottom inset is zero while the keyboard is hidden, so any positive value counts as
    // visible. Reading it during composition recomposes this scaffold whenever the keyboard opens
    // or closes.
    val imeBottomPadding = WindowInsets.ime.asPaddingValues().calculateBottomPadding()
    // The same flag goes to both the bottom bar and the content, so they always agree on keyboard
    // state.
    val isImeVisible = imeBottomPadding > 0.dp

    // Because contentWindowInsets is safeDrawing, paddingValues covers system bars and cutouts as
    // well as the top and bottom bars. The content must apply it to avoid drawing underneath them.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            appTopBar(
                userProfile = userProfile,
                coroutineScope = coroutineScope,
                drawerState = drawerState,
                selectedTabDelegate = selectedTabDelegate,
                viewModel = viewModel,
                showUserProfileDialogDelegate = showUserProfileDialogDelegate,
                showRadarDialogDelegate = showRadarDialogDelegate,
                showUniversalSearchDelegate = showUniversalSearchDelegate
            )
        },
        bottomBar = {
            appBottomBar(
                isImeVisible = isImeVisible,
                shortcutsManager = shortcutsManager,
                viewModel = viewModel,
                profileManager = profileManager,
                coroutineScope = coroutineScope,
                drawerState = drawerState,
                selectedTabDelegate = selectedTabDelegate,
                showUniversalSearchDelegate = showUniversalSearchDelegate,
                showRadarDialogDelegate = showRadarDialogDelegate,
                showUserProfileDialogDelegate = showUserProfileDialogDelegate
            )
        },
        snackbarHost = {
            appSnackbarHost(snackbarHostState = snackbarHostState)
        },
        contentWindowInsets = WindowInsets.safeDrawing
    ) { paddingValues ->
        mainScreenContent(
            dailySummary = dailySummary,
            monthlyTrends = monthlyTrends,
            categoryBreakdown = categoryBreakdown,
            profileManager = profileManager,
            viewModel = viewModel,
            userProfile = userProfile,
            commitmentsDelegate = commitmentsDelegate,
            paymentsDelegate = paymentsDelegate,
            categoriesDelegate = categoriesDelegate,
            notesDelegate = notesDelegate,
            snippetsDelegate = snippetsDelegate,
            themeManager = themeManager,
            onLogout = onLogout,
            isImeVisible = isImeVisible,
            selectedTabDelegate = selectedTabDelegate,
            circlesDelegate = circlesDelegate,
            allCircleMembersDelegate = allCircleMembersDelegate,
            showConnectAccountSheetDelegate = showConnectAccountSheetDelegate,
            showUniversalSearchDelegate = showUniversalSearchDelegate,
            searchQueryDelegate = searchQueryDelegate,
            selectedCatFilterDelegate = selectedCatFilterDelegate,
            selectedStatusFilterDelegate = selectedStatusFilterDelegate,
            offlineAssignItemDelegate = offlineAssignItemDelegate,
            selectedCalendarDateDelegate = selectedCalendarDateDelegate,
            showUserProfileDialogDelegate = showUserProfileDialogDelegate,
            paddingValues = paddingValues
        )
    }
}
