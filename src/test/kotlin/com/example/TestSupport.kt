package com.example

import com.example.data.AppDatabase

/** Robolectric gives each test a fresh application: close and forget the previous database singleton. */
fun resetDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
