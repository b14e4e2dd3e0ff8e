/*
 * Opens the add/edit sheet for one credential behind requireVaultUnlock, with its own reason
 * message and the shared dialog states.
 */
package com.example.ui.screens

import com.example.data.model.CredentialEntity
import com.example.security.CredentialVaultManager

internal class EditCredentialAction(
    private val item: CredentialEntity,
    private val editingCredential: androidx.compose.runtime.MutableState<CredentialEntity?>,
    private val showAddEditSheet: androidx.compose.runtime.MutableState<Boolean>,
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
            "Enter module password to edit this login",
        ) {
            // Both state writes sit in one block, so the sheet is requested only together with the
            // item it should edit, and neither happens unless requireVaultUnlock runs the block.
            editingCredential.value = item
            showAddEditSheet.value = true
        }
    }
}
