/*
 * Shows or hides one credential's password by adding or removing its id in revealedItemIds. The
 * isRevealed value is fixed at construction, so each instance always toggles in the same
 * direction.
 */
package com.example.ui.screens

import com.example.data.model.CredentialEntity
import com.example.security.CredentialVaultManager

internal class ToggleRevealAction(
    private val isRevealed: Boolean,
    private val item: CredentialEntity,
    private val revealedItemIds: androidx.compose.runtime.MutableState<Set<Long>>,
    private val vaultManager: CredentialVaultManager,
    private val unlockDialogReason: androidx.compose.runtime.MutableState<String>,
    private val pendingActionAfterUnlock: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val showUnlockDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (isRevealed) {
            // Hiding needs no unlock, and subtracting an id that is absent leaves an equal set.
            revealedItemIds.value = revealedItemIds.value - item.id
        } else {
            requireVaultUnlock(
                vaultManager,
                unlockDialogReason,
                pendingActionAfterUnlock,
                showUnlockDialog,
                "Enter module password to reveal this password",
            ) {
                // Adding an id that is already present is harmless because a Set keeps one copy.
                revealedItemIds.value = revealedItemIds.value + item.id
            }
        }
    }
}
