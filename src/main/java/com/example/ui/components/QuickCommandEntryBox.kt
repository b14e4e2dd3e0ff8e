/*
 * Keeps three pieces of state, expanded, input and mode, with remember rather than
 * rememberSaveable, so all three reset if the activity is recreated. The text reaches input either
 * from the keyboard or from the speech launcher's result. submit parses that text with the current
 * mode, builds one entity, calls one of the two callbacks, speaks a confirmation, and clears the
 * box. When collapsed, the function returns after drawing the pill, so none of the full box is
 * composed. One TextToSpeech engine lives as long as the composable and is handed to
 * QuickCommandTtsDisposer when the box is disposed.
 */
package com.example.ui.components

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.util.NaturalCommandParser

/**
 * A one-line command box: typed or spoken text goes through NaturalCommandParser and becomes a
 * commitment or a note, which is handed to onAddCommitment or onAddNote and read back aloud. The
 * mode chips force the item type; AUTO lets the parser decide. The box can be hidden to a small
 * Quick Speak pill, which opens it again and starts dictation.
 */
@Composable
fun QuickCommandEntryBox(
    onAddCommitment: (CommitmentEntity) -> Unit,
    onAddNote: (NoteEntity) -> Unit,
    modifier: Modifier = Modifier,
    circles: List<CircleEntity> = emptyList(),
    circleMembers: List<CircleMemberEntity> = emptyList()
) {
    val context = LocalContext.current
    // The box starts open; hiding it only changes this flag, so input and mode survive a hide and
    // reopen.
    var expanded by remember { mutableStateOf(true) }
    var input by remember { mutableStateOf("") }
    var mode by remember { mutableStateOf(NaturalCommandParser.CommandMode.AUTO) }

    // Keyed on context, so a new Context builds a new engine; the init listener is empty.
    val textToSpeech = remember(context) { TextToSpeech(context) { } }
    // The effect result comes from QuickCommandTtsDisposer, and its onDispose runs when the box
    // leaves composition or the engine instance changes.
    DisposableEffect(textToSpeech) { QuickCommandTtsDisposer(textToSpeech) }

    // Dictation fills the box with the best match; the text can be edited before it is sent.
    val speechLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        // Both a success code and at least one recognised phrase are needed, so a cancelled
        // dictation leaves whatever was typed in place.
        if (result.resultCode == Activity.RESULT_OK && spoken != null) {
            // The spoken phrase replaces the whole input rather than being appended to it.
            input = spoken
        }
    }
    // Shared by the mic button and the collapsed pill, so both paths launch the same free-form
    // recognition intent.
    val startDictation = {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        try {
            speechLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            // No speech recognizer on this device; the box still takes typed commands
        }
    }

    val submit = {
        val parsed = try {
            // The selected mode goes in with the text, so a chip can force the target type, and
            // the parser's results carry circle and member ids matched against the lists given
            // here.
            NaturalCommandParser.parse(input, mode, circleMembers, circles)
        } catch (e: Exception) {
            // Parsing is best effort: text the parser cannot read creates nothing and stays in the box
            null
        }
        if (parsed != null && input.isNotBlank()) {
            // Only one member id can come from a command; for example, a matched id of 7 is stored
            // as "7", and no match gives an empty string.
            val assigned = parsed.matchedMemberId?.toString() ?: ""
            // Any target type other than COMMITMENT falls through to the note branch.
            if (parsed.targetType == NaturalCommandParser.ItemTargetType.COMMITMENT) {
                // With no time found in the text, the due time falls back to the moment of
                // submission, and a quick command never sets a recurrence.
                onAddCommitment(
                    CommitmentEntity(
                        title = parsed.title,
                        purposeNotes = parsed.purposeOrContent,
                        dueDateTimeMillis = parsed.dueDateTimeMillis ?: System.currentTimeMillis(),
                        amount = parsed.amount,
                        currency = parsed.currency,
                        recurringType = "NONE",
                        customLabel = parsed.tag,
                        priority = parsed.priority,
                        circleId = parsed.matchedCircleId,
                        assignedMemberIds = assigned
                    )
                )
            } else {
                // The reminder is switched on exactly when the parser found a time, and that time
                // becomes the reminder time.
                onAddNote(
                    NoteEntity(
                        title = parsed.title,
                        content = parsed.purposeOrContent,
                        categoryTag = parsed.tag,
                        isReminderEnabled = parsed.dueDateTimeMillis != null,
                        reminderDateTimeMillis = parsed.dueDateTimeMillis,
                        circleId = parsed.matchedCircleId,
                        assignedMemberIds = assigned
                    )
                )
            }
            // QUEUE_FLUSH drops any confirmation still being spoken, so only the latest "Added …"
            // is heard.
            textToSpeech.speak("Added ${parsed.title}", TextToSpeech.QUEUE_FLUSH, null, "quick_command")
            // Input is cleared only on this success path; if parsing fails, the text stays in the
            // box.
            input = ""
        }
    }

    // The pill both reopens the box and starts dictation in one tap.
    if (!expanded) {
        Surface(
            onClick = {
                expanded = true
                startDictation()
            },
            modifier = modifier.padding(horizontal = 12.dp),
            shape = RoundedCornerShape(50),
            tonalElevation = 3.dp,
            shadowElevation = 4.dp
        ) {
            Row(modifier = Modifier.padding(10.dp)) { QuickCommandEntryBoxContent.quickSpeakIcon() }
        }
        return
    }

    Surface(
        modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp),
        shape = RoundedCornerShape(20.dp),
        tonalElevation = 3.dp,
        shadowElevation = 6.dp
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One chip per CommandMode entry; the chosen mode is kept across submissions until
                // another chip is tapped.
                NaturalCommandParser.CommandMode.entries.forEach { option ->
                    FilterChip(
                        selected = mode == option,
                        onClick = { mode = option },
                        label = { Text(text = option.label, fontSize = 11.sp) }
                    )
                }
                // The weighted row takes the width left after the chips, pushing the Hide control
                // to the far end.
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
                    Surface(
                        onClick = { expanded = false },
                        shape = RoundedCornerShape(50),
                        color = Color.Transparent,
                        content = QuickCommandEntryBoxContent.hideButtonContent
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The keyboard's Send action is not gated like the send button. submit still
                // creates nothing for blank text, because it checks input.isNotBlank() after
                // parsing.
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier.weight(1f),
                    placeholder = QuickCommandEntryBoxContent.commandPlaceholder,
                    trailingIcon = if (input.isNotEmpty()) {
                        { IconButton(onClick = { input = "" }, content = QuickCommandEntryBoxContent.clearIcon) }
                    } else {
                        // With no text there is nothing to clear, so the clear button is not
                        // drawn.
                        null
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(onSend = { submit() })
                )
                FilledTonalIconButton(onClick = startDictation, content = QuickCommandEntryBoxContent.dictateIcon)
                // Enabled only for non-blank input, the same condition submit checks before
                // creating anything.
                FilledIconButton(onClick = submit, enabled = input.isNotBlank(), content = QuickCommandEntryBoxContent.sendIcon)
            }
        }
    }
}
