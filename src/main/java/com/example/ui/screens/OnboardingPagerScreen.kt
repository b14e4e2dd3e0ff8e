/*
 * Runs the first-run flow as a six-page horizontal pager with Skip, Back and Next controls and
 * page dots, all driven by one pager state. Country and language live in the pager screen and are
 * passed down to the last page, whose setup section reports picks back through callbacks and holds
 * the offline vault form. Get Started and Create Offline Vault both read the current country and
 * language at the moment of the click. Page moves go through suspend helpers launched on the
 * screen's coroutine scope, and the restore buttons only forward to the caller.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.backup.LocalBackupSnapshot
import com.example.ui.localization.CountryInfo
import com.example.ui.localization.LanguageInfo
import com.example.ui.localization.LocalLocaleManager
import com.example.ui.localization.LocalizationData
import kotlinx.coroutines.launch

// The six slides, in order; the last one holds the region, language, offline vault and restore choices.
private val onboardingSlides = listOf(
    OnboardingSlideData("onboarding_title_1", "onboarding_desc_1", Icons.Default.NotificationsActive, Color(0xFF2E7D32)),
    OnboardingSlideData("onboarding_title_2", "onboarding_desc_2", Icons.Default.ContentCopy, Color(0xFF1976D2)),
    OnboardingSlideData("onboarding_title_3", "onboarding_desc_3", Icons.Default.Calculate, Color(0xFF7C3AED)),
    OnboardingSlideData("onboarding_title_4", "onboarding_desc_4", Icons.Default.NearMe, Color(0xFFD97706)),
    OnboardingSlideData("onboarding_title_5", "onboarding_desc_5", Icons.Default.VpnKey, Color(0xFFC2410C)),
    OnboardingSlideData("onboarding_title_6", "onboarding_desc_6", Icons.Default.Language, Color(0xFF059669))
)

/**
 * The first-run pager. Get Started on the last slide hands the chosen country and language to
 * onVerificationComplete (online account path); the same slide can instead create an offline
 * device vault, or restore the latest local snapshot or a backup file, through the callbacks.
 */
@Composable
fun OnboardingPagerScreen(
    onVerificationComplete: (country: CountryInfo, language: LanguageInfo) -> Unit,
    onOfflineSetupComplete: (vaultName: String, vaultPin: String, pinEnabled: Boolean, bioEnabled: Boolean, country: CountryInfo, language: LanguageInfo) -> Unit,
    onOpenDueCopyRestoreList: (LocalBackupSnapshot) -> Unit,
    onOpenDueCopyRestoreDevice: () -> Unit,
    latestLocalSnapshot: LocalBackupSnapshot?
) {
    val localeManager = LocalLocaleManager.current
    val scope = rememberCoroutineScope()
    // The page count is read from the slide list through a lambda, so the pager, the dots and
    // isLastPage all use the same size.
    val pagerState = rememberPagerState(pageCount = { onboardingSlides.size })
    // Recomputed from currentPage on each recomposition; with six slides it is true only on page
    // index 5.
    val isLastPage = pagerState.currentPage == onboardingSlides.lastIndex
    // Seeded once from the locale manager; later changes there are not picked up while this screen
    // stays composed.
    var country by remember { mutableStateOf(localeManager.selectedCountry) }
    var language by remember {
        // Keeps the app's current language when the starting country lists it, else falls back to
        // that country's first language. first() throws if the country lists no languages.
        mutableStateOf(country.languages.find { it.code == localeManager.currentLanguageCode } ?: country.languages.first())
    }

    Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
        // The fixed 48dp height keeps the pager from shifting up when Skip disappears on the last
        // page.
        Row(modifier = Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.End) {
            if (!isLastPage) {
                // Paging is a suspend animation, so it runs on the screen's scope. The helper
                // receives the slide list to locate the last slide.
                TextButton(onClick = { scope.launch { skipToLastSlide(pagerState, onboardingSlides) } }) { Text("Skip") }
            }
        }
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
            val slide = onboardingSlides[page]
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.size(96.dp).background(slide.iconTint.copy(alpha = 0.12f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(slide.icon, contentDescription = null, tint = slide.iconTint, modifier = Modifier.size(48.dp))
                }
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = localeManager.string(slide.titleKey),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = localeManager.string(slide.descKey),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
                // Only the last page composes the setup section. Its form fields are held with
                // remember inside that page, so they last only while the page stays composed.
                if (page == onboardingSlides.lastIndex) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // On a country change, the language code carries over when the new country
                    // offers it. If English is selected and the new country also lists English,
                    // English stays; otherwise the new country's first language is taken. The
                    // offline callback reads country and language when it fires, so it sends the
                    // latest picks.
                    RegionAndVaultSetup(
                        country = country,
                        language = language,
                        onCountryChange = { picked ->
                            country = picked
                            language = picked.languages.find { it.code == language.code } ?: picked.languages.first()
                        },
                        onLanguageChange = { language = it },
                        onOfflineSetup = { name, pin, pinOn, bioOn -> onOfflineSetupComplete(name, pin, pinOn, bioOn, country, language) },
                        onOpenDueCopyRestoreList = onOpenDueCopyRestoreList,
                        onOpenDueCopyRestoreDevice = onOpenDueCopyRestoreDevice,
                        latestLocalSnapshot = latestLocalSnapshot
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally)
        ) {
            // One dot per slide; only the dot whose index equals currentPage takes the primary
            // colour.
            repeat(onboardingSlides.size) { index ->
                val dotColor = if (index == pagerState.currentPage) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                Box(modifier = Modifier.size(8.dp).background(dotColor, CircleShape))
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // On the first page, a 1dp spacer stands in for Back so that SpaceBetween still pushes
            // the main button to the end. With a single child, the button would sit at the start.
            if (pagerState.currentPage > 0) {
                OutlinedButton(onClick = { scope.launch { scrollToPreviousPage(pagerState) } }) { Text(localeManager.string("back")) }
            } else {
                Spacer(modifier = Modifier.size(1.dp))
            }
            // On the last page this hands over country and language without touching the vault
            // form. On any other page it scrolls one page forward.
            Button(onClick = {
                if (isLastPage) onVerificationComplete(country, language) else scope.launch { scrollToNextPage(pagerState) }
            }) {
                Text(localeManager.string(if (isLastPage) "get_started" else "next"))
            }
        }
    }
}

/**
 * Last slide: country and language pickers, the offline vault form and the restore options.
 */
@Composable
private fun RegionAndVaultSetup(
    country: CountryInfo,
    language: LanguageInfo,
    onCountryChange: (CountryInfo) -> Unit,
    onLanguageChange: (LanguageInfo) -> Unit,
    onOfflineSetup: (vaultName: String, vaultPin: String, pinEnabled: Boolean, bioEnabled: Boolean) -> Unit,
    onOpenDueCopyRestoreList: (LocalBackupSnapshot) -> Unit,
    onOpenDueCopyRestoreDevice: () -> Unit,
    latestLocalSnapshot: LocalBackupSnapshot?
) {
    // The menu flags and vault form fields are local to this section; only country and language
    // come from the parent.
    val localeManager = LocalLocaleManager.current
    var countryMenuOpen by remember { mutableStateOf(false) }
    var languageMenuOpen by remember { mutableStateOf(false) }
    var vaultName by remember { mutableStateOf("") }
    var vaultPin by remember { mutableStateOf("") }
    var pinEnabled by remember { mutableStateOf(false) }
    var bioEnabled by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(localeManager.string("select_country"), style = MaterialTheme.typography.labelLarge)
        // Each DropdownMenu shares a Box with its button, so the menu opens anchored to that
        // button.
        Box {
            OutlinedButton(onClick = { countryMenuOpen = true }, modifier = Modifier.fillMaxWidth()) {
                Text("${country.flagEmoji} ${country.name} (${country.dialCode})")
            }
            DropdownMenu(expanded = countryMenuOpen, onDismissRequest = { countryMenuOpen = false }) {
                // Picking an entry calls onCountryChange and then closes the menu. In the pager
                // screen, onCountryChange also reconciles the language.
                LocalizationData.countries.forEach { option ->
                    DropdownMenuItem(
                        text = { Text("${option.flagEmoji} ${option.name}") },
                        onClick = { onCountryChange(option); countryMenuOpen = false }
                    )
                }
            }
        }
        Text(localeManager.string("select_language"), style = MaterialTheme.typography.labelLarge)
        Box {
            OutlinedButton(onClick = { languageMenuOpen = true }, modifier = Modifier.fillMaxWidth()) {
                Text("${language.name} (${language.nativeName})")
            }
            DropdownMenu(expanded = languageMenuOpen, onDismissRequest = { languageMenuOpen = false }) {
                // Lists only the current country's languages, so a language picked here always
                // belongs to that country.
                country.languages.forEach { option ->
                    DropdownMenuItem(
                        text = { Text("${option.name} (${option.nativeName})") },
                        onClick = { onLanguageChange(option); languageMenuOpen = false }
                    )
                }
            }
        }

        Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Offline Device Vault", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    "No account needed: your data stays on this device.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                OutlinedTextField(
                    value = vaultName,
                    onValueChange = { vaultName = it },
                    label = { Text("Vault Name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Typed or pasted text keeps only digits, and at most six of them: "12a3456789"
                // becomes "123456". No minimum length is applied here.
                OutlinedTextField(
                    value = vaultPin,
                    onValueChange = { vaultPin = it.filter { c -> c.isDigit() }.take(6) },
                    label = { Text("Vault PIN") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth()
                )
                SwitchRow("Lock app with PIN", pinEnabled) { pinEnabled = it }
                SwitchRow("Biometric unlock", bioEnabled) { bioEnabled = it }
                // The button has no enabled condition; the four values go to onOfflineSetup
                // exactly as entered.
                Button(onClick = { onOfflineSetup(vaultName, vaultPin, pinEnabled, bioEnabled) }, modifier = Modifier.fillMaxWidth()) {
                    Text("Create Offline Vault")
                }
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        Text("Restore existing data", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        // The snapshot button appears only when a local snapshot exists, and it forwards that same
        // snapshot. The file-restore button below is always shown.
        if (latestLocalSnapshot != null) {
            OutlinedButton(onClick = { onOpenDueCopyRestoreList(latestLocalSnapshot) }, modifier = Modifier.fillMaxWidth()) {
                Text("Restore latest snapshot (${latestLocalSnapshot.formattedDate})")
            }
        }
        OutlinedButton(onClick = onOpenDueCopyRestoreDevice, modifier = Modifier.fillMaxWidth()) {
            Text("Restore from backup file")
        }
    }
}

/**
 * A label with a switch where the whole row is the toggle target. toggleable with Role.Switch
 * handles taps and accessibility, and the Switch gets a null onCheckedChange so it only displays
 * the state and takes no clicks itself.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = null)
    }
}
