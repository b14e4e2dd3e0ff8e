/*
 * Collects a mobile number, runs the SIM binding when the button is clicked, and swaps the verify
 * button for a continue button once binding succeeds. The only shared state is seven remembered
 * holders. The click handler sets the verifying flag and launches performSimBinding with those
 * holders. A LaunchedEffect watches the progress text for a six-digit code and hands it to
 * autoFillSimOtp. The layout reads the same holders to show the code, progress, error and buttons.
 * The holders last only while this composable stays in composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SimCard
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.security.SimBindingResult
import com.example.ui.localization.LocalLocaleManager
import kotlinx.coroutines.launch

/**
 * India's verification: the entered mobile number goes through the SIM handshake
 * (performSimBinding), the SMS code shown during the handshake is picked up by autoFillSimOtp, and
 * once the number is bound the button titled buttonTitle hands the binding to onVerificationSuccess.
 * onInitiateProfileSetup is the way back.
 */
@Composable
fun LocalSimVerificationScreen(
    onVerificationSuccess: (SimBindingResult) -> Unit,
    onInitiateProfileSetup: () -> Unit,
    buttonTitle: String
) {
    val context = LocalContext.current
    val localeManager = LocalLocaleManager.current
    // Bound to this composable, so the binding coroutine launched from the button is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    val mobileNumber = remember { mutableStateOf("") }
    val simProgressMessage = remember { mutableStateOf("") }
    val isSimVerifying = remember { mutableStateOf(false) }
    val isSimVerified = remember { mutableStateOf(false) }
    val bindingResult = remember { mutableStateOf<SimBindingResult?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val inputOtpCode = remember { mutableStateOf("") }

    // The handshake's progress carries the SMS text; a six-digit code in it is read like an
    // auto-retrieved SMS.
    LaunchedEffect(simProgressMessage.value) {
        // Takes the first run of exactly six digits with a word boundary on each side. "Your code
        // is 482913." yields 482913, while "1234567" and "ab123456" yield nothing. Text with no
        // match ends the effect without calling autoFillSimOtp.
        val code = Regex("\\b\\d{6}\\b").find(simProgressMessage.value)?.value ?: return@LaunchedEffect
        autoFillSimOtp(code, isSimVerified, inputOtpCode, simProgressMessage)
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(Icons.Default.SimCard, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(56.dp))
        Text(localeManager.string("india_verification_title"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            localeManager.string("india_verification_subtitle"),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        OutlinedTextField(
            value = mobileNumber.value,
            onValueChange = { mobileNumber.value = it },
            label = { Text(localeManager.string("mobile_number")) },
            prefix = { if (!mobileNumber.value.startsWith("+91")) Text("+91 ") },
            singleLine = true,
            enabled = !isSimVerifying.value && !isSimVerified.value,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        // The code arrives only through inputOtpCode, so this read-only field appears once
        // something fills that holder and it ignores typing.
        if (inputOtpCode.value.isNotBlank()) {
            OutlinedTextField(
                value = inputOtpCode.value,
                onValueChange = {},
                readOnly = true,
                label = { Text("SMS verification code") },
                modifier = Modifier.fillMaxWidth()
            )
        }
        if (simProgressMessage.value.isNotBlank()) {
            Text(simProgressMessage.value, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }
        errorMessage.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }

        // Copied to a local so the null check smart-casts, which a MutableState property cannot
        // do. The click lambda below then holds this same non-null result.
        val result = bindingResult.value
        if (isSimVerified.value && result != null) {
            Text(result.message, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Button(onClick = { onVerificationSuccess(result) }, modifier = Modifier.fillMaxWidth()) { Text(buttonTitle) }
        } else {
            // The click clears the last error and raises the verifying flag before the coroutine
            // starts, so the button is disabled on the next recomposition. In this screen, only
            // performSimBinding receives isSimVerifying, so only it can enable the button again.
            Button(
                onClick = {
                    errorMessage.value = null
                    isSimVerifying.value = true
                    scope.launch {
                        performSimBinding(context, mobileNumber, simProgressMessage, isSimVerifying, isSimVerified, bindingResult, errorMessage)
                    }
                },
                enabled = !isSimVerifying.value && mobileNumber.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) {
                // The spinner replaces the label for as long as isSimVerifying stays true.
                if (isSimVerifying.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text("Verify SIM")
            }
        }
        // Shown in every state, including while the handshake runs.
        TextButton(onClick = onInitiateProfileSetup) { Text(localeManager.string("back")) }
    }
}
