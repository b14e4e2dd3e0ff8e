/*
 * Runs the encrypted cloud sync as a WorkManager background job. The companion schedules it either
 * as a daily periodic job or as a one-off run. Both need a connected network, and each uses its
 * own unique name, so neither replaces the other. doWork builds the repository and profile manager
 * and skips users without a finished profile or password. It then maps the sync outcome onto
 * success or retry.
 */
package com.example.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.data.AppDatabase
import com.example.data.repository.CommitmentRepository
import com.example.security.UserProfileManager
import java.util.concurrent.TimeUnit

class CloudflareSyncWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {
        const val WORK_NAME = "CloudflareDailyEncryptedSync"

        fun schedulePeriodicSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Daily sync routine every 24 hours
            val syncWorkRequest = PeriodicWorkRequestBuilder<CloudflareSyncWorker>(24, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                syncWorkRequest
            )
        }

        fun scheduleImmediateSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val oneTimeWork = OneTimeWorkRequestBuilder<CloudflareSyncWorker>()
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueueUniqueWork(
                "CloudflareImmediateSync",
                ExistingWorkPolicy.REPLACE,
                oneTimeWork
            )
        }
    }

    override suspend fun doWork(): Result {
        return try {
            val database = AppDatabase.getDatabase(applicationContext)
            val repository = CommitmentRepository(database)
            val profileManager = UserProfileManager(applicationContext)

            // Returning success instead of retry stops WorkManager from backing off and rerunning
            // a job that cannot succeed yet; the periodic job still runs again next period.
            if (!profileManager.userProfile.isProfileSetupCompleted || profileManager.userProfile.passwordOrPin.isBlank()) {
                // Not registered or no password available to sync with
                return Result.success()
            }

            val syncManager = CloudflareSyncManager(applicationContext, repository, profileManager)
            val syncResult = syncManager.performEncryptedCloudSync()

            // Only the isSuccess flag is checked; any failure detail in syncResult is dropped.
            if (syncResult.isSuccess) {
                Result.success()
            } else {
                // If it fails, we retry using WorkManager's built-in backoff policies
                Result.retry()
            }
        } catch (e: Exception) {
            // Any exception, including one thrown while opening the database or reading the
            // profile, is printed and turned into a retry instead of failing the work.
            e.printStackTrace()
            Result.retry()
        }
    }
}
