/*
 * Checks the security helpers and backup paths on Robolectric: AES-GCM encryption, the offline PIN
 * lock, sandbox SIM and e-mail code checks, session storage, and local and file backups. context
 * is a getter, so each test reads the current application. resetAppState after each test drops the
 * database and share-settings singletons. New UserProfileManager instances are built where a test
 * needs state as it would be read after a restart.
 */
package com.example.security

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.backup.AndroidBackupManager
import com.example.data.AppDatabase
import com.example.data.SessionManager
import com.example.data.model.CommitmentEntity
import com.example.data.model.SnippetEntity
import com.example.data.repository.CommitmentRepository
import com.example.resetAppState
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SecurityAndBackupTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = resetAppState()

    @Test fun encryptionRoundTripsAndRefusesWrongKeyOrTampering() {
        val sealed = AesGcmEncryption.encrypt("secret note", "pass")
        // Two encryptions of the same text with the same passphrase must differ, so the output is
        // not deterministic; decrypt still reverses it.
        assertNotEquals(sealed, AesGcmEncryption.encrypt("secret note", "pass"))
        assertEquals("secret note", AesGcmEncryption.decrypt(sealed, "pass"))
        // Both a wrong passphrase and a ciphertext whose last four characters are replaced must
        // throw, because AES-GCM authenticates what it decrypts.
        for (bad in listOf({ AesGcmEncryption.decrypt(sealed, "wrong") }, { AesGcmEncryption.decrypt(sealed.dropLast(4) + "AAAA", "pass") })) {
            // fail throws an AssertionError, which is an Error, not an Exception, so it escapes
            // this catch and fails the test if decrypt returns.
            try { bad(); fail("decrypt should throw") } catch (_: Exception) {}
        }
    }

    @Test fun offlineAccountUnlocksWithPinAndLocksAgain() {
        val manager = UserProfileManager(context)
        // Sets up a PIN-locked offline vault; the profile then reports both offline user and app
        // lock on.
        manager.setupOfflineAccount(vaultName = "Home", vaultPin = "4321", isPinEnabled = true, isBiometricEnabled = false)
        assertTrue(manager.userProfile.isOfflineUser && manager.userProfile.isAppLockEnabled)
        manager.lockApp()
        assertFalse(manager.isUnlockedThisSession)
        assertFalse(manager.verifyPasswordOrPin("0000"))
        // no security answers were set, so blank ones reset nothing
        assertFalse(manager.resetPasswordViaSecurityQuestions("", "", "", "0000"))
        assertFalse(manager.verifyPasswordOrPin("0000"))
        assertTrue(manager.verifyPasswordOrPin("4321"))
        // The correct PIN unlocks this manager for the session, while a manager built afterwards
        // starts locked.
        assertTrue(manager.isUnlockedThisSession)
        // a fresh manager (next start) comes up locked
        assertFalse(UserProfileManager(context).isUnlockedThisSession)
        manager.resetProfile()
        // After resetProfile, a new manager reads setup as not completed.
        assertFalse(UserProfileManager(context).userProfile.isProfileSetupCompleted)
    }

    @Test fun simHandshakeAndEmailOtpInSandbox() = runBlocking {
        // Spaces in the number are stripped. The binding id starts with BIND-, then the last four
        // digits 3210, then a dash. A three-digit number fails.
        val bound = SimVerificationManager.performSimHandshakeVerification(context, "98765 43210") {}
        assertTrue(bound.isSuccess)
        assertEquals("9876543210", bound.mobileNumber)
        assertTrue(bound.bindingId, bound.bindingId.startsWith("BIND-3210-"))
        assertFalse(SimVerificationManager.performSimHandshakeVerification(context, "123") {}.isSuccess)

        val code = EmailVerificationManager.dispatchEmailOtp("A@Example.com", context) {}.getOrThrow()
        // Picks a wrong code that is sure to differ from the one sent.
        assertFalse(EmailVerificationManager.verifyOtp("a@example.com", if (code == "111111") "222222" else "111111").isSuccess)
        assertTrue(EmailVerificationManager.verifyOtp("a@example.com", code).isSuccess)
    }

    @Test fun codeThatCouldNotBeSentBindsAndVerifiesNothing() = runBlocking {
        // a configured provider that can't be reached: the send fails
        ZohoCpaasManager(context).updateConfig(ZohoCpaasConfig(smsRegion = "invalid", smsAuthToken = "token", emailRegion = "invalid", emailAccountId = "1", emailApiKey = "key"))
        assertFalse(SimVerificationManager.performSimHandshakeVerification(context, "98765 43210") {}.isSuccess)
        assertTrue(EmailVerificationManager.dispatchEmailOtp("a@example.com", context) {}.isFailure)
    }

    @Test fun sessionFlowFollowsLoginAndClear() = runBlocking {
        val sessions = SessionManager(context)
        // A new session store starts as first launch.
        assertTrue(sessions.sessionFlow.first().isFirstLaunch)
        sessions.setFirstLaunchCompleted()
        sessions.saveLoginSession("u1", "Asha")
        val saved = sessions.sessionFlow.first()
        assertEquals(listOf(false, true, "u1", "Asha"), listOf(saved.isFirstLaunch, saved.isLoggedIn, saved.userId, saved.username))
        sessions.logout()
        assertFalse(sessions.sessionFlow.first().isLoggedIn)
        // logout only clears the login; clearSession also brings back the first-launch flag.
        sessions.clearSession()
        assertTrue(sessions.sessionFlow.first().isFirstLaunch)
    }

    @Test fun localBackupCarriesProfileAndRestoresRows() = runBlocking {
        UserProfileManager(context).setupOfflineAccount(vaultName = "Family", vaultPin = "1234", isPinEnabled = true)
        val repo = CommitmentRepository(AppDatabase.getDatabase(context))
        repo.insertCommitment(CommitmentEntity(title = "Rent", dueDateTimeMillis = 1L))
        val backups = AndroidBackupManager(context, repo)
        assertTrue(backups.createLocalBackup(repo.getAllCommitmentsList(), emptyList(), emptyList(), emptyList()))
        val snapshot = backups.getLatestBackupSnapshot()!!
        repo.deleteCommitment(repo.getAllCommitmentsList().single())

        UserProfileManager(context).resetProfile()
        // Loading the snapshot puts the deleted rows back into the database, while the profile
        // comes back in loaded.profile and must be applied by the caller.
        val loaded = backups.loadBackupSnapshot(snapshot.filePath)!!
        assertEquals("Rent", repo.getAllCommitmentsList().single().title)
        val manager = UserProfileManager(context)
        manager.restoreProfileState(loaded.profile)
        assertEquals("Family", manager.userProfile.name)
        assertTrue(manager.verifyQuickPin("1234"))
        // A missing file loads as null rather than throwing.
        assertEquals(null, backups.loadBackupSnapshot(snapshot.filePath + ".missing"))
    }

    @Test fun backupSavedToAFileKeepsSnippets() = runBlocking {
        val repo = CommitmentRepository(AppDatabase.getDatabase(context))
        repo.insertSnippet(SnippetEntity(title = "Bank details", content = "IBAN"))
        val backups = AndroidBackupManager(context, repo)
        val uri = Uri.parse("content://documents/duetrack_backup.json")
        val file = ByteArrayOutputStream()
        // The shadow content resolver serves the uri: output goes into this byte buffer, and the
        // same bytes are later registered as its input stream.
        shadowOf(context.contentResolver).registerOutputStream(uri, file)
        // Only the snippet list carries data; the other four lists are empty.
        assertTrue(backups.saveBackupToUri(uri, emptyList(), emptyList(), emptyList(), emptyList(), repo.getAllSnippetsList()))
        repo.deleteSnippet(repo.getAllSnippetsList().single())
        shadowOf(context.contentResolver).registerInputStream(uri, file.toByteArray().inputStream())
        assertTrue(backups.restoreBackupFromUri(uri))
        assertEquals("Bank details", repo.getAllSnippetsList().single().title)
    }
}
