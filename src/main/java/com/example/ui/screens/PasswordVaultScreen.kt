/*
 * Shows a credential vault guarded by a module password: a one-time setup form, then a list of
 * logins with favorite, reveal, copy, edit and delete buttons, an unlock dialog and an add/edit
 * sheet. Sensitive actions go through requireVaultUnlock. It runs an action straight away when the
 * vault manager holds a session password, and otherwise parks it and opens the unlock dialog; a
 * successful unlock then runs and clears the parked action. The screen owns the shared holders for
 * dialog reason, pending action, dialog flag, revealed ids and delete and edit targets, and passes
 * them to the row actions and dialogs. Saving hands plaintext fields and the session password to
 * the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.model.CredentialEntity
import com.example.security.CredentialVaultManager
import com.example.ui.MainViewModel

/**
 * Runs action at once while the vault session holds its password; otherwise keeps it as the
 * pending action and opens the unlock dialog with reason, which runs it after a good unlock.
 */
internal fun requireVaultUnlock(
    vaultManager: CredentialVaultManager,
    unlockDialogReason: MutableState<String>,
    pendingActionAfterUnlock: MutableState<(() -> Unit)?>,
    showUnlockDialog: MutableState<Boolean>,
    reason: String,
    action: () -> Unit
) {
    // Only one action can be parked. A second call while the vault is locked replaces the first
    // action and overwrites the dialog reason.
    if (vaultManager.activeSessionPassword != null) {
        action()
    } else {
        unlockDialogReason.value = reason
        pendingActionAfterUnlock.value = action
        showUnlockDialog.value = true
    }
}

/**
 * The password vault: a module password set once, then logins whose fields are kept encrypted
 * with it. Reading, editing or deleting a login asks for the password while the session is locked.
 */
@Composable
fun PasswordVaultScreen(
    viewModel: MainViewModel,
    onSyncToCloud: () -> Unit
) {
    val context = LocalContext.current
    val vaultManager = viewModel.vaultManager
    // collectAsState recomposes the list whenever the view model's credential flow emits.
    val credentials by viewModel.allCredentials.collectAsState()
    // isVaultPasswordSet is read from preferences, not state: kept here so setup recomposes.
    var isVaultSetUp by remember { mutableStateOf(vaultManager.isVaultPasswordSet) }

    // These holders are created once here and passed by reference to requireVaultUnlock, the row
    // actions and the dialogs, so a write by any of them changes what this screen shows.
    val unlockDialogReason = remember { mutableStateOf("") }
    val pendingActionAfterUnlock = remember { mutableStateOf<(() -> Unit)?>(null) }
    val showUnlockDialog = remember { mutableStateOf(false) }
    // Holds the ids of rows shown decrypted. Locking the vault clears it, and a listed row still
    // needs an active session password to show text.
    val revealedItemIds = remember { mutableStateOf(emptySet<Long>()) }
    val credentialToDelete = remember { mutableStateOf<CredentialEntity?>(null) }
    val editingCredential = remember { mutableStateOf<CredentialEntity?>(null) }
    val showAddEditSheet = remember { mutableStateOf(false) }

    if (!isVaultSetUp) {
        // The Boolean returned by setupVaultPassword decides the switch: on false the setup form
        // stays. Because of the early return, no vault UI or dialog is composed before setup.
        VaultSetupForm(onSetup = { password, hint -> isVaultSetUp = vaultManager.setupVaultPassword(password, hint) })
        return
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Password Vault", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            Button(onClick = {
                requireVaultUnlock(vaultManager, unlockDialogReason, pendingActionAfterUnlock, showUnlockDialog, "Enter module password to add a login") {
                    editingCredential.value = null
                    showAddEditSheet.value = true
                }
            }) { Text("Add login") }
            if (vaultManager.isSessionUnlocked) {
                // Locking also forgets which rows were revealed, so after unlocking again every
                // row starts masked.
                OutlinedButton(onClick = { vaultManager.lockSession(); revealedItemIds.value = emptySet() }) { Text("Lock vault") }
            } else {
                // Opens the dialog without parking an action, so a successful unlock here only
                // opens the session.
                OutlinedButton(onClick = {
                    unlockDialogReason.value = "Enter module password to unlock the vault"
                    showUnlockDialog.value = true
                }) { Text("Unlock vault") }
            }
            OutlinedButton(onClick = onSyncToCloud) { Text("Sync") }
        }
        if (credentials.isEmpty()) {
            Text("No saved logins yet", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 24.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by credential id, so each row's composition follows its item when the list
            // reorders or changes.
            items(credentials, key = { it.id }) { item ->
                val isRevealed = item.id in revealedItemIds.value
                // Read per row on each recomposition. When it is null, the row stays masked even
                // if its id is in revealedItemIds.
                val sessionPassword = vaultManager.activeSessionPassword
                Card(shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                                Text(item.serviceUrl.ifBlank { item.category }, style = MaterialTheme.typography.bodySmall)
                            }
                            IconButton(onClick = FavoriteToggleAction(viewModel, item)) {
                                Icon(if (item.isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder, contentDescription = "Favorite")
                            }
                        }
                        Text(
                            text = if (isRevealed && sessionPassword != null) {
                                // Decrypts both fields on every recomposition of a revealed row
                                // and joins them as "username  ·  password".
                                vaultManager.decryptField(item.encryptedUsername, sessionPassword) + "  ·  " +
                                    vaultManager.decryptField(item.encryptedPassword, sessionPassword)
                            } else "••••••••",
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Row {
                            // Each row action receives the vault manager and the same three unlock
                            // holders that requireVaultUnlock takes.
                            IconButton(onClick = ToggleRevealAction(isRevealed, item, revealedItemIds, vaultManager, unlockDialogReason, pendingActionAfterUnlock, showUnlockDialog)) {
                                Icon(if (isRevealed) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = "Reveal password")
                            }
                            IconButton(onClick = CopyUsernameAction(vaultManager, item, context, unlockDialogReason, pendingActionAfterUnlock, showUnlockDialog)) {
                                Icon(Icons.Filled.Person, contentDescription = "Copy username")
                            }
                            IconButton(onClick = CopyPasswordAction(vaultManager, item, context, unlockDialogReason, pendingActionAfterUnlock, showUnlockDialog)) {
                                Icon(Icons.Filled.ContentCopy, contentDescription = "Copy password")
                            }
                            IconButton(onClick = EditCredentialAction(item, editingCredential, showAddEditSheet, vaultManager, unlockDialogReason, pendingActionAfterUnlock, showUnlockDialog)) {
                                Icon(Icons.Filled.Edit, contentDescription = "Edit login")
                            }
                            IconButton(onClick = DeleteCredentialAction(item, credentialToDelete, vaultManager, unlockDialogReason, pendingActionAfterUnlock, showUnlockDialog)) {
                                Icon(Icons.Filled.Delete, contentDescription = "Delete login")
                            }
                        }
                    }
                }
            }
        }
    }

    // Composed only while the flag is set. Every close path (success, reset or cancel) clears the
    // flag and the pending action.
    if (showUnlockDialog.value) {
        // On success the action is taken out and the holder cleared before the action runs, so an
        // action that parks a new one does not have it wiped afterwards. Reset also sets
        // isVaultSetUp to false, which brings back the setup form on the next recomposition.
        VaultUnlockDialog(
            vaultManager = vaultManager,
            reason = unlockDialogReason.value,
            onUnlocked = {
                showUnlockDialog.value = false
                val action = pendingActionAfterUnlock.value
                pendingActionAfterUnlock.value = null
                action?.invoke()
            },
            onReset = {
                showUnlockDialog.value = false
                pendingActionAfterUnlock.value = null
                viewModel.resetVault()
                isVaultSetUp = false
            },
            onDismiss = {
                showUnlockDialog.value = false
                pendingActionAfterUnlock.value = null
            }
        )
    }

    // Shown while a delete target is set. Only the Delete button calls the view model, and both
    // buttons clear the target.
    credentialToDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { credentialToDelete.value = null },
            title = { Text("Delete login?") },
            text = { Text("\"${item.title}\" will be removed from the vault.") },
            confirmButton = { TextButton(onClick = { viewModel.deleteCredential(item); credentialToDelete.value = null }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { credentialToDelete.value = null }) { Text("Cancel") } }
        )
    }

    if (showAddEditSheet.value) {
        // The save happens only when a session password is present; without one nothing is stored,
        // yet the sheet still closes. New logins pass id 0L, and edits pass the edited
        // credential's id.
        CredentialEditorSheet(
            existing = editingCredential.value,
            vaultManager = vaultManager,
            onDismiss = { showAddEditSheet.value = false; editingCredential.value = null },
            onSave = { title, url, category, username, password, notes, favorite ->
                vaultManager.activeSessionPassword?.let { vaultPassword ->
                    viewModel.saveCredential(title, url, category, username, password, notes, favorite, editingCredential.value?.id ?: 0L, vaultPassword)
                }
                showAddEditSheet.value = false
                editingCredential.value = null
            }
        )
    }
}

/** First visit: choose the module password (4 characters or more) and an optional hint. */
@Composable
private fun VaultSetupForm(onSetup: (String, String) -> Unit) {
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var hint by remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Icon(Icons.Filled.Key, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text("Set up your vault", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text("Logins are encrypted with this module password. It cannot be recovered, only reset with the saved logins.", style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(password, { password = it }, label = { Text("Module password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
        OutlinedTextField(confirm, { confirm = it }, label = { Text("Confirm password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
        OutlinedTextField(hint, { hint = it }, label = { Text("Hint (optional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        if (confirm.isNotEmpty() && confirm != password) Text("Passwords do not match", color = MaterialTheme.colorScheme.error)
        // Requires at least four characters and an exact match: "abc"/"abc" is refused and
        // "abcd"/"abcd" is accepted. The mismatch line above appears only once Confirm has text.
        Button(onClick = { onSetup(password, hint) }, enabled = password.length >= 4 && password == confirm, modifier = Modifier.fillMaxWidth()) {
            Text("Create vault")
        }
    }
}

/** Asks for the module password; a wrong one keeps the dialog open with an error. */
@Composable
private fun VaultUnlockDialog(
    vaultManager: CredentialVaultManager,
    reason: String,
    onUnlocked: () -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit
) {
    // These values are remembered inside the dialog, which leaves composition when hidden, so the
    // typed password, error and reset mode start fresh each time it opens.
    var password by remember { mutableStateOf("") }
    var isWrong by remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }
    // One dialog with two modes: confirmReset swaps the title, text and confirm button. Cancel in
    // reset mode returns to password entry instead of closing.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (confirmReset) "Reset vault?" else "Vault locked") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (confirmReset) {
                    Text("All saved logins and the module password will be deleted.")
                } else {
                    Text(reason)
                    // Any edit clears the error, so "Wrong password" shows only until the next
                    // keystroke.
                    OutlinedTextField(password, { password = it; isWrong = false }, label = { Text("Module password") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                    if (isWrong) Text("Wrong password", color = MaterialTheme.colorScheme.error)
                    if (vaultManager.passwordHint.isNotBlank()) Text("Hint: ${vaultManager.passwordHint}", style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = { confirmReset = true }) { Text("Forgot password? Reset vault") }
                }
            }
        },
        confirmButton = {
            if (confirmReset) {
                TextButton(onClick = onReset) { Text("Reset") }
            } else {
                // unlockSession decides the outcome. On true, the parent's onUnlocked runs the
                // parked action; on false, the dialog stays open with the error.
                TextButton(onClick = { if (vaultManager.unlockSession(password)) onUnlocked() else isWrong = true }) { Text("Unlock") }
            }
        },
        dismissButton = { TextButton(onClick = { if (confirmReset) confirmReset = false else onDismiss() }) { Text("Cancel") } }
    )
}

/** Add (existing == null) or edit a login; fields of an existing one are shown decrypted. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CredentialEditorSheet(
    existing: CredentialEntity?,
    vaultManager: CredentialVaultManager,
    onDismiss: () -> Unit,
    onSave: (title: String, url: String, category: String, username: String, password: String, notes: String, favorite: Boolean) -> Unit
) {
    val sessionPassword = vaultManager.activeSessionPassword.orEmpty()
    // Maps a null field to an empty result and decrypts any other with the session password.
    fun plain(field: String?) = field?.let { vaultManager.decryptField(it, sessionPassword) }.orEmpty()
    var title by remember { mutableStateOf(existing?.title.orEmpty()) }
    var url by remember { mutableStateOf(existing?.serviceUrl.orEmpty()) }
    // A new login starts in category GENERAL; the field is free text, so any category can be
    // typed.
    var category by remember { mutableStateOf(existing?.category ?: "GENERAL") }
    // These initializers decrypt once when the sheet is first composed, so later changes to
    // existing do not reach the fields.
    var username by remember { mutableStateOf(plain(existing?.encryptedUsername)) }
    var password by remember { mutableStateOf(plain(existing?.encryptedPassword)) }
    var notes by remember { mutableStateOf(plain(existing?.encryptedNotes)) }
    var favorite by remember { mutableStateOf(existing?.isFavorite ?: false) }
    // skipPartiallyExpanded opens the sheet fully expanded instead of at half height.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (existing == null) "New login" else "Edit login", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            OutlinedTextField(title, { title = it }, label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(url, { url = it }, label = { Text("Website or app") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(category, { category = it }, label = { Text("Category") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(username, { username = it }, label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            OutlinedTextField(notes, { notes = it }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = favorite, onCheckedChange = { favorite = it })
                Text("Favorite")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onDismiss) { Text("Cancel") }
                // Save needs only a non-blank title; every other field goes to onSave as typed,
                // empty or not.
                Button(onClick = { onSave(title, url, category, username, password, notes, favorite) }, enabled = title.isNotBlank()) { Text("Save") }
            }
        }
    }
}
