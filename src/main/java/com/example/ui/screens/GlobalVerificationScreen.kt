package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.localization.CountryInfo
import com.example.ui.localization.LocalLocaleManager
import kotlinx.coroutines.launch

/**
 * Verification outside India: Google identity or a WhatsApp link for the preselected country.
 * Either channel hands its GlobalVerificationResult to onVerificationSuccess; onInitiateProfileSetup
 * is the way back.
 */
@Composable
fun GlobalVerificationScreen(
    preselectedCountry: CountryInfo,
    onVerificationSuccess: (GlobalVerificationResult) -> Unit,
    onInitiateProfileSetup: () -> Unit
) {
    val localeManager = LocalLocaleManager.current
    val scope = rememberCoroutineScope()
    val completedResult = remember { mutableStateOf<GlobalVerificationResult?>(null) }
    val isVerifyingGoogle = remember { mutableStateOf(false) }
    val isVerifyingWhatsApp = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf("") }
    val busy = isVerifyingGoogle.value || isVerifyingWhatsApp.value || completedResult.value != null

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(Icons.Default.Public, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(56.dp))
        Text(localeManager.string("global_verification_title"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            localeManager.string("global_verification_subtitle"),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            "${preselectedCountry.flagEmoji} ${preselectedCountry.name} (${preselectedCountry.dialCode})",
            style = MaterialTheme.typography.titleMedium
        )
        Button(
            onClick = {
                isVerifyingGoogle.value = true
                statusMessage.value = "Connecting to Google..."
                scope.launch { googleVerification(onVerificationSuccess, completedResult, isVerifyingGoogle, statusMessage) }
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isVerifyingGoogle.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text(localeManager.string("continue_google"))
        }
        OutlinedButton(
            onClick = {
                isVerifyingWhatsApp.value = true
                statusMessage.value = "Opening WhatsApp link..."
                scope.launch { whatsAppVerification(preselectedCountry, onVerificationSuccess, completedResult, isVerifyingWhatsApp, statusMessage) }
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isVerifyingWhatsApp.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text(localeManager.string("verify_whatsapp"))
        }
        if (statusMessage.value.isNotBlank()) {
            Text(statusMessage.value, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }
        TextButton(onClick = onInitiateProfileSetup) { Text(localeManager.string("back")) }
    }
}
