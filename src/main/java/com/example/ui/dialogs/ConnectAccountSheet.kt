/*
 * Collects a name, an email, a mobile number and a password in local state seeded from the current
 * profile, and tracks separately whether each contact channel is verified. The email path sends a
 * code, shows a code field and checks the entry, saving the verified address to the profile at
 * once. The mobile path hands its states to the SIM helper, which reports back through them.
 * Editing either contact field drops its verified flag, so a changed value must be verified again.
 * Connect refuses until one channel is verified and a password is set, then links the account and
 * calls onConnect.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.security.EmailVerificationManager
import com.example.security.UserProfileManager
import com.example.ui.localization.LocalLocaleManager
import com.example.ui.theme.StatusPaid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Links this offline profile to a cloud account: the email is proven with a one-time code
 * (dispatchEmailOtpCode, then EmailVerificationManager.verifyOtp) and the mobile number with the SIM
 * handshake (verifySimHandshake). One verified channel and a password are needed; the account is
 * then written through profileManager.linkCloudAccount and onConnect runs. The two checks run on
 * the main thread, where their toasts can show.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConnectAccountSheet(
    profileManager: UserProfileManager,
    onDismiss: () -> Unit,
    onConnect: () -> Unit
) {
    val context = LocalContext.current
    // Tied to this composition, so a send still running is cancelled when the sheet leaves the
    // screen.
    val scope = rememberCoroutineScope()
    val locale = LocalLocaleManager.current
    val profile = profileManager.userProfile
    var name by remember { mutableStateOf(profile.name) }
    // Kept as MutableState holders rather than delegated values because the helpers below are
    // given the holder itself, not a copy of the current text.
    val email = remember { mutableStateOf(profile.email) }
    val mobile = remember { mutableStateOf(profile.mobile) }
    var password by remember { mutableStateOf("") }
    var otp by remember { mutableStateOf("") }
    var otpSent by remember { mutableStateOf(false) }
    // A stored flag counts only while the stored email is not blank.
    var isEmailVerified by remember { mutableStateOf(profile.isEmailVerified && profile.email.isNotBlank()) }
    val isMobileVerified = remember { mutableStateOf(profile.isMobileVerified) }
    // Starts from the profile's saved SIM binding and is handed to verifySimHandshake; Connect
    // passes it on only when the mobile number is verified.
    val mobileBindingToken = remember { mutableStateOf(profile.simBindingId) }
    val isSendingEmailOtp = remember { mutableStateOf(false) }
    val isSendingMobileOtp = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("Connect Cloud Account", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(
                "Verify your email or mobile number to back up and sync this workspace.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
            OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(locale.string("full_name")) }, singleLine = true, modifier = Modifier.fillMaxWidth())

            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it; isEmailVerified = false; otpSent = false },
                label = { Text(locale.string("email_address")) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
            )
            if (isEmailVerified) {
                Text("Email verified", color = StatusPaid, fontSize = 13.sp)
            } else {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        enabled = !isSendingEmailOtp.value && email.value.isNotBlank(),
                        onClick = {
                            errorMessage.value = ""
                            isSendingEmailOtp.value = true
                            scope.launch(Dispatchers.Main) {
                                dispatchEmailOtpCode(context, email, statusMessage, isSendingEmailOtp, errorMessage)
                                // Because the error was cleared before the call, any message left
                                // afterwards came from the send; only a run that leaves no error
                                // shows the code field.
                                otpSent = errorMessage.value.isEmpty()
                            }
                        }
                    ) { Text(if (otpSent) "Resend Code" else "Send Code") }
                    if (otpSent) {
                        OutlinedTextField(
                            value = otp,
                            onValueChange = { otp = it },
                            label = { Text("Code") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.weight(1f)
                        )
                        // Checks the typed code against the current field value. On success the
                        // verified address and token go to the profile right away, before Connect
                        // is pressed, and the address stored is result.email.
                        TextButton(onClick = {
                            val result = EmailVerificationManager.verifyOtp(email.value, otp)
                            if (result.isSuccess) {
                                profileManager.setEmailVerified(result.email, result.verificationToken)
                                isEmailVerified = true
                                errorMessage.value = ""
                            } else {
                                errorMessage.value = result.message
                            }
                        }) { Text("Verify") }
                    }
                }
            }

            OutlinedTextField(
                value = mobile.value,
                onValueChange = { mobile.value = it; isMobileVerified.value = false },
                label = { Text(locale.string("mobile_number")) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth()
            )
            if (isMobileVerified.value) {
                Text("Mobile number bound to this SIM", color = StatusPaid, fontSize = 13.sp)
            } else {
                OutlinedButton(
                    enabled = !isSendingMobileOtp.value && mobile.value.isNotBlank(),
                    onClick = {
                        errorMessage.value = ""
                        isSendingMobileOtp.value = true
                        scope.launch(Dispatchers.Main) {
                            // The helper receives the verified-flag and binding-token states along
                            // with the sending flag and the message states, and any change it
                            // makes to them re-renders this sheet.
                            verifySimHandshake(context, mobile, statusMessage, isSendingMobileOtp, isMobileVerified, mobileBindingToken, errorMessage)
                        }
                    }
                ) { Text("Verify via SIM") }
            }

            // The account password; unlike the other fields it starts empty, and Connect requires
            // it.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text(locale.string("master_password")) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )

            // Kept after sending: without mail credentials the email code itself is reported here.
            if (statusMessage.value.isNotBlank()) {
                Text(statusMessage.value, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            // One error line serves the code send, the code check, the SIM check and the Connect
            // checks, showing whichever wrote last.
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("Cancel") }
                // Checks run in order: with no channel verified, the verification message wins
                // even if the password is blank; only after that is a blank password reported.
                Button(onClick = {
                    when {
                        !isEmailVerified && !isMobileVerified.value -> errorMessage.value = "Verify your email or mobile number first"
                        password.isBlank() -> errorMessage.value = "Set a password for the account"
                        else -> {
                            // When both channels are verified, the channel is recorded as SIM and
                            // the binding token is sent; with email alone the channel is EMAIL and
                            // the binding id is empty.
                            profileManager.linkCloudAccount(
                                name = name,
                                email = email.value,
                                mobile = mobile.value,
                                password = password,
                                isMobileVerified = isMobileVerified.value,
                                isEmailVerified = isEmailVerified,
                                verificationChannel = if (isMobileVerified.value) "SIM" else "EMAIL",
                                simBindingId = if (isMobileVerified.value) mobileBindingToken.value else ""
                            )
                            // Called right after linkCloudAccount returns; the sheet does not call
                            // onDismiss here.
                            onConnect()
                        }
                    }
                }) { Text("Connect") }
            }
        }
    }
}
