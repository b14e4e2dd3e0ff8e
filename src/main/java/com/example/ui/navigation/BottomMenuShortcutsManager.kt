/*
 * Keeps the user's chosen bottom-bar shortcut ids in private SharedPreferences and mirrors them in
 * Compose state so the UI recomposes when they change. The ids are read once at construction, and
 * every change goes through save, which updates the state and then writes a comma-joined string.
 * The add, remove and toggle methods check membership and size bounds and return a success flag
 * with a message for the user. getPinnedItems and drawerItems map ids onto the fixed item
 * catalogue.
 */
package com.example.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.runtime.mutableStateOf

class BottomMenuShortcutsManager(private val context: Context) {
    /**
     * The preferences file name and the "pinned_ids" key must stay stable, or previously saved
     * choices are no longer found.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("remindesk_bottom_shortcuts", Context.MODE_PRIVATE)

    // Compose state so readers of pinnedIds recompose on change
    private val pinnedIdsState = mutableStateOf(loadPinnedIds())

    /**
     * Only save can assign this, which keeps the Compose state and the stored string in step.
     */
    var pinnedIds: List<String>
        get() = pinnedIdsState.value
        private set(value) {
            pinnedIdsState.value = value
        }

    private fun loadPinnedIds(): List<String> {
        // A missing key means nothing was ever saved, so the defaults are used.
        val saved = prefs.getString("pinned_ids", null) ?: return DEFAULT_PINNED_IDS
        // For example, "notes, ,calendar" becomes ["notes","calendar"]; a string of only commas or
        // blanks falls back to the defaults, and more than ten entries are cut to the first ten.
        val split = saved.split(",").map { it.trim() }.filter { it.isNotBlank() }
        return if (split.isNotEmpty()) split.take(MAX_SHORTCUTS) else DEFAULT_PINNED_IDS
    }

    fun isPinned(id: String): Boolean {
        return pinnedIds.contains(id)
    }

    /**
     * Returns whatever message the chosen branch produces, including its refusal when a bound is
     * hit.
     */
    fun toggleShortcut(id: String): Pair<Boolean, String> {
        return if (isPinned(id)) {
            removeShortcut(id)
        } else {
            addShortcut(id)
        }
    }

    fun addShortcut(id: String): Pair<Boolean, String> {
        if (isPinned(id)) {
            return Pair(false, "Already in bottom bar shortcuts")
        }
        if (pinnedIds.size >= MAX_SHORTCUTS) {
            return Pair(false, "Bottom bar is full (maximum ${MAX_SHORTCUTS} shortcuts)")
        }
        val newList = pinnedIds + id
        save(newList)
        // An id with no catalogue entry is named by the raw id itself.
        val name = ALL_AVAILABLE_ITEMS.find { it.id == id }?.title ?: id
        return Pair(true, "Added \"$name\" to bottom bar")
    }

    fun removeShortcut(id: String): Pair<Boolean, String> {
        if (!isPinned(id)) {
            return Pair(false, "Not present in bottom bar")
        }
        // With exactly one pinned id left, removal is refused and nothing is saved.
        if (pinnedIds.size <= MIN_SHORTCUTS) {
            return Pair(false, "Keep at least $MIN_SHORTCUTS shortcut in the bottom bar")
        }
        val newList = pinnedIds.filter { it != id }
        save(newList)
        val name = ALL_AVAILABLE_ITEMS.find { it.id == id }?.title ?: id
        return Pair(true, "Removed \"$name\" from bottom bar")
    }

    fun resetDefaults() {
        // Goes through save so observers recompose just as they do after a single edit.
        save(DEFAULT_PINNED_IDS)
    }

    private fun save(list: List<String>) {
        // The state changes first, while apply writes to disk asynchronously.
        pinnedIds = list
        prefs.edit()
            .putString("pinned_ids", list.joinToString(","))
            .apply()
    }

    fun getPinnedItems(): List<ShortcutMenuItem> {
        // Ids without a catalogue entry are dropped silently, and the result keeps the pinned
        // order.
        return pinnedIds.mapNotNull { id -> 
            ALL_AVAILABLE_ITEMS.find { it.id == id } 
        }
    }

    companion object {
        const val MAX_SHORTCUTS = 10
        const val MIN_SHORTCUTS = 1

        // Shortcuts used when nothing valid is saved
        val DEFAULT_PINNED_IDS = listOf(
            "dashboard",
            "commitments",
            "notes",
            "circles",
            "calendar",
            "snippets"
        )

        val ALL_AVAILABLE_ITEMS = buildList {
            add(ShortcutMenuItem("dashboard", "Dashboard", "Overview, bills & daily trends", Icons.Filled.Dashboard, 0))
            add(ShortcutMenuItem("commitments", "Due Dates", "Bills, EMIs & payment tracker", Icons.Filled.FormatListBulleted, 1))
            add(ShortcutMenuItem("notes", "Notes & Memos", "Checklists, memos & records", Icons.Filled.EditNote, 2))
            add(ShortcutMenuItem("circles", "Circles", "Shared family & group dues", Icons.Filled.Groups, 3))
            add(ShortcutMenuItem("calendar", "Calendar", "Schedule & due dates view", Icons.Filled.CalendarMonth, 4))
            add(ShortcutMenuItem("snippets", "Snippets", "Ready-made text & 1-click share", Icons.Filled.ContentCopy, 8))
            add(ShortcutMenuItem("passwords", "Passwords", "Encrypted username & password vault", Icons.Filled.VpnKey, 6))
            add(ShortcutMenuItem("settings", "Settings", "Preferences, security & backup", Icons.Filled.Settings, 5))
        }

        /**
         * Drawer items: all available items except removed features,
         * with "Settings" always placed last.
         */
        val drawerItems: List<ShortcutMenuItem>
            get() {
                val removedIds = setOf("calculator", "search", "radar", "profile", "lock")
                // A new list is built on every access; "settings" is taken out here and appended
                // at the end, and is simply missing if the catalogue lacks it.
                val items = ALL_AVAILABLE_ITEMS.filter { it.id !in removedIds && it.id != "settings" }.toMutableList()
                ALL_AVAILABLE_ITEMS.find { it.id == "settings" }?.let { items.add(it) }
                return items
            }
    }
}
