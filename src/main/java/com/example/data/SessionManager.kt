/*
 * Keeps the first-launch flag and the logged-in user in one private SharedPreferences file and
 * exposes them as a Flow of UserSession. Each writer edits that file, and each collector of
 * sessionFlow re-reads the whole file after any change.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The persisted login session, kept in SharedPreferences like the app's other managers;
 * sessionFlow emits the current session and again after every change.
 */
class SessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Missing keys read as a first launch with nobody logged in and empty strings.
     */
    private fun read() = UserSession(
        isFirstLaunch = prefs.getBoolean(KEY_FIRST_LAUNCH, true),
        isLoggedIn = prefs.getBoolean(KEY_LOGGED_IN, false),
        userId = prefs.getString(KEY_USER_ID, "") ?: "",
        username = prefs.getString(KEY_USERNAME, "") ?: ""
    )

    /**
     * Each collector gets its own listener. The current state is sent first, then a full re-read
     * after every key change. The awaitClose lambda keeps the listener referenced, which matters
     * because SharedPreferences holds listeners only weakly.
     */
    val sessionFlow: Flow<UserSession> = callbackFlow {
        trySend(read())
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(read()) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so none of these
     * functions actually suspends.
     */
    suspend fun setFirstLaunchCompleted() {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply()
    }

    suspend fun saveLoginSession(userId: String, userName: String) {
        prefs.edit()
            .putBoolean(KEY_LOGGED_IN, true)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USERNAME, userName)
            .apply()
    }

    /** Forgets the login; the first-launch flag stays. */
    suspend fun logout() {
        prefs.edit()
            .putBoolean(KEY_LOGGED_IN, false)
            .remove(KEY_USER_ID)
            .remove(KEY_USERNAME)
            .apply()
    }

    /** Forgets everything, first launch included. */
    suspend fun clearSession() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREF_NAME = "due_track_session"
        private const val KEY_FIRST_LAUNCH = "key_first_launch"
        private const val KEY_LOGGED_IN = "key_logged_in"
        private const val KEY_USER_ID = "key_user_id"
        private const val KEY_USERNAME = "key_username"
    }
}
