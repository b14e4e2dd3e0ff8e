package com.example.data.repository

import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import com.example.data.model.SnippetEntity
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// CSV and JSON export functions, which turn the stored commitments, payments, notes
// and other records into text.
class CommitmentRepository {

    /**
     * The output is several CSV tables in one text, each under a "===" banner line and separated
     * by a blank line. It is not a single table a spreadsheet reads as one grid.
     */
    fun exportToCsv(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        notes: List<NoteEntity>
    ): String {
        val sb = StringBuilder()
        // Dates are written in the device's default time zone, to the minute. The formatter is
        // created on each call and is not shared across calls.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        
        // Commitment CSV sections
        sb.append("=== DUETRACK COMMITMENTS & BILLS ===\n")
        sb.append("ID,Title,Purpose/Notes,Due Date,Till When,Amount,Currency,Category,Label,Recurring,Status,Total Installments,Completed\n")
        
        for (c in commitments) {
            val dueDateStr = dateFormat.format(Date(c.dueDateTimeMillis))
            // A null end date is written as "Ongoing" rather than left empty.
            val tillWhenStr = if (c.tillWhenMillis != null) dateFormat.format(Date(c.tillWhenMillis)) else "Ongoing"
            // A null amount is written as "N/A" so the column never holds the word null.
            val amtStr = if (c.amount != null) c.amount.toString() else "N/A"
            
            // Embedded quotes are doubled and the whole value is wrapped in quotes, so commas or
            // line breaks in free text stay inside one field. For example, He said "hi" becomes
            // "He said ""hi""".
            val safeTitle = "\"${c.title.replace("\"", "\"\"")}\""
            val safeNotes = "\"${c.purposeNotes.replace("\"", "\"\"")}\""
            
            // A null installment total is written as "N/A". The completed count is always written.
            sb.append("${c.id},$safeTitle,$safeNotes,$dueDateStr,$tillWhenStr,$amtStr,${c.currency},${c.category},${c.customLabel},${c.recurringType},${c.status},${c.totalInstallments ?: "N/A"},${c.completedInstallments}\n")
        }

        // Payments History section
        sb.append("\n=== PAYMENT & FULFILLMENT HISTORY ===\n")
        sb.append("ID,Commitment ID,Commitment Title,Amount Paid,Currency,Payment Date,Method,Reference,Notes\n")
        for (p in payments) {
            val payDateStr = dateFormat.format(Date(p.paymentDateMillis))
            val safeTitle = "\"${p.commitmentTitle.replace("\"", "\"\"")}\""
            val safeNotes = "\"${p.notes.replace("\"", "\"\"")}\""
            val safeRef = "\"${p.transactionReference.replace("\"", "\"\"")}\""
            sb.append("${p.id},${p.commitmentId},$safeTitle,${p.amountPaid},${p.currency},$payDateStr,${p.paymentMethod},$safeRef,$safeNotes\n")
        }

        // Notes export
        if (notes.isNotEmpty()) {
            // Unlike the payments section, the notes section, including its header, is left out
            // entirely when there are no notes.
            sb.append("\n=== NOTES & MEMOS (REMINDER & NON-REMINDER) ===\n")
            sb.append("ID,Title,Category,Has Reminder,Reminder Date,Pinned,Content\n")
            for (n in notes) {
                // A date is shown only when the reminder is enabled and has a date. A disabled
                // reminder that still has a stored date prints "None".
                val remStr = if (n.isReminderEnabled && n.reminderDateTimeMillis != null) dateFormat.format(Date(n.reminderDateTimeMillis)) else "None"
                val safeTitle = "\"${n.title.replace("\"", "\"\"")}\""
                val safeContent = "\"${n.content.replace("\"", "\"\"")}\""
                sb.append("${n.id},$safeTitle,${n.categoryTag},${if(n.isReminderEnabled) "YES" else "NO"},$remStr,${if(n.isPinned) "YES" else "NO"},$safeContent\n")
            }
        }

        return sb.toString()
    }

    /**
     * The optional lists default to empty, so callers may omit them. Every top-level array key is
     * still written, as an empty array when there is no data.
     */
    fun exportToJson(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        categories: List<CustomCategoryEntity>,
        notes: List<NoteEntity> = emptyList(),
        credentials: List<CredentialEntity> = emptyList(),
        circles: List<CircleEntity> = emptyList(),
        circleMembers: List<CircleMemberEntity> = emptyList(),
        calculations: List<CalculationEntity> = emptyList(),
        snippets: List<SnippetEntity> = emptyList()
    ): String {
        val root = JSONObject()
        // Format marker written into every backup, so a reader can tell which layout it holds.
        root.put("version", 3)
        // Export time as epoch milliseconds, taken when this call runs.
        root.put("exportedAt", System.currentTimeMillis())
        root.put("appName", "Remindesk")
        root.put("backupType", "AndroidBackupAndRestore")

        // Commitments
        val commitmentsArr = JSONArray()
        for (c in commitments) {
            val obj = JSONObject()
            obj.put("id", c.id)
            obj.put("title", c.title)
            obj.put("purposeNotes", c.purposeNotes)
            obj.put("dueDateTimeMillis", c.dueDateTimeMillis)
            // Nullable fields are left out instead of written as JSON null. A reader must treat a
            // missing key as null. The same pattern is used for installments, amount, last paid
            // date, circle, reminder date and budget.
            if (c.tillWhenMillis != null) obj.put("tillWhenMillis", c.tillWhenMillis)
            if (c.totalInstallments != null) obj.put("totalInstallments", c.totalInstallments)
            obj.put("completedInstallments", c.completedInstallments)
            if (c.amount != null) obj.put("amount", c.amount)
            obj.put("currency", c.currency)
            obj.put("recurringType", c.recurringType)
            obj.put("customIntervalDays", c.customIntervalDays)
            obj.put("category", c.category)
            obj.put("customLabel", c.customLabel)
            obj.put("priority", c.priority)
            obj.put("reminderBeforeMinutes", c.reminderBeforeMinutes)
            obj.put("status", c.status)
            if (c.lastPaidDateMillis != null) obj.put("lastPaidDateMillis", c.lastPaidDateMillis)
            if (c.circleId != null) obj.put("circleId", c.circleId)
            obj.put("assignedMemberIds", c.assignedMemberIds)
            obj.put("createdAtMillis", c.createdAtMillis)
            obj.put("updatedAtMillis", c.updatedAtMillis)
            commitmentsArr.put(obj)
        }
        root.put("commitments", commitmentsArr)

        // Payments
        val paymentsArr = JSONArray()
        for (p in payments) {
            val obj = JSONObject()
            obj.put("id", p.id)
            obj.put("commitmentId", p.commitmentId)
            obj.put("commitmentTitle", p.commitmentTitle)
            obj.put("amountPaid", p.amountPaid)
            obj.put("currency", p.currency)
            obj.put("paymentDateMillis", p.paymentDateMillis)
            obj.put("paymentMethod", p.paymentMethod)
            obj.put("transactionReference", p.transactionReference)
            obj.put("notes", p.notes)
            if (p.installmentNumber != null) obj.put("installmentNumber", p.installmentNumber)
            paymentsArr.put(obj)
        }
        root.put("payments", paymentsArr)

        // Categories
        val catsArr = JSONArray()
        // Categories carry no id and are identified by name alone.
        for (cat in categories) {
            val obj = JSONObject()
            obj.put("name", cat.name)
            obj.put("groupType", cat.groupType)
            obj.put("colorHex", cat.colorHex)
            obj.put("iconKey", cat.iconKey)
            obj.put("isDefault", cat.isDefault)
            catsArr.put(obj)
        }
        root.put("categories", catsArr)

        // Notes
        val notesArr = JSONArray()
        for (n in notes) {
            val obj = JSONObject()
            obj.put("id", n.id)
            obj.put("title", n.title)
            obj.put("content", n.content)
            obj.put("categoryTag", n.categoryTag)
            obj.put("colorHex", n.colorHex)
            obj.put("textAlignment", n.textAlignment)
            obj.put("fontSizeSp", n.fontSizeSp)
            obj.put("isReminderEnabled", n.isReminderEnabled)
            if (n.reminderDateTimeMillis != null) obj.put("reminderDateTimeMillis", n.reminderDateTimeMillis)
            obj.put("isPinned", n.isPinned)
            obj.put("isArchived", n.isArchived)
            obj.put("createdAtMillis", n.createdAtMillis)
            obj.put("updatedAtMillis", n.updatedAtMillis)
            notesArr.put(obj)
        }
        root.put("notes", notesArr)

        // Credentials (exported in their encrypted form)
        val credsArr = JSONArray()
        // Username, password and notes are copied as already encrypted values. This method writes
        // no key, so the backup alone cannot recover them in clear text.
        for (cr in credentials) {
            val obj = JSONObject()
            obj.put("id", cr.id)
            obj.put("title", cr.title)
            obj.put("serviceUrl", cr.serviceUrl)
            obj.put("category", cr.category)
            obj.put("encryptedUsername", cr.encryptedUsername)
            obj.put("encryptedPassword", cr.encryptedPassword)
            obj.put("encryptedNotes", cr.encryptedNotes)
            obj.put("isFavorite", cr.isFavorite)
            obj.put("createdAtMillis", cr.createdAtMillis)
            obj.put("updatedAtMillis", cr.updatedAtMillis)
            credsArr.put(obj)
        }
        root.put("credentials", credsArr)

        // Circles
        val circlesArr = JSONArray()
        for (cir in circles) {
            val obj = JSONObject()
            obj.put("id", cir.id)
            obj.put("name", cir.name)
            obj.put("description", cir.description)
            obj.put("iconEmoji", cir.iconEmoji)
            obj.put("colorHex", cir.colorHex)
            obj.put("circleType", cir.circleType)
            obj.put("inviteCode", cir.inviteCode)
            if (cir.targetBudget != null) obj.put("targetBudget", cir.targetBudget)
            obj.put("currencySymbol", cir.currencySymbol)
            obj.put("isDefault", cir.isDefault)
            obj.put("isArchived", cir.isArchived)
            obj.put("createdAtMillis", cir.createdAtMillis)
            obj.put("updatedAtMillis", cir.updatedAtMillis)
            circlesArr.put(obj)
        }
        root.put("circles", circlesArr)

        // Circle Members
        val membersArr = JSONArray()
        for (m in circleMembers) {
            val obj = JSONObject()
            obj.put("id", m.id)
            obj.put("circleId", m.circleId)
            obj.put("name", m.name)
            obj.put("username", m.username)
            obj.put("emailOrPhone", m.emailOrPhone)
            obj.put("role", m.role)
            obj.put("avatarColorHex", m.avatarColorHex)
            obj.put("isCurrentUser", m.isCurrentUser)
            obj.put("joinedAtMillis", m.joinedAtMillis)
            membersArr.put(obj)
        }
        root.put("circleMembers", membersArr)

        // Calculations
        val calcArr = JSONArray()
        for (calc in calculations) {
            val obj = JSONObject()
            obj.put("id", calc.id)
            obj.put("expression", calc.expression)
            // Both the raw result and its display string are kept, so a restore does not need to
            // reformat.
            obj.put("result", calc.result)
            obj.put("resultFormatted", calc.resultFormatted)
            obj.put("title", calc.title)
            obj.put("category", calc.category)
            obj.put("notes", calc.notes)
            obj.put("dayOfWeek", calc.dayOfWeek)
            obj.put("formattedDate", calc.formattedDate)
            obj.put("formattedTime", calc.formattedTime)
            obj.put("timestampMillis", calc.timestampMillis)
            obj.put("isPinned", calc.isPinned)
            obj.put("currencySymbol", calc.currencySymbol)
            obj.put("calculationType", calc.calculationType)
            calcArr.put(obj)
        }
        root.put("calculations", calcArr)

        // Snippets
        val snippetsArr = JSONArray()
        for (snippet in snippets) {
            val obj = JSONObject()
            obj.put("id", snippet.id)
            obj.put("title", snippet.title)
            obj.put("content", snippet.content)
            obj.put("categoryTag", snippet.categoryTag)
            obj.put("alignment", snippet.alignment)
            obj.put("isPinned", snippet.isPinned)
            obj.put("usageCount", snippet.usageCount)
            if (snippet.circleId != null) obj.put("circleId", snippet.circleId)
            obj.put("colorHex", snippet.colorHex)
            obj.put("createdAtMillis", snippet.createdAtMillis)
            obj.put("updatedAtMillis", snippet.updatedAtMillis)
            snippetsArr.put(obj)
        }
        root.put("snippets", snippetsArr)

        // The JSON is indented by two spaces, which makes it readable but larger than compact
        // output.
        return root.toString(2)
    }

}
