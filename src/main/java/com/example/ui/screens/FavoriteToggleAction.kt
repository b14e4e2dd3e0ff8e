/*
 * Toggles one credential's favorite flag by passing the item to the view model, with no unlock
 * step.
 */
package com.example.ui.screens

import com.example.data.model.CredentialEntity
import com.example.ui.MainViewModel

internal class FavoriteToggleAction(
    private val viewModel: MainViewModel,
    private val item: CredentialEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCredentialFavorite(item)
    }
}
