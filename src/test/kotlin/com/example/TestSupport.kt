package com.example

import androidx.lifecycle.ViewModelProvider
import com.example.data.AppDatabase
import com.example.security.ShareBrandingManager
import java.io.File

/**
 * Robolectric gives each test a fresh application: forget the process-wide singletons that hold
 * the previous one (the database, the view-model factory, the share footer settings). The old
 * database is left open, not closed: work the test started (a sync, a worker) may still be
 * writing to it, and closing it under that work fails it with "connection pool has been closed".
 */
fun resetAppState() {
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    // lifecycle's view-model factory keeps the first application it saw; the next test's activity
    // must build its MainViewModel on its own application
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    ShareBrandingManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Starts stubs/CloudSyncServer.java on port with the JDK running the tests, and waits until it listens. */
fun startStubServer(port: Int): Process {
    val java = File(System.getProperty("java.home"), "bin/java").path
    val server = ProcessBuilder(java, "stubs/CloudSyncServer.java", port.toString()).redirectErrorStream(true).start()
    val firstLine = server.inputStream.bufferedReader().readLine()
    check(firstLine?.contains("listening") == true) { "stub did not start: $firstLine" }
    return server
}
