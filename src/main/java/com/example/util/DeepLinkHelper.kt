/*
 * Builds web links to commitments, notes and circles, turns incoming links back into
 * DeepLinkDestination values, and sends share text through the system chooser. The build methods
 * produce https links on WEB_HOST with the id as a query parameter, which parseDeepLink reads
 * first, falling back to the last path segment. Each share method writes plain text, embeds the
 * matching link and the Play Store signature, wraps it in an ACTION_SEND intent and launches a
 * chooser. The object holds no mutable state, so its calls need no particular order.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.data.model.CircleEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.security.ShareBrandingManager
import com.example.security.ShareModule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DeepLinkHelper {
    const val SCHEME = "remindesk"
    const val WEB_HOST = "links.example"
    private const val PLAYSTORE_BASE = "https://play.google.com/store/apps/details?id="

    /**
     * Store listing URL keyed by the running app's package name, so it follows whichever build
     * does the sharing.
     */
    fun getPlayStoreUrl(context: Context): String {
        return "$PLAYSTORE_BASE${context.packageName}"
    }

    /**
     * Trailing block appended to every share text; it starts with two newlines so it stands apart
     * from the body.
     */
    fun getAppSignature(context: Context): String {
        val playstoreUrl = getPlayStoreUrl(context)
        return "\n\n—\nRemindesk: Bills, EMI & Notes\nGet the app on Google Play: $playstoreUrl"
    }

    fun buildCommitmentDeepLink(id: Long): String {
        return "https://$WEB_HOST/commitment?id=$id"
    }

    fun buildNoteDeepLink(id: Long): String {
        return "https://$WEB_HOST/note?id=$id"
    }

    fun buildCircleDeepLink(id: Long, inviteCode: String? = null): String {
        val codeQuery = if (!inviteCode.isNullOrBlank()) "&code=$inviteCode" else ""
        return "https://$WEB_HOST/circle?id=$id$codeQuery"
    }

    /**
     * Returns null for a null uri, an unsupported scheme, an unrecognized type or a missing
     * numeric id.
     */
    fun parseDeepLink(uri: Uri?): DeepLinkDestination? {
        if (uri == null) return null
        val scheme = uri.scheme?.lowercase() ?: return null
        if (scheme != SCHEME && scheme != "https" && scheme != "http") return null

        // Host and path are lowercased so that type matching ignores case; for web links the host
        // is never compared to WEB_HOST, and only the path decides the type.
        val host = uri.host?.lowercase() ?: ""
        val path = uri.path?.lowercase() ?: ""

        // Determine type and id from query or path segments
        val id = uri.getQueryParameter("id")?.toLongOrNull() ?: uri.lastPathSegment?.toLongOrNull()
        // Read as given, without lowercasing; only the circle branch uses it.
        val inviteCode = uri.getQueryParameter("code")

        return when {
            host == "commitment" || path.contains("/commitment") -> {
                if (id != null) DeepLinkDestination.Commitment(id) else null
            }
            host == "note" || path.contains("/note") -> {
                if (id != null) DeepLinkDestination.Note(id) else null
            }
            host == "circle" || path.contains("/circle") -> {
                if (id != null) DeepLinkDestination.Circle(id, inviteCode) else null
            }
            else -> null
        }
    }

    fun shareCommitment(context: Context, commitment: CommitmentEntity) {
        val deepLink = buildCommitmentDeepLink(commitment.id)
        // A null amount marks a non-financial reminder; otherwise the currency is prefixed to a
        // two-decimal amount, e.g. currency $ and 12.5 give $12.50 in a locale using a dot
        // separator.
        val formattedAmount = if (commitment.amount != null) {
            String.format(Locale.getDefault(), "${commitment.currency}%.2f", commitment.amount)
        } else {
            "Reminder (Non-financial)"
        }
        
        // Twelve-hour clock with an AM/PM marker and a literal "at", formatted in the device's
        // default locale and time zone.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())
        val dueDateFormatted = dateFormat.format(Date(commitment.dueDateTimeMillis))

        val shareText = buildString {
            appendLine("📋 ${commitment.title}")
            appendLine("💰 Amount: $formattedAmount")
            appendLine("📅 Due Date: $dueDateFormatted")
            appendLine("🏷️ Category: ${commitment.category}")
            appendLine("⚡ Status: ${commitment.status}")
            // NONE is the value for non-recurring, so the frequency line is left out for it.
            if (commitment.recurringType != "NONE") {
                appendLine("🔁 Frequency: ${commitment.recurringType}")
            }
            if (!commitment.purposeNotes.isNullOrBlank()) {
                appendLine("📝 Notes: ${commitment.purposeNotes}")
            }
            // Blank line separates the details from the link line.
            appendLine()
            append("🔗 View in Remindesk: $deepLink")
            append(getAppSignature(context))
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Due Reminder: ${commitment.title}")
            // The text passes through the branding manager for the dues module before it is sent.
            putExtra(Intent.EXTRA_TEXT, ShareBrandingManager.getInstance(context).applyFooter(shareText, ShareModule.DUES))
        }
        val chooser = Intent.createChooser(intent, "Share Commitment")
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    fun shareNote(context: Context, note: NoteEntity) {
        val deepLink = buildNoteDeepLink(note.id)
        val shareText = buildString {
            appendLine("📝 Note: ${note.title}")
            // The content is appended without a trailing newline, so each later section begins
            // with two appendLine calls to leave a blank line.
            appendLine()
            append(note.content)
            
            val reminderTime = note.reminderDateTimeMillis
            // The reminder line is added only when reminders are enabled and a time is set.
            if (note.isReminderEnabled && reminderTime != null) {
                val dateFormat = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())
                val timeFormatted = dateFormat.format(Date(reminderTime))
                appendLine()
                appendLine()
                append("⏰ Reminder: $timeFormatted")
            }
            appendLine()
            appendLine()
            append("🔗 Open in Remindesk: $deepLink")
            append(getAppSignature(context))
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Note: ${note.title}")
            putExtra(Intent.EXTRA_TEXT, ShareBrandingManager.getInstance(context).applyFooter(shareText, ShareModule.NOTES))
        }
        val chooser = Intent.createChooser(intent, "Share Note")
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    fun shareCircleInvite(context: Context, circle: CircleEntity) {
        val deepLink = buildCircleDeepLink(circle.id, circle.inviteCode)
        val shareText = buildString {
            appendLine("👥 Join our \"${circle.name}\" Circle in Remindesk!")
            appendLine()
            appendLine("Use invite code: ${circle.inviteCode} to collaborate on due dates, shared bills, and notes.")
            append("🔗 Open directly: $deepLink")
            append(getAppSignature(context))
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Join Remindesk Circle: ${circle.name}")
            // Unlike the dues and notes shares, this text goes out without the branding footer.
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        val chooser = Intent.createChooser(intent, "Share Circle Invite")
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /**
     * Shares a promotional message with the store link; the appended signature repeats that link
     * at the end.
     */
    fun shareApp(context: Context) {
        val playstoreUrl = getPlayStoreUrl(context)
        val shareText = buildString {
            appendLine("Track bills, EMIs, recurring commitments & notes seamlessly with Remindesk!")
            appendLine()
            appendLine("⭐ Smart Due Tracking & Payment History")
            appendLine("🔒 Biometric Privacy & Instant Background Lockdown")
            appendLine("👥 Shared Circles for House & Team Commitments")
            appendLine("☁️ Secure Daily CloudSync (AES-256-GCM)")
            appendLine()
            appendLine("Download now on Google Play:")
            append(playstoreUrl)
            append(getAppSignature(context))
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Remindesk: Bills, EMI & Notes")
            // As with circle invites, no branding footer is applied here.
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        val chooser = Intent.createChooser(intent, "Share Remindesk")
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
