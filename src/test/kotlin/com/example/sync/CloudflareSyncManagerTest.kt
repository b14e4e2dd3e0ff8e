/*
 * Runs the cloud sync manager against the stub server, which is started once per class on a free
 * port. The tests cover upload and restore of encrypted backups, key and account checks, a first
 * sync on a new device, and the offline-vault refusal. Each test builds a profile and passes it to
 * the manager with the repository and base URL. Different mobile numbers keep each test's backup
 * apart on the shared server.
 */
package com.example.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AppDatabase
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.NoteEntity
import com.example.data.repository.CommitmentRepository
import com.example.resetAppState
import com.example.startStubServer
import com.example.security.UserProfileManager
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** Runs the manager against stubs/CloudSyncServer.java, started here as `java stubs/CloudSyncServer.java <port>`. */
@RunWith(AndroidJUnit4::class)
class CloudflareSyncManagerTest {
    companion object {
        private lateinit var server: Process
        private var baseUrl = ""

        @BeforeClass @JvmStatic fun startServer() {
            // Port 0 asks the OS for a free port. The socket is closed before the stub binds, so
            // the port is not held in between.
            val port = ServerSocket(0).use { it.localPort }
            server = startStubServer(port)
            // managerFor reads baseUrl, so it must be set before any test runs.
            baseUrl = "http://127.0.0.1:$port"
        }

        @AfterClass @JvmStatic fun stopServer() {
            server.destroy()
        }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * db is a getter, so a reset between tests opens a new instance; repo is lazy and binds the
     * instance it first uses.
     */
    private val db get() = AppDatabase.getDatabase(context)
    private val repo by lazy { CommitmentRepository(db) }

    @After fun tearDown() = resetAppState()

    private fun managerFor(mobile: String, password: String): CloudflareSyncManager {
        val profiles = UserProfileManager(context)
        // The password set here is the backup's key: the restore test later opens the same backup
        // by passing that password as customKey.
        profiles.completeInitialSetup(
            name = "Asha", username = "asha", email = "asha@mail.example", mobile = mobile, passwordOrPin = password,
            q1 = "q1", a1 = "a1", q2 = "q2", a2 = "a2", q3 = "q3", a3 = "a3"
        )
        return CloudflareSyncManager(context, repo, profiles, baseUrl)
    }

    /**
     * clearAllTables refuses to run on the main thread, so it is moved to Dispatchers.IO.
     */
    private suspend fun emptyDatabase() = withContext(Dispatchers.IO) { db.clearAllTables() }

    @Test fun syncThenRestoreBringsTheRowsBackIntoAnEmptiedDatabase() = runBlocking {
        val manager = managerFor("9000000001", "correct horse 42")
        repo.insertCommitment(CommitmentEntity(title = "Rent", dueDateTimeMillis = 1_700_000_000_000L, amount = 900.0))
        repo.insertNote(NoteEntity(title = "Memo", content = "milk"))
        repo.insertCredential(CredentialEntity(title = "Mail", encryptedPassword = "x"))

        val synced = manager.performEncryptedCloudSync()
        // The success value is the exact text the manager returns.
        assertEquals("Encrypted backup stored in the cloud", synced.getOrThrow())

        emptyDatabase()
        assertTrue(repo.getAllCommitmentsList().isEmpty())
        val restored = manager.restoreEncryptedCloudSync()
        // getOrThrow throws first if the restore failed; otherwise the result text serves only as
        // the assertion message.
        assertTrue(restored.getOrThrow(), restored.isSuccess)
        assertEquals(listOf("Rent"), repo.getAllCommitmentsList().map { it.title })
        assertEquals(900.0, repo.getAllCommitmentsList().single().amount)
        assertEquals(listOf("Memo"), repo.getAllNotesList().map { it.title })
        assertEquals(listOf("Mail"), repo.getAllCredentialsList().map { it.title })
    }

    @Test fun restoreRefusesAWrongKeyAndAnAccountWithNoBackup() = runBlocking {
        val manager = managerFor("9000000002", "right-key-77")
        repo.insertNote(NoteEntity(title = "Secret"))
        assertTrue(manager.performEncryptedCloudSync().isSuccess)
        emptyDatabase()

        val wrongKey = manager.restoreEncryptedCloudSync(customKey = "wrong-key-77")
        // A wrong key fails with a message starting "Wrong key" and leaves the tables empty.
        assertTrue(wrongKey.exceptionOrNull()!!.message!!.startsWith("Wrong key"))
        assertTrue(repo.getAllNotesList().isEmpty())
        // The right key given by hand opens it
        assertTrue(manager.restoreEncryptedCloudSync(customKey = "right-key-77").isSuccess)
        assertEquals(listOf("Secret"), repo.getAllNotesList().map { it.title })

        // The same password with a different mobile number finds no backup, so backups are kept
        // per account.
        val stranger = managerFor("9000000003", "right-key-77").restoreEncryptedCloudSync()
        assertEquals("No cloud backup stored for this account", stranger.exceptionOrNull()?.message)
    }

    @Test fun aNewDeviceBringsTheCloudBackupInBeforeItsFirstUpload() = runBlocking {
        repo.insertCommitment(CommitmentEntity(title = "Rent", dueDateTimeMillis = 1_700_000_000_000L))
        assertTrue(managerFor("9000000004", "shared-pw-4").performEncryptedCloudSync().isSuccess)
        // a fresh install of the same account: empty tables, no sync history
        emptyDatabase()
        // Clearing cloud_sync_prefs removes the sync history kept on the device.
        context.getSharedPreferences("cloud_sync_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        val newDevice = managerFor("9000000004", "shared-pw-4")
        // The new device's first sync brings the earlier Rent row back before it uploads, so the
        // row returns without a restore. The restore after emptying the tables shows the upload
        // kept it.
        assertTrue(newDevice.performEncryptedCloudSync().isSuccess)
        assertEquals(listOf("Rent"), repo.getAllCommitmentsList().map { it.title })
        emptyDatabase()
        assertTrue(newDevice.restoreEncryptedCloudSync().isSuccess)
        assertEquals(listOf("Rent"), repo.getAllCommitmentsList().map { it.title })
    }

    @Test fun offlineVaultStaysOnTheDeviceAndEmailOnlyAccountsKeepTheirOwnBackup() = runBlocking {
        val profiles = UserProfileManager(context)
        profiles.setupOfflineAccount(vaultName = "Home", vaultPin = "2468", isPinEnabled = true)
        val manager = CloudflareSyncManager(context, repo, profiles, baseUrl)
        repo.insertNote(NoteEntity(title = "Private"))
        val offline = "An offline vault's data stays on this device: connect an account to sync it"
        // Both upload and restore refuse an offline vault with the same message.
        assertEquals(offline, manager.performEncryptedCloudSync().exceptionOrNull()?.message)
        assertEquals(offline, manager.restoreEncryptedCloudSync().exceptionOrNull()?.message)

        // Linking an e-mail-only account, with a blank mobile and a verified e-mail, lets the same
        // manager sync.
        profiles.linkCloudAccount("Asha", "asha@mail.example", "", "pw-5", isMobileVerified = false, isEmailVerified = true)
        assertTrue(manager.performEncryptedCloudSync().isSuccess)
        profiles.linkCloudAccount("Ravi", "ravi@mail.example", "", "pw-5", isMobileVerified = false, isEmailVerified = true)
        // Relinking to another e-mail with the same password finds no backup, so without a mobile
        // the e-mail identifies the account.
        assertEquals("No cloud backup stored for this account", manager.restoreEncryptedCloudSync().exceptionOrNull()?.message)
    }
}
