/*
 * Copies a credential's decrypted username to the clipboard, following the same flow as the
 * password copy. It decrypts with the current session password when one exists, or else passes
 * requireVaultUnlock a block that repeats the decrypt and copy.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import com.example.data.model.CredentialEntity
import com.example.security.CredentialVaultManager

internal class CopyUsernameAction(
    private val vaultManager: CredentialVaultManager,
    private val item: CredentialEntity,
    private val context: Context,
    private val unlockDialogReason: androidx.compose.runtime.MutableState<String>,
    private val pendingActionAfterUnlock: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val showUnlockDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val password = vaultManager.activeSessionPassword
        if (password != null) {
            val decrypted = vaultManager.decryptField(item.encryptedUsername, password)
            // The username is copied under the bare item title with isSensitive false, unlike the
            // password, which uses a suffixed label and true.
            vaultManager.copyToClipboardSecurely(item.title, decrypted, isSensitive = false)
            Toast.makeText(context, "Username copied to clipboard", Toast.LENGTH_SHORT).show()
        } else {
            requireVaultUnlock(
                vaultManager,
                unlockDialogReason,
                pendingActionAfterUnlock,
                showUnlockDialog,
                "Enter module password to copy username",
            ) {
                // Reading activeSessionPassword again here lets the copy use whatever password
                // exists when the block runs; a null skips the copy entirely.
                vaultManager.activeSessionPassword?.let { activePassword ->
                    val decrypted = vaultManager.decryptField(item.encryptedUsername, activePassword)
                    vaultManager.copyToClipboardSecurely(item.title, decrypted, isSensitive = false)
                    Toast.makeText(context, "Username copied to clipboard", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
