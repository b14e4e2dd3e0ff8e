/*
 * Holds the app's screen state and routes its edits. Database lists from the repository are
 * exposed as StateFlows, while sheet, filter and selection flags live in MutableStateFlows that
 * the screens read and the open and close methods set. Mutations launch in viewModelScope, write
 * through the repository, keep alarm reminders in step with the saved rows, post a line to
 * userMessage and, for most record types, call triggerAutoSync, which queues the sync worker and
 * may also run an encrypted cloud sync directly. Payments entered through the history sheet go
 * through a mutex and re-read the stored due before recording. Pure helpers turn commitment,
 * payment and note lists into summaries and chart data, credential fields are encrypted before
 * storage, and a few methods post to OneSignal's REST API with an app id kept in shared
 * preferences.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.backup.AndroidBackupManager
import com.example.backup.LocalBackupSnapshot
import com.example.data.AppDatabase
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import com.example.data.model.SnippetEntity
import com.example.data.repository.CommitmentRepository
import com.example.notification.AlarmScheduler
import com.example.security.BiometricLockManager
import com.example.security.CredentialVaultManager
import com.example.security.ShareBrandingManager
import com.example.security.ShareModule
import com.example.security.UserProfileManager
import com.example.sync.CloudflareSyncManager
import com.example.sync.CloudflareSyncWorker
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The database and repository are created once per view model, and the backup and sync
     * managers below receive this same repository object, so backups, sync and the screen flows
     * all use one repository.
     */
    private val db = AppDatabase.getDatabase(application)
    val repository = CommitmentRepository(db)
    /**
     * Commitment and note reminders are scheduled and cancelled only through this scheduler, keyed
     * by the row id that the save and delete methods pass in.
     */
    private val alarmScheduler = AlarmScheduler(application)
    
    val lockManager = BiometricLockManager(application)
    /**
     * A getter rather than a stored field, so each read returns whatever profile manager the lock
     * manager holds at that moment; the sync manager below gets the instance read during
     * construction.
     */
    val profileManager: UserProfileManager
        get() = lockManager.profileManager
    val vaultManager = CredentialVaultManager(application)
    val backupManager = AndroidBackupManager(application, repository)
    /**
     * profileManager is read here during construction, which works only because lockManager is
     * initialised on an earlier line; moving this field above lockManager would make the getter
     * read a property that is not yet set.
     */
    val syncManager = CloudflareSyncManager(application, repository, profileManager)
    /**
     * Kept so that onCleared can unregister the exact callback object that was registered; it
     * stays null when registration threw.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        // Periodic background sync is requested each time a view model is created; whether a
        // repeat request replaces or keeps an existing schedule is up to CloudflareSyncWorker.
        CloudflareSyncWorker.schedulePeriodicSync(application)
        try {
            // Safe cast: if the service is missing, cm is null and the registration below is
            // skipped without an error.
            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            // onAvailable runs on a system callback thread for each network with internet
            // capability, including one already connected at registration, so a sync is tried soon
            // after start-up as well as on reconnects; triggerAutoSync only launches into
            // viewModelScope, so no work runs on that thread.
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    triggerAutoSync()
                }
            }
            cm?.registerNetworkCallback(networkRequest, callback)
            // Unregistered in onCleared, so a cleared view model stops syncing and can be freed.
            networkCallback = callback
        } catch (e: Exception) {
            // Sync on reconnect is best effort; ignore if the callback can't be registered
        }
    }

    override fun onCleared() {
        // The service is looked up again rather than cached, and the callback is unregistered
        // before super.onCleared, so no further onAvailable call launches work into a scope that
        // is being cancelled.
        networkCallback?.let { (getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(it) }
        super.onCleared()
    }

    // Reactive state values from the database
    val allCommitments: StateFlow<List<CommitmentEntity>> = repository.allCommitments
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Each list is shared with WhileSubscribed(5000): the query keeps running for five seconds
     * after the last collector leaves, so a screen rotation does not restart it, and collectors
     * see emptyList until the first query result arrives.
     */
    val allPayments: StateFlow<List<PaymentHistoryEntity>> = repository.allPayments
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allCategories: StateFlow<List<CustomCategoryEntity>> = repository.allCategories
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allNotes: StateFlow<List<NoteEntity>> = repository.allNotes
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allCircles: StateFlow<List<CircleEntity>> = repository.allCircles
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allCircleMembers: StateFlow<List<CircleMemberEntity>> = repository.allMembers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allCredentials: StateFlow<List<CredentialEntity>> = repository.allCredentials
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allCalculations: StateFlow<List<CalculationEntity>> = repository.allCalculations
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allSnippets: StateFlow<List<SnippetEntity>> = repository.allSnippets
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Stores a calculator result with its day name, date and 12-hour time already formatted as
     * text in the device's locale at save time, so the stored strings do not change if the locale
     * later does; timestampMillis keeps the same instant as a number.
     */
    fun saveCalculation(
        expression: String,
        result: Double,
        resultFormatted: String,
        title: String = "Calculation",
        category: String = "General",
        notes: String = "",
        currencySymbol: String = "₹",
        calculationType: String = "STANDARD"
    ) {
        viewModelScope.launch {
            val now = Calendar.getInstance()
            val dayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
            val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            // A blank title falls back to "Calculation", so a title of only spaces is never
            // stored.
            val entity = CalculationEntity(
                expression = expression,
                result = result,
                resultFormatted = resultFormatted,
                title = title.ifBlank { "Calculation" },
                category = category,
                notes = notes,
                dayOfWeek = dayFormat.format(now.time),
                formattedDate = dateFormat.format(now.time),
                formattedTime = timeFormat.format(now.time),
                currencySymbol = currencySymbol,
                calculationType = calculationType,
                timestampMillis = now.timeInMillis
            )
            repository.insertCalculation(entity)
            // The sync is requested only after the insert has finished, inside the same coroutine.
            triggerAutoSync()
        }
    }

    /**
     * Neither this nor clearAllCalculations requests a sync or sets a user message, unlike
     * saveCalculation.
     */
    fun deleteCalculation(calculation: CalculationEntity) {
        viewModelScope.launch {
            repository.deleteCalculation(calculation)
        }
    }

    fun clearAllCalculations() {
        viewModelScope.launch {
            repository.clearAllCalculations()
        }
    }

    // Selected Circle ID state
    private val _selectedCircleId = MutableStateFlow<Long?>(null)
    /**
     * Null means no circle is selected; openAddCommitment and openAddNote use this value as the
     * default circle for a new record.
     */
    val selectedCircleId: StateFlow<Long?> = _selectedCircleId.asStateFlow()

    fun selectCircle(circleId: Long?) {
        _selectedCircleId.value = circleId
    }

    fun createCircle(
        name: String,
        description: String,
        emoji: String,
        colorHex: String,
        circleType: String,
        targetBudget: Double?,
        currencySymbol: String
    ) {
        viewModelScope.launch {
            // The invite code is the first three characters of the untrimmed name in upper case, a
            // hyphen and a random number from 1000 to 9999; for "Home" that gives something like
            // "HOM-4821", and a one-letter name gives a one-letter prefix.
            val randomCode = name.take(3).uppercase() + "-" + (1000..9999).random()
            val circle = CircleEntity(
                name = name.trim(),
                description = description.trim(),
                iconEmoji = if (emoji.isBlank()) "👥" else emoji,
                colorHex = colorHex,
                circleType = circleType,
                inviteCode = randomCode,
                targetBudget = targetBudget,
                currencySymbol = currencySymbol,
                createdAtMillis = System.currentTimeMillis()
            )
            // The returned row id links the owner member to the new circle, so the member is
            // inserted only after the circle.
            val newId = repository.insertCircle(circle)
            
            // The creator is added as the circle's owner and marked as the current user. Email
            // falls back to mobile when blank; the avatar takes the circle's colour.
            val currentUserProfile = profileManager.userProfile
            val owner = CircleMemberEntity(
                circleId = newId,
                name = currentUserProfile.name.ifBlank { "You" },
                username = currentUserProfile.username.ifBlank { "me" },
                emailOrPhone = currentUserProfile.email.ifBlank { currentUserProfile.mobile },
                role = "OWNER",
                avatarColorHex = colorHex,
                isCurrentUser = true
            )
            repository.insertCircleMember(owner)

            // Select the new circle
            _selectedCircleId.value = newId
            _userMessage.value = "Circle \"$name\" created!"
            triggerAutoSync()
        }
    }

    /**
     * The whole entity is written as given, so any field the caller did not change keeps the value
     * it carried in.
     */
    fun updateCircle(circle: CircleEntity) {
        viewModelScope.launch {
            repository.updateCircle(circle)
            _userMessage.value = "Circle updated"
            triggerAutoSync()
        }
    }

    fun deleteCircle(circle: CircleEntity) {
        viewModelScope.launch {
            repository.deleteCircle(circle)
            // The selection is cleared only when the deleted circle is the selected one, so
            // screens stop pointing at an id that no longer exists; a different selected circle is
            // left alone.
            if (_selectedCircleId.value == circle.id) {
                _selectedCircleId.value = null
            }
            _userMessage.value = "Circle deleted"
            triggerAutoSync()
        }
    }

    fun addMemberToCircle(circleId: Long, name: String, username: String, emailOrPhone: String, role: String) {
        viewModelScope.launch {
            // Each invited member gets one of these six colours at random, so two members can
            // share a colour; the owner instead takes the circle's colour in createCircle.
            val colors = listOf("#357A5F", "#5669AB", "#7A5898", "#C46747", "#32798F", "#94732D")
            // Name, username and contact are trimmed and one leading "@" is removed from the
            // username, so "  @sam " is stored as "sam" and "@@sam" as "@sam"; invited members are
            // never marked as the current user.
            val member = CircleMemberEntity(
                circleId = circleId,
                name = name.trim(),
                username = username.trim().removePrefix("@"),
                emailOrPhone = emailOrPhone.trim(),
                role = role,
                avatarColorHex = colors.random(),
                isCurrentUser = false
            )
            repository.insertCircleMember(member)
            _userMessage.value = "Invited \"$name\" to the Circle!"
            triggerAutoSync()
        }
    }

    fun removeMemberFromCircle(member: CircleMemberEntity) {
        viewModelScope.launch {
            repository.deleteCircleMember(member)
            _userMessage.value = "Removed ${member.name} from Circle"
            triggerAutoSync()
        }
    }

    fun updateMemberRole(member: CircleMemberEntity, newRole: String) {
        viewModelScope.launch {
            // Only the role changes; the copy keeps the member's id, so the update targets the
            // same row.
            repository.updateCircleMember(member.copy(role = newRole))
            _userMessage.value = "Updated role for ${member.name}"
            triggerAutoSync()
        }
    }

    /**
     * Returns the repository's flow directly rather than a shared StateFlow, so each call, and
     * each collector of it, runs its own query.
     */
    fun getMembersForCircle(circleId: Long): Flow<List<CircleMemberEntity>> {
        return repository.getMembersForCircle(circleId)
    }

    // Schedule a background sync and, once the profile is set up, sync right away
    fun triggerAutoSync() {
        viewModelScope.launch {
            // The worker is queued on every call, whatever the profile state, so background sync
            // still happens when the direct call below is skipped.
            CloudflareSyncWorker.scheduleImmediateSync(getApplication())
            // A direct sync runs only once profile setup is complete and a password or PIN is
            // stored; its result is discarded here, whereas performEncryptedCloudSync below shows
            // it to the user.
            if (profileManager.userProfile.isProfileSetupCompleted && profileManager.userProfile.passwordOrPin.isNotBlank()) {
                syncManager.performEncryptedCloudSync()
            }
        }
    }

    // UI Navigation & Input Filter States
    private val _selectedTab = MutableStateFlow(0)
    /**
     * Index of the selected bottom tab, 0 on a fresh view model.
     */
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * "ALL" is the no-filter value for both the category and the status filter, and clearFilters
     * puts both back to it.
     */
    private val _selectedCategoryFilter = MutableStateFlow("ALL")
    val selectedCategoryFilter: StateFlow<String> = _selectedCategoryFilter.asStateFlow()

    private val _selectedStatusFilter = MutableStateFlow("ALL")
    val selectedStatusFilter: StateFlow<String> = _selectedStatusFilter.asStateFlow()

    /**
     * Starts at the moment the view model is built, not at midnight; setSelectedCalendarDate
     * replaces it with whatever millis the calendar passes.
     */
    private val _selectedCalendarDateMillis = MutableStateFlow(System.currentTimeMillis())
    val selectedCalendarDateMillis: StateFlow<Long> = _selectedCalendarDateMillis.asStateFlow()

    // Bottom Sheet Dialog states
    private val _showAddEditSheet = MutableStateFlow(false)
    val showAddEditSheet: StateFlow<Boolean> = _showAddEditSheet.asStateFlow()

    /**
     * The commitment shown in the add or edit sheet: a prefilled unsaved one from
     * openAddCommitment or an existing row from openEditCommitment; closeAddEditSheet clears it
     * together with the visibility flag.
     */
    private val _editingCommitment = MutableStateFlow<CommitmentEntity?>(null)
    val editingCommitment: StateFlow<CommitmentEntity?> = _editingCommitment.asStateFlow()

    private val _showAddEditNoteSheet = MutableStateFlow(false)
    val showAddEditNoteSheet: StateFlow<Boolean> = _showAddEditNoteSheet.asStateFlow()

    private val _editingNote = MutableStateFlow<NoteEntity?>(null)
    val editingNote: StateFlow<NoteEntity?> = _editingNote.asStateFlow()

    /**
     * The snippet sheet can be visible while editingSnippet is null, which stands for a blank new
     * snippet; see openAddSnippet.
     */
    private val _showAddEditSnippetSheet = MutableStateFlow(false)
    val showAddEditSnippetSheet: StateFlow<Boolean> = _showAddEditSnippetSheet.asStateFlow()

    private val _editingSnippet = MutableStateFlow<SnippetEntity?>(null)
    val editingSnippet: StateFlow<SnippetEntity?> = _editingSnippet.asStateFlow()

    /**
     * A non-null value both opens the payment history view and names its commitment;
     * closePaymentHistory sets it back to null.
     */
    private val _historyCommitment = MutableStateFlow<CommitmentEntity?>(null)
    val historyCommitment: StateFlow<CommitmentEntity?> = _historyCommitment.asStateFlow()

    // Quick Pay states
    private val _quickPayCommitment = MutableStateFlow<CommitmentEntity?>(null)
    /**
     * Same pattern for quick pay: the view is open while this holds a commitment, and
     * recordPayment closes it after saving.
     */
    val quickPayCommitment: StateFlow<CommitmentEntity?> = _quickPayCommitment.asStateFlow()

    // User notification / Toast message state
    private val _userMessage = MutableStateFlow<String?>(null)
    /**
     * A StateFlow keeps only its latest value and skips a value equal to the current one, so
     * posting the same text twice in a row shows once unless clearUserMessage runs between the
     * two.
     */
    val userMessage: StateFlow<String?> = _userMessage.asStateFlow()

    // Actions
    fun setTab(index: Int) {
        _selectedTab.value = index
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setCategoryFilter(category: String) {
        _selectedCategoryFilter.value = category
    }

    fun setStatusFilter(status: String) {
        _selectedStatusFilter.value = status
    }

    fun setSelectedCalendarDate(dateMillis: Long) {
        _selectedCalendarDateMillis.value = dateMillis
    }

    /**
     * Builds a fresh, unsaved commitment from the presets and opens the sheet; nothing is written
     * to the database until saveCommitment.
     */
    fun openAddCommitment(
        presetDateMillis: Long? = null,
        presetCircleId: Long? = null,
        presetAssignedMemberIds: String = "",
        presetAmount: Double? = null,
        presetTitle: String = "",
        presetNotes: String = ""
    ) {
        // 86,400,000 ms is 24 hours, so with no preset the due lands at this same time tomorrow,
        // not at midnight.
        val defaultDate = presetDateMillis ?: (System.currentTimeMillis() + 86_400_000L) // default to tomorrow
        // An explicit circle wins; otherwise the currently selected circle is used, which may be
        // null.
        val defaultCircleId = presetCircleId ?: _selectedCircleId.value
        _editingCommitment.value = CommitmentEntity(
            dueDateTimeMillis = defaultDate,
            title = presetTitle,
            purposeNotes = presetNotes,
            amount = presetAmount,
            circleId = defaultCircleId,
            assignedMemberIds = presetAssignedMemberIds
        )
        _showAddEditSheet.value = true
    }

    fun openEditCommitment(commitment: CommitmentEntity) {
        _editingCommitment.value = commitment
        _showAddEditSheet.value = true
    }

    /**
     * Hiding the sheet and clearing the edited item together means a later open starts from
     * whatever item that open passes in.
     */
    fun closeAddEditSheet() {
        _showAddEditSheet.value = false
        _editingCommitment.value = null
    }

    fun openAddNote(
        presetCircleId: Long? = null,
        presetAssignedMemberIds: String = "",
        presetTitle: String = "",
        presetContent: String = "",
        presetCategory: String = "General"
    ) {
        // Same circle rule as openAddCommitment: the preset wins, else the selected circle.
        val defaultCircleId = presetCircleId ?: _selectedCircleId.value
        _editingNote.value = NoteEntity(
            title = presetTitle,
            content = presetContent,
            categoryTag = presetCategory,
            circleId = defaultCircleId,
            assignedMemberIds = presetAssignedMemberIds
        )
        _showAddEditNoteSheet.value = true
    }

    fun openEditNote(note: NoteEntity) {
        _editingNote.value = note
        _showAddEditNoteSheet.value = true
    }

    fun closeAddEditNoteSheet() {
        _showAddEditNoteSheet.value = false
        _editingNote.value = null
    }

    fun openAddSnippet(
        presetTitle: String = "",
        presetContent: String = "",
        presetCategory: String = "Replies",
        presetCircleId: Long? = null
    ) {
        // A prefilled entity is built only when a title, content or circle is given; with all
        // defaults the sheet opens on null, so it starts blank even though presetCategory defaults
        // to "Replies".
        if (presetTitle.isNotBlank() || presetContent.isNotBlank() || presetCircleId != null) {
            _editingSnippet.value = SnippetEntity(
                title = presetTitle,
                content = presetContent,
                categoryTag = presetCategory,
                circleId = presetCircleId
            )
        } else {
            _editingSnippet.value = null
        }
        _showAddEditSnippetSheet.value = true
    }

    fun openEditSnippet(snippet: SnippetEntity) {
        _editingSnippet.value = snippet
        _showAddEditSnippetSheet.value = true
    }

    fun closeAddEditSnippetSheet() {
        _showAddEditSnippetSheet.value = false
        _editingSnippet.value = null
    }

    fun openPaymentHistory(commitment: CommitmentEntity) {
        _historyCommitment.value = commitment
    }

    fun closePaymentHistory() {
        _historyCommitment.value = null
    }

    fun openQuickPay(commitment: CommitmentEntity) {
        _quickPayCommitment.value = commitment
    }

    fun closeQuickPay() {
        _quickPayCommitment.value = null
    }

    fun clearUserMessage() {
        _userMessage.value = null
    }

    /**
     * Lets screens post their own text through the same message channel the view model uses.
     */
    fun notifyUser(message: String) {
        _userMessage.value = message
    }

    // Database Mutations
    fun saveCommitment(commitment: CommitmentEntity) {
        // The id decides the path: a positive id means an existing row to update, anything else a
        // new row to insert; both paths then close the add/edit sheet and request a sync.
        viewModelScope.launch {
            if (commitment.id > 0) {
                repository.updateCommitment(commitment)
                // Cancel and re-schedule to adjust times
                alarmScheduler.cancelReminder(commitment.id)
                alarmScheduler.scheduleReminder(commitment)
                _userMessage.value = "Updated \"${commitment.title}\""
            } else {
                val id = repository.insertCommitment(commitment)
                // The scheduler skips paid items and times already past. The alarm is keyed on
                // the commitment id, so it is scheduled with the id returned by insert.
                val insertedComm = commitment.copy(id = id)
                alarmScheduler.scheduleReminder(insertedComm)
                _userMessage.value = "Added \"${commitment.title}\""
            }
            // The sheet is closed only after the write completes, so it stays open while the save
            // is in flight.
            closeAddEditSheet()
            triggerAutoSync()
        }
    }

    fun deleteCommitment(commitment: CommitmentEntity) {
        viewModelScope.launch {
            // The reminder is cancelled before the row is deleted, using the id the passed entity
            // still carries.
            alarmScheduler.cancelReminder(commitment.id)
            repository.deleteCommitment(commitment)
            _userMessage.value = "Deleted \"${commitment.title}\""
            triggerAutoSync()
        }
    }

    fun saveNote(note: NoteEntity) {
        viewModelScope.launch {
            // A reminder counts as active only when it is enabled, has a time, that time is still
            // in the future and it is not completed; a reminder set for a minute ago is saved but
            // not scheduled.
            val hasActiveReminder = note.isReminderEnabled && note.reminderDateTimeMillis != null && note.reminderDateTimeMillis > System.currentTimeMillis() && !note.isReminderCompleted
            if (note.id > 0) {
                // If it's an update, cancel old alarm first, then re-schedule if active
                alarmScheduler.cancelNoteReminder(note.id)
                repository.updateNote(note)
                if (hasActiveReminder) {
                    alarmScheduler.scheduleNoteReminder(note)
                    _userMessage.value = "Note \"${note.title}\" updated. Reminder set for ${formatReminderDate(note)}"
                } else {
                    _userMessage.value = "Note \"${note.title}\" updated"
                }
            } else {
                // A new note needs its inserted id before scheduling, because its alarm is keyed
                // on the note id; the message is built from the original note, whose reminder time
                // is the same.
                val insertedId = repository.insertNote(note)
                if (hasActiveReminder) {
                    val savedNote = note.copy(id = insertedId)
                    alarmScheduler.scheduleNoteReminder(savedNote)
                    _userMessage.value = "Note saved. Reminder set for ${formatReminderDate(note)}"
                } else {
                    _userMessage.value = "Note saved successfully"
                }
            }
            closeAddEditNoteSheet()
            triggerAutoSync()
        }
    }

    fun deleteNote(note: NoteEntity) {
        viewModelScope.launch {
            alarmScheduler.cancelNoteReminder(note.id)
            repository.deleteNote(note)
            _userMessage.value = "Deleted note \"${note.title}\""
            triggerAutoSync()
        }
    }

    /**
     * Pinning writes through the repository directly rather than through saveNote, so the note's
     * alarm is neither cancelled nor rescheduled.
     */
    fun toggleNotePin(note: NoteEntity) {
        viewModelScope.launch {
            repository.updateNote(note.copy(isPinned = !note.isPinned))
            triggerAutoSync()
        }
    }

    fun saveSnippet(snippet: SnippetEntity) {
        viewModelScope.launch {
            // Same positive-id rule as saveCommitment; snippets carry no alarms, so only the row,
            // the message and the sheet change.
            if (snippet.id > 0) {
                repository.updateSnippet(snippet)
                _userMessage.value = "Updated Snippet \"${snippet.title}\""
            } else {
                repository.insertSnippet(snippet)
                _userMessage.value = "Snippet saved successfully"
            }
            closeAddEditSnippetSheet()
            triggerAutoSync()
        }
    }

    fun deleteSnippet(snippet: SnippetEntity) {
        viewModelScope.launch {
            repository.deleteSnippet(snippet)
            _userMessage.value = "Deleted snippet \"${snippet.title}\""
            triggerAutoSync()
        }
    }

    fun toggleSnippetPin(snippet: SnippetEntity) {
        viewModelScope.launch {
            // The new value is the negation of the passed snippet's flag, not of the stored one,
            // and the row is addressed by id alone.
            repository.setSnippetPinned(snippet.id, !snippet.isPinned)
            triggerAutoSync()
        }
    }

    /**
     * Usage is counted with no user message and no sync request; copySnippetToClipboard and
     * executeSnippet both call this.
     */
    fun incrementSnippetUsage(snippetId: Long) {
        viewModelScope.launch {
            repository.incrementSnippetUsage(snippetId)
        }
    }

    fun shareSnippetToCircle(snippet: SnippetEntity, circleId: Long) {
        // Two rows are written: a copy of the snippet owned by the circle and a note carrying its
        // text, so the share shows among the circle's notes as well as its snippets.
        viewModelScope.launch {
            // Insert a copy of the snippet that belongs to this circle
            repository.insertSnippet(snippet.copy(id = 0L, circleId = circleId, updatedAtMillis = System.currentTimeMillis()))

            // Post a note about the shared snippet to the Circle
            val sharedNote = NoteEntity(
                title = "Shared Snippet: ${snippet.title}",
                content = snippet.content,
                categoryTag = "Snippet",
                circleId = circleId,
                createdAtMillis = System.currentTimeMillis(),
                updatedAtMillis = System.currentTimeMillis()
            )
            repository.insertNote(sharedNote)
            
            _userMessage.value = "Posted snippet to Circle!"
            triggerAutoSync()
        }
    }

    fun recordPayment(
        commitment: CommitmentEntity,
        amount: Double,
        method: String,
        reference: String,
        notes: String
    ) {
        viewModelScope.launch {
            // The payment itself is left to the repository; afterwards the commitment is read back
            // by id, so its reminder follows whatever status and due date the repository stored.
            repository.recordPayment(
                commitment = commitment,
                amountPaid = amount,
                paymentMethod = method,
                reference = reference,
                notes = notes
            )
            rescheduleAfterPayment(commitment.id)
            _userMessage.value = "Payment of $${"%.2f".format(amount)} recorded for ${commitment.title}"
            closeQuickPay()
            triggerAutoSync()
        }
    }

    /**
     * The name is stored exactly as typed, without trimming.
     */
    fun addCustomCategory(name: String, groupType: String, colorHex: String) {
        viewModelScope.launch {
            repository.insertCategory(
                CustomCategoryEntity(
                    name = name,
                    groupType = groupType,
                    colorHex = colorHex
                )
            )
            _userMessage.value = "Category \"$name\" created"
            triggerAutoSync()
        }
    }

    /**
     * Removal is by id only, so the caller need not hold the entity.
     */
    fun deleteCustomCategory(id: Long) {
        viewModelScope.launch {
            repository.deleteCategory(id)
            _userMessage.value = "Custom category removed"
            triggerAutoSync()
        }
    }

    fun performEncryptedCloudSync() {
        viewModelScope.launch {
            // Unlike triggerAutoSync, this shows the outcome: the sync manager's success text,
            // else the failure's message, else a fixed line when neither is present.
            val res = syncManager.performEncryptedCloudSync()
            _userMessage.value = res.getOrNull() ?: res.exceptionOrNull()?.localizedMessage ?: "Cloud sync completed"
        }
    }

    /** Pulls the announcements every account shares and shows them, newest first. */
    fun pullGlobalCloudData() {
        viewModelScope.launch {
            val res = syncManager.fetchGlobalNotifications()
            // Announcements are sorted newest first by timestamp and joined one per line as
            // "title: message"; an empty list joins to a blank string, which becomes "No new
            // announcements", and a failure shows its message.
            _userMessage.value = res.getOrNull()?.sortedByDescending { it.timestamp }
                ?.joinToString("\n") { "${it.title}: ${it.message}" }?.ifBlank { "No new announcements" }
                ?: res.exceptionOrNull()?.localizedMessage ?: "No new announcements"
        }
    }

    fun restoreFromEncryptedCloudSync(customKey: String? = null) {
        viewModelScope.launch {
            // customKey is passed through unchanged; with null, the choice of key is left to the
            // sync manager.
            val res = syncManager.restoreEncryptedCloudSync(customKey)
            _userMessage.value = res.getOrNull() ?: res.exceptionOrNull()?.localizedMessage ?: "Cloud restore completed"
        }
    }

    // Snapshots Backup & Restore
    fun createLocalAndroidBackup() {
        viewModelScope.launch {
            // A fresh read of every table, whether or not a screen collects its list.
            val created = backupManager.createLocalBackup(
                commitments = repository.getAllCommitmentsList(),
                payments = repository.getAllPaymentsList(),
                customCategories = repository.getAllCategoriesList(),
                notes = repository.getAllNotesList(),
                snippets = repository.getAllSnippetsList(),
                credentials = repository.getAllCredentialsList(),
                circles = repository.getAllCirclesList(),
                circleMembers = repository.getAllMembersList(),
                calculations = repository.getAllCalculationsList()
            )
            // The backup manager reports only a Boolean, so the failure text carries no detail.
            if (created) {
                _userMessage.value = "Android backup snapshot created"
            } else {
                _userMessage.value = "Failed to create backup"
            }
        }
    }

    fun restoreFromSnapshot(snapshot: LocalBackupSnapshot) {
        viewModelScope.launch {
            // On success the message names the snapshot's file name.
            val success = backupManager.restoreFromSnapshot(snapshot)
            if (success) {
                _userMessage.value = "Restored all data from ${snapshot.fileName}"
            } else {
                _userMessage.value = "Failed to restore snapshot"
            }
        }
    }

    fun deleteSnapshot(snapshot: LocalBackupSnapshot) {
        viewModelScope.launch {
            backupManager.deleteSnapshot(snapshot)
            _userMessage.value = "Deleted backup snapshot"
        }
    }

    fun restoreFromRawJson(jsonString: String) {
        viewModelScope.launch {
            // Any false result from the backup manager is reported as an invalid structure,
            // whatever the cause.
            val success = backupManager.restoreFromRawJson(jsonString)
            if (success) {
                _userMessage.value = "Restored from backup file successfully"
            } else {
                _userMessage.value = "Invalid backup file structure"
            }
        }
    }

    // Helpers for mathematics and trends (rendered on the UI dynamically)
    fun computeDailySummary(
        commitments: List<CommitmentEntity>,
        notes: List<NoteEntity> = emptyList()
    ): DailySummary {
        val now = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        
        // Today presets
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // After the time fields are zeroed, calendar holds local midnight at the start of today;
        // this instant is the lower edge for the today, week and overdue checks below.
        val startOfToday = calendar.timeInMillis
        
        // Adding to DAY_OF_YEAR rolls over month and year ends, so the last day of a month or year
        // moves into the next.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val startOfTomorrow = calendar.timeInMillis
        
        calendar.add(Calendar.DAY_OF_YEAR, 6) // 7 days after the start of today
        val endOfNext7Days = calendar.timeInMillis

        // All counts and month totals are gathered in a single pass over the commitments.
        var dueTodayCount = 0
        var dueNext7DaysCount = 0
        var overdueCount = 0
        var totalMonth = 0.0
        var pendingTotalMonth = 0.0
        var paidTotalMonth = 0.0
        
        // Setup Month presets
        val monthCal = Calendar.getInstance()
        // The month and year to match come from a separate calendar at the current time, so the
        // month totals cover the whole calendar month, not the next thirty days.
        val currentMonth = monthCal.get(Calendar.MONTH)
        val currentYear = monthCal.get(Calendar.YEAR)

        commitments.forEach { comm ->
            val dueCal = Calendar.getInstance()
            dueCal.timeInMillis = comm.dueDateTimeMillis
            // A due belongs to this month only when both month and year match; matching the month
            // alone would mix in the same month of other years.
            val isThisMonth = dueCal.get(Calendar.MONTH) == currentMonth && dueCal.get(Calendar.YEAR) == currentYear
            val amt = comm.amount

            // Only PENDING and PAID are counted; a commitment with any other status adds to
            // neither the counts nor the totals.
            if (comm.status == "PENDING") {
                // Due Today count
                if (comm.dueDateTimeMillis in startOfToday until startOfTomorrow) {
                    dueTodayCount++
                }
                // Next 7 days count
                if (comm.dueDateTimeMillis in startOfToday..endOfNext7Days) {
                    // This range includes both ends, so a pending due exactly at midnight seven
                    // days ahead still counts, while the today range above excludes the next
                    // midnight; a due today at 18:00 counts in both.
                    dueNext7DaysCount++
                }
                // Overdue count (before start of today and pending)
                if (comm.dueDateTimeMillis < startOfToday) {
                    // Overdue means due before today's midnight, so an item due earlier today
                    // counts as due today rather than overdue.
                    overdueCount++
                }
                // Monthly pending tracker
                if (isThisMonth && amt != null) {
                    // Null amounts are skipped; pending and paid amounts both add to totalMonth,
                    // so 300 pending and 200 paid this month give a total of 500.
                    pendingTotalMonth += amt
                    totalMonth += amt
                }
            } else if (comm.status == "PAID") {
                if (isThisMonth && amt != null) {
                    paidTotalMonth += amt
                    totalMonth += amt
                }
            }
        }

        // Counts notes with a reminder enabled, whether completed or not.
        val reminderNotesCount = notes.count { note -> note.isReminderEnabled }

        return DailySummary(
            dueTodayCount = dueTodayCount,
            dueThisWeekCount = dueNext7DaysCount,
            overdueCount = overdueCount,
            pendingAmountThisMonth = pendingTotalMonth,
            paidAmountThisMonth = paidTotalMonth,
            totalMonthlyCommitments = totalMonth,
            notesCount = notes.size,
            reminderNotesCount = reminderNotesCount
        )
    }

    fun computeMonthlyTrends(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>
    ): List<MonthSpendTrend> {
        val trends = mutableListOf<MonthSpendTrend>()
        val sdf = SimpleDateFormat("MMM", Locale.getDefault())
        
        // Iterate last 6 months
        for (i in 5 downTo 0) {
            // For i from 5 down to 0 the list runs from five months ago to the current month,
            // oldest first; Calendar.add clamps the day to the target month, so stepping back from
            // a month's 31st into a 30-day month still lands in that month.
            val cal = Calendar.getInstance()
            cal.add(Calendar.MONTH, -i)
            val targetMonth = cal.get(Calendar.MONTH)
            val targetYear = cal.get(Calendar.YEAR)
            // The label is the short month name in the device's locale.
            val monthName = sdf.format(cal.time)

            var monthTotal = 0.0
            var txnCount = 0

            // Calculate total completed payments in month
            payments.forEach { pay ->
                val pCal = Calendar.getInstance()
                pCal.timeInMillis = pay.paymentDateMillis
                // Payments are bucketed by the month and year of their payment date; each matching
                // payment adds its amount and one to the count.
                if (pCal.get(Calendar.MONTH) == targetMonth && pCal.get(Calendar.YEAR) == targetYear) {
                    monthTotal += pay.amountPaid
                    txnCount++
                }
            }

            // Calculate pending obligations in month (current month only)
            var monthPending = 0.0
            if (i == 0) { // current month pending
                // Pending dues are added only for the current month, matched by due date; a null
                // amount adds 0 but still raises the count, and earlier months show payments
                // alone.
                commitments.forEach { comm ->
                    val dCal = Calendar.getInstance()
                    dCal.timeInMillis = comm.dueDateTimeMillis
                    if (comm.status == "PENDING" &&
                        dCal.get(Calendar.MONTH) == targetMonth && dCal.get(Calendar.YEAR) == targetYear) {
                        monthPending += comm.amount ?: 0.0
                        txnCount++
                    }
                }
            }

            // totalAmount mixes what was paid with what is still due, so 400 paid plus 150 pending
            // this month shows 550.
            trends.add(
                MonthSpendTrend(
                    monthLabel = monthName,
                    year = targetYear,
                    month = targetMonth,
                    totalAmount = monthTotal + monthPending,
                    commitmentsCount = txnCount
                )
            )
        }
        return trends
    }

    fun computeCategoryBreakdown(commitments: List<CommitmentEntity>): List<CategorySpendBreakdown> {
        // Commitments with no amount, or with zero or a negative amount, are dropped before any
        // total is taken, so the amount!! calls below only see non-null values.
        val activeWithAmount = commitments.filter { it.amount != null && it.amount > 0 }
        val totalSum = activeWithAmount.sumOf { it.amount!! }
        // If nothing remains the result is empty, which also keeps the percentage below from
        // dividing by zero.
        if (totalSum <= 0.0) return emptyList()

        // The group key is the custom label when it is not blank, otherwise the category, so two
        // commitments in one category with different custom labels land in different slices.
        val grouped = activeWithAmount.groupBy { it.customLabel.ifBlank { it.category } }
        
        // Colors assigned to categories in order
        val defaultColors = listOf(
            "#357A5F", // Forest green
            "#5669AB", // Slate blue
            "#7A5898", // Violet
            "#C46747", // Coral crimson
            "#32798F", // Cerulean/Teal
            "#94732D", // Dark gold/honey
            "#4C6A7B"  // Steel
        )

        // Colours are handed out in the order groups first appear in the input, before sorting, so
        // a colour follows first appearance rather than rank, and an eighth group wraps back to
        // the first colour.
        var colorIndex = 0
        return grouped.map { (catName, list) ->
            val sum = list.sumOf { it.amount!! }
            // Each percentage is the group's share of the filtered total; amounts of 300 and 100
            // give 75.0 and 25.0.
            val pct = (sum / totalSum * 100.0).toFloat()
            val assignedColor = defaultColors[colorIndex % defaultColors.size]
            colorIndex++
            CategorySpendBreakdown(
                categoryName = catName,
                totalAmount = sum,
                percentage = pct,
                colorHex = assignedColor
            )
        }.sortedWith(CategoryBreakdownComparator())
    }

    // ====================================================================
    // Secure Encrypted Credentials Vault
    // ====================================================================

    fun saveCredential(
        title: String,
        serviceUrl: String,
        category: String,
        plainUsername: String,
        plainPassword: String,
        plainNotes: String,
        isFavorite: Boolean,
        existingId: Long = 0L,
        vaultPassword: String
    ) {
        // The three fields are encrypted one by one with the vault password before the entity is
        // built, so the entity holds only the encrypted forms of username, password and notes.
        viewModelScope.launch {
            val encUser = vaultManager.encryptField(plainUsername, vaultPassword)
            val encPass = vaultManager.encryptField(plainPassword, vaultPassword)
            val encNotes = vaultManager.encryptField(plainNotes, vaultPassword)

            // The category is upper-cased and trimmed; createdAtMillis keeps the stored row's
            // value when one exists for existingId and otherwise takes the current time, while
            // updatedAtMillis is set to now on every save.
            val credential = CredentialEntity(
                id = existingId,
                title = title.trim(),
                serviceUrl = serviceUrl.trim(),
                category = category.uppercase().trim(),
                encryptedUsername = encUser,
                encryptedPassword = encPass,
                encryptedNotes = encNotes,
                isFavorite = isFavorite,
                createdAtMillis = repository.getCredentialById(existingId)?.createdAtMillis ?: System.currentTimeMillis(),
                updatedAtMillis = System.currentTimeMillis()
            )

            // Same positive-id rule as the other saves; credential changes here neither request a
            // sync nor set a user message.
            if (existingId > 0) {
                repository.updateCredential(credential)
            } else {
                repository.insertCredential(credential)
            }
        }
    }

    fun deleteCredential(credential: CredentialEntity) {
        viewModelScope.launch {
            repository.deleteCredential(credential)
        }
    }

    /**
     * Flipping the favourite flag also moves updatedAtMillis to now.
     */
    fun toggleCredentialFavorite(credential: CredentialEntity) {
        viewModelScope.launch {
            repository.updateCredential(
                credential.copy(
                    isFavorite = !credential.isFavorite,
                    updatedAtMillis = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Credential rows are deleted first and only then does the vault manager reset its own state,
     * in that order within one coroutine.
     */
    fun resetVault() {
        viewModelScope.launch {
            repository.deleteAllCredentials()
            vaultManager.resetVault()
        }
    }

    // ====================================================================
    // Members the screens and sheets call
    // ====================================================================

    private fun formatReminderDate(note: NoteEntity): String =
        note.reminderDateTimeMillis?.let { SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault()).format(it) } ?: ""

    /**
     * A payment entered in the history or quick-pay sheet, on the date picked there. The status
     * chosen in the sheet is kept as the payment's method label.
     */
    fun addPayment(commitment: CommitmentEntity, amount: Double, notes: String, status: String, paymentDateMillis: Long) {
        viewModelScope.launch {
            // The due as it is now: a sheet left open holds the copy from before its last payment.
            paymentLock.withLock {
                // Reading by id inside the lock gets the row as the previous payment left it; only
                // if the row is gone does the caller's copy stand in. The sheet's status goes in
                // as the payment method and the reference is null.
                repository.recordPayment(db.commitmentDao().getCommitmentById(commitment.id) ?: commitment, amount, status, null, notes, paymentDateMillis)
                rescheduleAfterPayment(commitment.id)
            }
            // The message takes the currency symbol and title from the passed copy.
            _userMessage.value = "Payment of ${commitment.currency}${"%.2f".format(amount)} recorded for ${commitment.title}"
            triggerAutoSync()
        }
    }

    /** One payment at a time, so each reads the due the one before it left and its reminder follows the last. */
    private val paymentLock = Mutex()

    /** A payment that leaves the due PENDING on a new date sets its reminder for that date. */
    private suspend fun rescheduleAfterPayment(commitmentId: Long) {
        // Reading by id after the payment picks up the status and due date the repository just
        // wrote; if the row no longer exists, nothing is scheduled.
        db.commitmentDao().getCommitmentById(commitmentId)?.let { alarmScheduler.scheduleReminder(it) }
    }

    /**
     * The calculator's "save as payment": a spend already made, kept as a one-time commitment that
     * the recorded payment closes at once.
     */
    fun addPayment(title: String, amount: Double, category: String) {
        viewModelScope.launch {
            // The spend is due now and does not recur; the chosen category becomes its custom
            // label, which computeCategoryBreakdown groups by.
            val spend = CommitmentEntity(title = title.ifBlank { "Calculator payment" }, dueDateTimeMillis = System.currentTimeMillis(), amount = amount, recurringType = "NONE", customLabel = category)
            val id = repository.insertCommitment(spend)
            // The payment needs the inserted id, so it is recorded on a copy carrying it, with
            // "Calculator" as the method; no reminder is scheduled on this path.
            repository.recordPayment(spend.copy(id = id), amount, "Calculator", null, "")
            _userMessage.value = "Payment \"${spend.title}\" saved"
            triggerAutoSync()
        }
    }

    /** The calculator's "save as commitment": a new due for tomorrow with the computed amount. */
    fun addCommitment(title: String, amount: Double, category: String) {
        // Going through saveCommitment gives the same insert, reminder, message, sheet close and
        // sync as a due added from the sheet, with the due 24 hours from now.
        saveCommitment(CommitmentEntity(title = title.ifBlank { "Calculator due" }, dueDateTimeMillis = System.currentTimeMillis() + 86_400_000L, amount = amount, customLabel = category))
    }

    /**
     * Which kind of record the calculator saves its amount as: true for a commitment, false for a
     * payment.
     */
    val calculatorSaveTab = MutableStateFlow(true)

    /** The profile dialog's edit; no profile field holds a gender, so it is not kept. */
    fun updateProfile(name: String, gender: String, phone: String) {
        // Only name and phone change; username and email are written back with their stored
        // values, and this runs on the caller's thread rather than in a coroutine.
        val profile = profileManager.userProfile
        profileManager.updateBasicDetails(name, profile.username, profile.email, phone)
        _userMessage.value = "Profile updated"
    }

    /** Paid goes back to pending; otherwise as in markCommitmentOrQuickPay: quick pay for an amount, else done at once. */
    fun toggleCommitmentPaidStatus(commitment: CommitmentEntity) {
        when {
            // Setting a paid due back to PENDING goes through saveCommitment's update path, which
            // cancels and reschedules its reminder.
            commitment.status == "PAID" -> saveCommitment(commitment.copy(status = "PENDING", updatedAtMillis = System.currentTimeMillis()))
            // With an amount, the quick-pay sheet opens so the user can enter the payment; without
            // one, a zero payment labelled "Manual Mark" is recorded at once.
            commitment.amount != null -> openQuickPay(commitment)
            else -> recordPayment(commitment, 0.0, "Manual Mark", "MANUAL", "Marked as completed")
        }
    }

    /** A commitment has no pin of its own: pinning marks it HIGH priority, unpinning MEDIUM. */
    fun toggleCommitmentPinStatus(commitment: CommitmentEntity) {
        // Any priority other than HIGH, such as LOW, becomes HIGH; only HIGH goes back to MEDIUM.
        saveCommitment(commitment.copy(priority = if (commitment.priority == "HIGH") "MEDIUM" else "HIGH", updatedAtMillis = System.currentTimeMillis()))
    }

    fun toggleNoteCompletion(note: NoteEntity) {
        // Going through saveNote means that completing a note cancels its alarm, and un-completing
        // reschedules it only if the reminder time is still in the future.
        saveNote(note.copy(isReminderCompleted = !note.isReminderCompleted, updatedAtMillis = System.currentTimeMillis()))
    }

    fun clearFilters() {
        _searchQuery.value = ""
        _selectedCategoryFilter.value = "ALL"
        _selectedStatusFilter.value = "ALL"
    }

    /** The notes tab's quick entry: a note saved straight from a picked title. */
    fun completePickedTitleNote(title: String) {
        // Blank titles are ignored; every other field takes NoteEntity's defaults.
        if (title.isNotBlank()) saveNote(NoteEntity(title = title.trim()))
    }

    fun copySnippetToClipboard(snippet: SnippetEntity) {
        // The branding footer for the SNIPPETS module is added before copying, so the clipboard
        // gets the same text the share sheet sends.
        val text = ShareBrandingManager.getInstance(getApplication()).applyFooter(snippet.content, ShareModule.SNIPPETS)
        // Copied with isSensitive false, so this text is treated as an ordinary copy rather than a
        // vault secret.
        vaultManager.copyToClipboardSecurely(snippet.title, text, isSensitive = false)
        incrementSnippetUsage(snippet.id)
        _userMessage.value = "Copied \"${snippet.title}\""
    }

    /** Sends the snippet's text through the system share sheet and counts the use. */
    fun executeSnippet(snippet: SnippetEntity) {
        // The text goes out as text/plain with the same branding footer as the clipboard copy.
        val send = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(android.content.Intent.EXTRA_TEXT, ShareBrandingManager.getInstance(getApplication()).applyFooter(snippet.content, ShareModule.SNIPPETS))
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from the application
        // context, which has no task of its own.
        getApplication<Application>().startActivity(
            android.content.Intent.createChooser(send, snippet.title).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        // Usage is counted once the chooser is started, whether or not the user then picks a
        // target.
        incrementSnippetUsage(snippet.id)
    }

    /** Runs the snippet later: a reminder note with its text that fires at the chosen time. */
    fun executeSnippetAt(snippet: SnippetEntity, dateMillis: Long) {
        // saveNote schedules the reminder only if dateMillis is still in the future; an earlier
        // time gives a plain note with the reminder enabled but no alarm.
        saveNote(
            NoteEntity(
                title = snippet.title,
                content = snippet.content,
                categoryTag = "Snippet",
                isReminderEnabled = true,
                reminderDateTimeMillis = dateMillis,
                circleId = snippet.circleId
            )
        )
    }

    // ====================================================================
    // OneSignal push, through its REST API at the onesignal_api_base_url setting
    // ====================================================================

    private val oneSignalPrefs = application.getSharedPreferences("onesignal_prefs", Context.MODE_PRIVATE)

    /**
     * The id is trimmed before saving; a blank id is stored as an empty string, which makes later
     * OneSignal calls fail with the "Save the OneSignal app id first" message.
     */
    fun saveOneSignalConfig(appId: String) {
        oneSignalPrefs.edit().putString("app_id", appId.trim()).apply()
        _userMessage.value = if (appId.isBlank()) "OneSignal app id cleared" else "OneSignal app id saved"
    }

    /** Sends body (with the saved app id) to path under the API; {app_id} in path is replaced too. */
    private suspend fun oneSignalCall(method: String, path: String, body: JSONObject): Result<String> = withContext(Dispatchers.IO) {
        // runCatching turns the missing-id check, network errors and non-success replies into a
        // failed Result, so callers only map it to a message; the work runs on the IO dispatcher.
        runCatching {
            val appId = oneSignalPrefs.getString("app_id", "").orEmpty()
            require(appId.isNotBlank()) { "Save the OneSignal app id first" }
            // Trailing slashes are stripped from the configured base, so a base ending in "/"
            // joined with "/notifications" has one slash between them; {app_id} in the path is
            // filled with the saved id.
            val url = getApplication<Application>().getString(R.string.onesignal_api_base_url).trimEnd('/') + path.replace("{app_id}", appId)
            // put adds app_id to the caller's JSONObject itself before it is serialised as a UTF-8
            // JSON body.
            val request = Request.Builder().url(url)
                .method(method, body.put("app_id", appId).toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("OneSignal answered HTTP ${response.code}")
                // A successful reply yields its body text, or an empty string when it has none.
                response.body?.string().orEmpty()
            }
        }
    }

    /** One push to all subscribers: this week's pending dues, open note reminders and what was paid. */
    fun runOnesignalNotifications(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        categories: List<CustomCategoryEntity>,
        notes: List<NoteEntity>,
        snippets: List<SnippetEntity>
    ) {
        viewModelScope.launch {
            // Seven days from now, in milliseconds.
            val weekAhead = System.currentTimeMillis() + 7 * 86_400_000L
            // Any pending due at or before that point counts, so overdue dues are included: one
            // due yesterday and one due in three days give 2.
            val due = commitments.count { it.status == "PENDING" && it.dueDateTimeMillis <= weekAhead }
            // Open reminders are those enabled and not completed, whatever their time.
            val reminders = notes.count { it.isReminderEnabled && !it.isReminderCompleted }
            // payments.size counts every payment passed in, not only this week's.
            val text = "$due dues this week, $reminders note reminders, ${payments.size} payments recorded"
            // The push targets the "All" segment, with its heading and content given under the
            // "en" key.
            val body = JSONObject()
                .put("included_segments", JSONArray().put("All"))
                .put("headings", JSONObject().put("en", "Your dues"))
                .put("contents", JSONObject().put("en", text))
            val res = oneSignalCall("POST", "/notifications", body)
            // On success the sent text is shown; on failure, the failure's message.
            _userMessage.value = res.map { "Push sent: $text" }.getOrElse { it.localizedMessage ?: "Push failed" }
        }
    }

    /** The profile's totals as OneSignal tags on this user (external id: the username, else the device id). */
    fun syncProfileToMetadata(commitments: List<CommitmentEntity>, payments: List<PaymentHistoryEntity>, notes: List<NoteEntity>) {
        viewModelScope.launch {
            val profile = profileManager.userProfile
            // The tags carry the profile name, the number of pending dues, the sum of all payments
            // passed in and the note count.
            val tags = JSONObject()
                .put("name", profile.name)
                .put("pending_dues", commitments.count { it.status == "PENDING" })
                .put("paid_total", payments.sumOf { it.amountPaid })
                .put("notes", notes.size)
            // The username becomes the external id, or the hardware id when the username is blank.
            val externalId = profile.username.ifBlank { profileManager.getHardwareId() }
            // The {app_id} placeholder in this path is filled in by oneSignalCall, which also adds
            // app_id to the body.
            val res = oneSignalCall("PATCH", "/apps/{app_id}/users/by/external_id/$externalId", JSONObject().put("properties", JSONObject().put("tags", tags)))
            _userMessage.value = res.map { "Profile synced to OneSignal" }.getOrElse { it.localizedMessage ?: "OneSignal sync failed" }
        }
    }
}
