/*
 * Copies a credential's decrypted password to the clipboard as a callable action. If the vault
 * manager already holds a session password, it decrypts and copies at once. Otherwise it passes
 * requireVaultUnlock a copy block, a reason message and the three dialog states.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import com.example.data.model.CredentialEntity
import com.example.security.CredentialVaultManager

internal class CopyPasswordAction(
    private val vaultManager: CredentialVaultManager,
    private val item: CredentialEntity,
    private val context: Context,
    private val unlockDialogReason: androidx.compose.runtime.MutableState<String>,
    private val pendingActionAfterUnlock: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val showUnlockDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A null session password means there is no unlocked session, which sends control to the
        // unlock path.
        val password = vaultManager.activeSessionPassword
        if (password != null) {
            val decrypted = vaultManager.decryptField(item.encryptedPassword, password)
            vaultManager.copyToClipboardSecurely(
                "${item.title} Password",
                decrypted,
                isSensitive = true,
            )
            Toast.makeText(context, "Password copied securely to clipboard", Toast.LENGTH_SHORT).show()
        } else {
            // The block reads the session password again when it runs; if that is still null, it
            // copies nothing and shows no toast.
            requireVaultUnlock(
                vaultManager,
                unlockDialogReason,
                pendingActionAfterUnlock,
                showUnlockDialog,
                "Enter module password to copy password",
            ) {
                vaultManager.activeSessionPassword?.let { activePassword ->
                    val decrypted = vaultManager.decryptField(item.encryptedPassword, activePassword)
                    vaultManager.copyToClipboardSecurely("${item.title} Password", decrypted, isSensitive = true)
                    Toast.makeText(context, "Password copied securely to clipboard", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
