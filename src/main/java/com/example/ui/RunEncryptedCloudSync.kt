/*
 * Runs the view model's encrypted cloud sync, suspending until it finishes.
 */
package com.example.ui

suspend fun runEncryptedCloudSync(viewModel: MainViewModel) {
    viewModel.syncManager.performEncryptedCloudSync()
}
