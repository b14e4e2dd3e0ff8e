package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.security.EmailVerificationManager
import com.example.security.UserProfileManager
import com.example.ui.localization.CountryInfo
import com.example.ui.localization.LocalLocaleManager
import kotlinx.coroutines.launch

/**
 * Account creation after verification: name, email confirmed by an OTP, mobile (prefilled with the
 * verified identifier), password with confirmation and the three recovery answers, saved through
 * profileManager.completeInitialSetup with the verification token and channel of the step before.
 */
@Composable
fun ProfileSetupScreen(
    profileManager: UserProfileManager,
    preselectedCountry: CountryInfo,
    preloadedIdentifier: String,
    preloadedToken: String,
    preloadedChannel: String,
    onSetupComplete: () -> Unit
) {
    val context = LocalContext.current
    val localeManager = LocalLocaleManager.current
    val scope = rememberCoroutineScope()
    val profile = profileManager.userProfile
    // A SIM-bound number is kept as verified; other identifiers can be corrected.
    val isSimBound = preloadedChannel == "SIM" && preloadedToken.isNotBlank() && preloadedIdentifier.isNotBlank()

    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val emailOtp = remember { mutableStateOf("") }
    val emailProgressMsg = remember { mutableStateOf("") }
    val isSendingEmailOtp = remember { mutableStateOf(false) }
    val sandboxEmailOtpCode = remember { mutableStateOf("") }
    val showEmailOtpInput = remember { mutableStateOf(false) }
    val emailToken = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf(preloadedIdentifier) }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val answers = remember { List(3) { mutableStateOf("") } }
    val errorMessage = remember { mutableStateOf("") }
    val isEmailVerified = emailToken.value.isNotBlank()

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(localeManager.string("profile_creation_title"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            localeManager.string("profile_creation_subtitle"),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text("${preselectedCountry.flagEmoji} ${preselectedCountry.name} · ${preselectedCountry.currencyCode}", style = MaterialTheme.typography.labelLarge)

        SetupField(name, localeManager.string("full_name"))
        SetupField(email, localeManager.string("email_address"), KeyboardType.Email, enabled = !isEmailVerified)
        if (isEmailVerified) {
            Text("Email verified", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        } else {
            OutlinedButton(
                onClick = {
                    errorMessage.value = ""
                    isSendingEmailOtp.value = true
                    scope.launch {
                        sendEmailOtp(email.value.trim(), context, emailProgressMsg, isSendingEmailOtp, sandboxEmailOtpCode, showEmailOtpInput, errorMessage)
                    }
                },
                enabled = !isSendingEmailOtp.value && email.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isSendingEmailOtp.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text(if (showEmailOtpInput.value) "Resend Code" else "Send Verification Code")
            }
            if (showEmailOtpInput.value) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SetupField(emailOtp, "Email Code", KeyboardType.Number, modifier = Modifier.weight(1f))
                    Button(onClick = {
                        val res = EmailVerificationManager.verifyOtp(email.value, emailOtp.value)
                        if (res.isSuccess) {
                            emailToken.value = res.verificationToken
                            emailProgressMsg.value = res.message
                            errorMessage.value = ""
                        } else {
                            errorMessage.value = res.message
                        }
                    }) { Text("Verify") }
                }
            }
        }
        if (emailProgressMsg.value.isNotBlank()) {
            Text(emailProgressMsg.value, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }

        SetupField(mobile, localeManager.string("mobile_number"), KeyboardType.Phone, enabled = !isSimBound)
        SetupField(password, localeManager.string("master_password"), KeyboardType.Password, isSecret = true)
        SetupField(confirmPassword, localeManager.string("confirm_password"), KeyboardType.Password, isSecret = true)

        Text(localeManager.string("security_questions"), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        val questions = listOf(profile.question1, profile.question2, profile.question3)
        questions.forEachIndexed { index, question -> SetupField(answers[index], question) }

        if (errorMessage.value.isNotBlank()) {
            Text(errorMessage.value, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = {
                val required = listOf(name, email, mobile, password, confirmPassword) + answers
                errorMessage.value = when {
                    required.any { it.value.isBlank() } -> "Please fill in all required fields."
                    !isEmailVerified -> "Please verify your email address with the code sent to it."
                    password.value != confirmPassword.value -> "Passwords do not match."
                    else -> ""
                }
                if (errorMessage.value.isEmpty()) {
                    profileManager.completeInitialSetup(
                        name = name.value,
                        username = email.value.trim().substringBefore('@'),
                        email = email.value,
                        mobile = mobile.value,
                        passwordOrPin = password.value,
                        q1 = questions[0], a1 = answers[0].value,
                        q2 = questions[1], a2 = answers[1].value,
                        q3 = questions[2], a3 = answers[2].value,
                        isMobileVerified = preloadedToken.isNotBlank(),
                        simBindingId = preloadedToken,
                        isEmailVerified = true,
                        emailVerificationToken = emailToken.value,
                        verificationChannel = preloadedChannel,
                        countryCode = preselectedCountry.code,
                        countryName = preselectedCountry.name,
                        currencySymbol = preselectedCountry.currencySymbol,
                        currencyCode = preselectedCountry.currencyCode
                    )
                    onSetupComplete()
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(localeManager.string("save_and_enter"))
        }
    }
}

@Composable
private fun SetupField(
    state: MutableState<String>,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    enabled: Boolean = true,
    isSecret: Boolean = false,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        enabled = enabled,
        visualTransformation = if (isSecret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = modifier
    )
}
