/*
 * Starts deletion of one credential only after the vault unlock check, by passing
 * requireVaultUnlock a block plus the dialog states and reason text.
 */
package com.example.ui.screens

import com.example.data.model.CredentialEntity
import com.example.security.CredentialVaultManager

internal class DeleteCredentialAction(
    private val item: CredentialEntity,
    private val credentialToDelete: androidx.compose.runtime.MutableState<CredentialEntity?>,
    private val vaultManager: CredentialVaultManager,
    private val unlockDialogReason: androidx.compose.runtime.MutableState<String>,
    private val pendingActionAfterUnlock: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val showUnlockDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requireVaultUnlock(
            vaultManager,
            unlockDialogReason,
            pendingActionAfterUnlock,
            showUnlockDialog,
            "Enter module password to delete this login",
        ) {
            // The block only stores the item in credentialToDelete and deletes nothing itself;
            // that state is the only output of this action.
            credentialToDelete.value = item
        }
    }
}
