/*
 * Turns one line of free-form quick-entry text into a ParsedCommandResult describing a commitment
 * or a note. parse runs fixed stages in order: slash command, flags, assignee, amount, tag,
 * priority, then date and time through extractDateTime, then title cleanup and type choice. Each
 * stage cuts the text it recognised out of a shared workingText, so whatever is left becomes the
 * title. Each recognised piece is also added to explanationPills, and the type pill is inserted at
 * the front once the type is known. Assignees are resolved against the member and circle lists the
 * caller passes in.
 */
package com.example.util

import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Stateless singleton; all lookup tables are read-only, so parse can be called from any thread.
 */
object NaturalCommandParser {

    /**
     * Final classification of a parsed entry; the label is shown in the leading "Type:" pill.
     */
    enum class ItemTargetType(val label: String) {
        COMMITMENT("Due Date / Bill"), NOTE("Note / Memo")
    }

    /**
     * Caller-chosen mode; COMMITMENT and NOTE force the result type, while AUTO lets slash
     * commands and keyword heuristics decide.
     */
    enum class CommandMode(val label: String) {
        AUTO("Auto \u26a1"), COMMITMENT(""), NOTE("Memo / Note \uD83D\uDCDD")
    }

    /**
     * Everything parse extracted. Null amount, due time or member id means that part was not
     * found, and originalInput holds the trimmed text.
     */
    data class ParsedCommandResult(
        val targetType: ItemTargetType,
        val title: String,
        val purposeOrContent: String,
        val dueDateTimeMillis: Long?,
        val hasSpecificTime: Boolean,
        val amount: Double?,
        val currency: String,
        val assigneeName: String?,
        val matchedMemberId: Long?,
        val matchedCircleId: Long?,
        val tag: String,
        val priority: String,
        val originalInput: String,
        val explanationPills: List<String> // items describing what was extracted
    )

    /**
     * Month names map to zero-based numbers so they can go straight into Calendar.MONTH, where
     * January is 0. With duplicate keys, mapOf keeps the last value given.
     */
    private val MONTH_MAP = mapOf(
        "" to 0, "january" to 0, "" to 1, "february" to 1, "" to 2, "march" to 2,
        "" to 3, "april" to 3, "may" to 4, "" to 5, "june" to 5,
        "" to 6, "july" to 6, "" to 7, "august" to 7, "" to 8, "september" to 8,
        "" to 9, "october" to 9, "" to 10, "november" to 10, "dec" to 11, "december" to 11
    )

    /**
     * Maps weekday words to java.util.Calendar constants (SUNDAY = 1 through SATURDAY = 7), so
     * extractDateTime can subtract them directly.
     */
    private val DAY_OF_WEEK_MAP = mapOf(
        "sunday" to Calendar.SUNDAY, "" to Calendar.SUNDAY,
        "monday" to Calendar.MONDAY, "" to Calendar.MONDAY,
        "tuesday" to Calendar.TUESDAY, "" to Calendar.TUESDAY,
        "wednesday" to Calendar.WEDNESDAY, "" to Calendar.WEDNESDAY,
        "thursday" to Calendar.THURSDAY, "" to Calendar.THURSDAY,
        "friday" to Calendar.FRIDAY, "" to Calendar.FRIDAY,
        "saturday" to Calendar.SATURDAY, "" to Calendar.SATURDAY
    )

    /**
     * Stages run in a fixed order because each one removes its match from workingText before the
     * next one searches it. The result depends on that order, for example an amount flag stops the
     * currency patterns from running.
     */
    fun parse(
        input: String,
        mode: CommandMode = CommandMode.AUTO,
        allMembers: List<CircleMemberEntity> = emptyList(),
        allCircles: List<CircleEntity> = emptyList()
    ): ParsedCommandResult {
        val trimmedInput = input.trim()
        // Whitespace-only input skips every stage. Only NOTE mode yields a note, and unlike the
        // normal path the raw untrimmed input is kept as originalInput.
        if (trimmedInput.isBlank()) {
            return ParsedCommandResult(
                targetType = if (mode == CommandMode.NOTE) ItemTargetType.NOTE else ItemTargetType.COMMITMENT,
                title = "",
                purposeOrContent = "",
                dueDateTimeMillis = null,
                hasSpecificTime = false,
                amount = null,
                currency = "$",
                assigneeName = null,
                matchedMemberId = null,
                matchedCircleId = null,
                tag = "General",
                priority = "MEDIUM",
                originalInput = input,
                explanationPills = emptyList()
            )
        }

        // Shrinks as stages remove what they recognise; after the date stage it is the raw
        // material for the title.
        var workingText = trimmedInput
        val explanationPills = mutableListOf<String>()
        // Set only by a leading slash command. They rank below an explicit COMMITMENT or NOTE mode
        // but above the AUTO keyword heuristics.
        var isManualCommitment = false
        var isManualNote = false

        // 1. Slash command checks: /due, /bill, /task, /commitment, /note, /memo
        val slashRegex = Regex("^/(due|bill|task|commitment|note|memo)\\b\\s*", RegexOption.IGNORE_CASE)
        // The pattern is anchored with ^ and needs a word boundary, so "/note buy milk" matches
        // but "/notes" or a command in mid-sentence does not.
        val slashMatch = slashRegex.find(workingText)
        if (slashMatch != null) {
            val command = slashMatch.groupValues[1].lowercase()
            if (command == "due" || command == "bill" || command == "task" || command == "commitment") {
                isManualCommitment = true
            } else if (command == "note" || command == "memo") {
                isManualNote = true
            }
            // Drops the command and the whitespace the pattern swallowed; "/bill Pay rent" leaves
            // "Pay rent" and records "Command: /bill".
            workingText = workingText.substring(slashMatch.range.last + 1).trim()
            explanationPills.add("Command: /$command")
        }

        // 2. Structured flags checks: --amt, --tag, --priority
        var amountOverride: Double? = null
        // Flag values win over inline cues for amount and priority. For the tag, a later hashtag
        // or project mention still replaces the flag value.
        var tagOverride: String? = null
        var priorityOverride: String? = null

        // Takes an integer or up to two decimals, so "--amt 12.50" gives 12.5. String.replace
        // removes every occurrence of the matched flag text.
        val amtRegex = Regex("--(?:amount|amt)\\s+([0-9]+(?:\\.[0-9]{1,2})?)", RegexOption.IGNORE_CASE)
        amtRegex.find(workingText)?.let {
            amountOverride = it.groupValues[1].toDoubleOrNull()
            workingText = workingText.replace(it.value, "").trim()
        }

        // Tag values may hold letters, digits, underscore and hyphen, for example "--tag
        // home-reno".
        val tagFlagRegex = Regex("--(?:tag|project|cat|category)\\s+([A-Za-z0-9_\\-]+)", RegexOption.IGNORE_CASE)
        tagFlagRegex.find(workingText)?.let {
            tagOverride = it.groupValues[1].trim()
            workingText = workingText.replace(it.value, "").trim()
        }

        // Both spellings count: "high" or "urgent" become HIGH, and "medium" or "med" become
        // MEDIUM.
        val prioFlagRegex = Regex("--(?:priority|prio)\\s+(high|urgent|medium|med|low)", RegexOption.IGNORE_CASE)
        prioFlagRegex.find(workingText)?.let {
            val v = it.groupValues[1].lowercase()
            priorityOverride = when (v) {
                "high", "urgent" -> "HIGH"
                "medium", "med" -> "MEDIUM"
                "low" -> ""
                else -> "MEDIUM"
            }
            workingText = workingText.replace(it.value, "").trim()
        }

        // 3. Assignee / Recipient mapping
        var matchedAssigneeName: String? = null
        // The member and circle ids stay null when the claimed name matches no member. The
        // assignee name can still be set from the raw text.
        var matchedMemId: Long? = null
        var matchedCirId: Long? = null

        val assigneeRegex = Regex("")
        assigneeRegex.find(workingText)?.let { match ->
            val claimedName = match.groupValues[1]
            // Starts as the raw captured name and is replaced by the member's stored name only
            // when a member is found.
            matchedAssigneeName = claimedName
            
            // Resolve name to friend circle members
            val matchedMember = allMembers.firstOrNull { m ->
                m.name.equals(claimedName, ignoreCase = true) ||
                m.username.equals(claimedName, ignoreCase = true) ||
                m.name.contains(claimedName, ignoreCase = true)
            }

            // Members are tried in list order: exact name, then exact username, then name
            // containing the text, all ignoring case. The first member passing any test wins, so
            // "ann" can pick up "Joanna" if she comes first.
            if (matchedMember != null) {
                matchedAssigneeName = matchedMember.name
                matchedMemId = matchedMember.id
                matchedCirId = matchedMember.circleId
                
                // Get matching circle name
                val circleName = allCircles.firstOrNull { c -> c.id == matchedMember.circleId }?.name
                // The circle name is added in brackets only when the member's circleId is in
                // allCircles.
                explanationPills.add("\uD83D\uDC64 Assigned: @${matchedMember.name}${if (circleName != null) " ($circleName)" else ""}")
            } else {
                explanationPills.add("\uD83D\uDC64 Assigned: @$claimedName")
            }
            // Replacing with a space instead of removing keeps the words on either side from
            // running together.
            workingText = workingText.replace(match.value, " ").trim() // replace with space to split tokens cleanly
        }

        // 4. Amount parsing: amount override flag or prefix/suffix currency
        var extractedAmount: Double? = amountOverride
        // Defaults to "$" even when no amount is found, so the result always has a currency.
        var extractedCurrency = "$"

        // The inline currency patterns are searched only when no amount flag was given.
        if (extractedAmount == null) {
            val currencyPrefixRegex = Regex("")
            // Group 1 holds the symbol and group 2 the number, which becomes the amount.
            currencyPrefixRegex.find(workingText)?.let { match ->
                extractedCurrency = match.groupValues[1]
                extractedAmount = match.groupValues[2].toDoubleOrNull()
                workingText = workingText.replace(match.value, " ").trim()
            } ?: run {
                // Tried only when the prefix form finds nothing. Here group 1 is the number and
                // group 2 a code or symbol.
                val currencySuffixRegex = Regex("", RegexOption.IGNORE_CASE)
                currencySuffixRegex.find(workingText)?.let { match ->
                    extractedAmount = match.groupValues[1].toDoubleOrNull()
                    val symbol = match.groupValues[2].uppercase()
                    // The code is uppercased before mapping, so "usd" and "USD" both give "$", and
                    // an unknown symbol falls back to "$".
                    extractedCurrency = when (symbol) {
                        "USD", "\$" -> "$"
                        "EUR", "\u20ac" -> ""
                        "GBP", "\u00a3" -> ""
                        "INR", "\u20b9" -> ""
                        else -> "$"
                    }
                    workingText = workingText.replace(match.value, " ").trim()
                }
            }
        }
        
        if (extractedAmount != null) {
            // Shows Double's default text, so 12.50 appears as "$12.5".
            explanationPills.add("$extractedCurrency$extractedAmount")
        }

        // 5. Tag / Project extraction or tag flag override
        var extractedTag = tagOverride ?: "General"
        // A hashtag replaces both the default "General" and any tag flag. The project patterns are
        // tried only when no hashtag is found.
        val hashtagRegex = Regex("")
        hashtagRegex.find(workingText)?.let { match ->
            extractedTag = match.groupValues[1]
            workingText = workingText.replace(match.value, " ").trim()
            explanationPills.add("$extractedTag")
        } ?: run {
            // Also look for standard project mentions (e.g., Phase 2, Project Alpha)
            val projectRegex = Regex("\\b(Phase\\s*\\d+|Sprint\\s*\\d+|Project\\s*[A-Za-z0-9]+)\\b", RegexOption.IGNORE_CASE)
            // Keeps the input's casing, so "fix login sprint 3" tags the entry "sprint 3".
            projectRegex.find(workingText)?.let { match ->
                extractedTag = match.groupValues[1]
                workingText = workingText.replace(match.value, " ").trim()
                explanationPills.add("$extractedTag")
            }
        }

        // 6. Priority extraction
        var extractedPriority = priorityOverride ?: "MEDIUM"
        // Starts from the flag value or MEDIUM. "high", "urgent" and "prio1" make it HIGH, "low"
        // and "prio3" set the low level, and any other captured word keeps the current value.
        val prioRegex = Regex("")
        prioRegex.find(workingText)?.let { match ->
            val p = match.groupValues[1].lowercase()
            extractedPriority = when (p) {
                "high", "urgent", "prio1" -> "HIGH"
                "low", "prio3" -> ""
                else -> extractedPriority
            }
            workingText = workingText.replace(match.value, " ").trim()
            explanationPills.add("Priority: $extractedPriority")
        }

        // 7. Date/Time extraction
        val dateTimeData = extractDateTime(workingText)
        val extractedTimeMillis = dateTimeData.timeMillis
        val hasSpecificTime = dateTimeData.hasSpecificTime

        // Snippets come from the same workingText, in their original casing, so the case-sensitive
        // replace finds and removes them.
        if (dateTimeData.matchedSnippets.isNotEmpty()) {
            // Cut the temporal snippet matches out of working text to clean the title
            dateTimeData.matchedSnippets.forEach { snippet ->
                workingText = workingText.replace(snippet, " ")
            }
            workingText = workingText.trim()
            
            val formatPattern = if (hasSpecificTime) "" else ""
            // Formats in the device's default locale and time zone, the same ones
            // Calendar.getInstance used to build the timestamp.
            val sdf = SimpleDateFormat(formatPattern, Locale.getDefault())
            if (extractedTimeMillis != null) {
                explanationPills.add("${sdf.format(Date(extractedTimeMillis))}")
            }
        }

        // 8. Title cleanup
        var cleanTitle = workingText.replace(Regex(""), " ").trim()
        
        cleanTitle = cleanTitle.replace(Regex("", RegexOption.IGNORE_CASE), "").trim()
        
        cleanTitle = cleanTitle.trim(*charArrayOf()).trim()
        
        // Ensure title is non-empty and reasonable
        if (cleanTitle.isBlank()) {
            // A fallback keeps the title from being empty, so "--amt 12.5" on its own becomes
            // "Payment $12.5".
            cleanTitle = if (extractedAmount != null) "Payment $extractedCurrency$extractedAmount" else "Quick Entry"
        }

        // Capitalize first letter
        cleanTitle = cleanTitle.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }

        // 9. Determine ItemTargetType: COMMITMENT or NOTE
        var targetType = when {
            // An explicit mode wins over a slash command, and a slash command wins over the AUTO
            // keyword checks.
            mode == CommandMode.COMMITMENT -> ItemTargetType.COMMITMENT
            mode == CommandMode.NOTE -> ItemTargetType.NOTE
            isManualCommitment -> ItemTargetType.COMMITMENT
            isManualNote -> ItemTargetType.NOTE
            else -> {
                // AUTO mode heuristics
                val lowered = trimmedInput.lowercase()
                // These checks look for substrings of the whole trimmed input, including text
                // earlier stages removed, so a keyword inside a longer word also counts. An action
                // keyword beats a memo keyword.
                val hasActionVerb = lowered.contains("review") || lowered.contains("pay") || lowered.contains("bill") || lowered.contains("") || lowered.contains("meeting") || lowered.contains("submit") || lowered.contains("deadline") || lowered.contains("call") || lowered.contains("appointment") || lowered.contains("task") || lowered.contains("renew") || lowered.contains("send") || lowered.contains("file")
                val isMemoKeyword = lowered.contains("note") || lowered.contains("memo") || lowered.contains("idea") || lowered.contains("draft") || lowered.contains("summary") || lowered.contains("checklist") || lowered.contains("thoughts") || lowered.contains("shopping list")
                
                if (hasActionVerb) {
                    ItemTargetType.COMMITMENT
                } else if (isMemoKeyword) {
                    ItemTargetType.NOTE
                } else if (extractedAmount != null || extractedTimeMillis != null) {
                    // If it has a due date/time or specific amount, or an assignee, lean COMMITMENT
                    if (matchedAssigneeName != null) {
                        ItemTargetType.COMMITMENT
                    } else if (extractedTimeMillis != null) {
                        ItemTargetType.COMMITMENT
                    } else {
                        ItemTargetType.COMMITMENT // has amount
                    }
                } else {
                    // Default lean note
                    ItemTargetType.NOTE
                }
            }
        }

        // Highlight determined Type pill
        explanationPills.add(0, "Type: ${targetType.label}")

        // For memos/notes, the `purposeOrContent` is the full original natural language. For commitments, it's "Created via Quick Command: ..."
        val contentOrPurpose = if (targetType == ItemTargetType.NOTE) {
            trimmedInput
        } else {
            "Created via Quick Command: \"$trimmedInput\""
        }

        return ParsedCommandResult(
            targetType = targetType,
            title = cleanTitle,
            purposeOrContent = contentOrPurpose,
            dueDateTimeMillis = extractedTimeMillis,
            hasSpecificTime = hasSpecificTime,
            amount = extractedAmount,
            currency = extractedCurrency,
            assigneeName = matchedAssigneeName,
            matchedMemberId = matchedMemId,
            matchedCircleId = matchedCirId,
            tag = extractedTag,
            priority = extractedPriority,
            originalInput = trimmedInput,
            explanationPills = explanationPills
        )
    }

    /**
     * matchedSnippets are the exact substrings used for the date and time, returned so parse can
     * cut them out of the title.
     */
    private data class ExtractedDateTime(
        val timeMillis: Long?,
        val hasSpecificTime: Boolean,
        val matchedSnippets: List<String>
    )

    /**
     * Works out an hour and minute first and only stores them, then moves the calendar, which
     * starts at the current moment, to the target date, and sets the time last. Within the time
     * group and the date group only the first form that matches is used, in the order written.
     */
    private fun extractDateTime(text: String): ExtractedDateTime {
        val calendar = Calendar.getInstance() // start from current date
        var hasSpecificDate = false
        var hasSpecificTime = false
        val matched = mutableListOf<String>()

        val lowered = text.lowercase()

        // A. Time extraction
        var targetHour = -1
        /**
         * targetHour starts at -1 and is read only when hasSpecificTime is true, and every branch
         * that sets that flag also sets the hour.
         */
        var targetMinute = 0

        // 1. Time with day-half marker
        val hour12Regex = Regex("", RegexOption.IGNORE_CASE)
        hour12Regex.find(text)?.let { m ->
            var hr = m.groupValues[1].toInt()
            // The minutes group is optional, so a blank capture means 0 minutes.
            val min = m.groupValues[2].takeIf { it.isNotBlank() }?.toInt() ?: 0
            val amPm = m.groupValues[3].lowercase()
            if (amPm == "" && hr < 12) hr += 12 else if (amPm == "" && hr == 12) hr = 0
            targetHour = hr
            targetMinute = min
            hasSpecificTime = true
            matched.add(m.value)
        } ?: run {
            // 24-hour time
            val hour24Regex = Regex("", RegexOption.IGNORE_CASE)
            hour24Regex.find(text)?.let { m ->
                targetHour = m.groupValues[1].toInt()
                targetMinute = m.groupValues[2].toInt()
                hasSpecificTime = true
                matched.add(m.value)
            } ?: run {
                // Keywords: morning, afternoon, evening, night, noon, midday
                val keywordTimeRegex = Regex("\\b(?:in\\s+the\\s+|at\\s+)?(morning|noon|midday|afternoon|evening|night|tonight)\\b", RegexOption.IGNORE_CASE)
                // Keywords give fixed hours: morning 9:00, noon 12:00, afternoon 14:00, evening
                // 18:00, night or tonight 20:00. "tonight" also triggers the today branch of the
                // date stage.
                keywordTimeRegex.find(text)?.let { m ->
                    val key = m.groupValues[1].lowercase()
                    when (key) {
                        "morning" -> { targetHour = 9; targetMinute = 0 }
                        "noon", "midday" -> { targetHour = 12; targetMinute = 0 }
                        "afternoon" -> { targetHour = 14; targetMinute = 0 }
                        "evening" -> { targetHour = 18; targetMinute = 0 }
                        "tonight", "night" -> { targetHour = 20; targetMinute = 0 }
                    }
                    hasSpecificTime = true
                    matched.add(m.value)
                }
            }
        }

        // B. date extraction
        // 1. "day after tomorrow"
        if (lowered.contains("day after tomorrow")) {
            calendar.add(Calendar.DAY_OF_YEAR, 2)
            hasSpecificDate = true
            matched.add(findSubphrase(text, "day after tomorrow"))
        }
        // 2. "tomorrow"
        else if (lowered.contains("tomorrow") || lowered.contains("")) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            hasSpecificDate = true
            matched.add(findSubphrase(text, if (lowered.contains("tomorrow")) "tomorrow" else ""))
        }
        // 3. "today" / "tonight"
        else if (lowered.contains("today") || lowered.contains("tonight")) {
            // Leaves the calendar on today's date and only records that a date word was present.
            hasSpecificDate = true
            matched.add(findSubphrase(text, if (lowered.contains("today")) "today" else "tonight"))
        }
        // 4. "in 3 days" / "in 2 weeks"
        else {
            val inNDaysRegex = Regex("\\bin\\s+(\\d+)\\s+(days?|weeks?|months?)\\b", RegexOption.IGNORE_CASE)
            // "in 2 weeks" adds 2 to WEEK_OF_YEAR. Calendar.add carries across month and year
            // boundaries.
            inNDaysRegex.find(text)?.let { m ->
                val amount = m.groupValues[1].toInt()
                val timeUnit = m.groupValues[2].lowercase()
                when (timeUnit.trimEnd(*charArrayOf())) {
                    "day" -> calendar.add(Calendar.DAY_OF_YEAR, amount)
                    "week" -> calendar.add(Calendar.WEEK_OF_YEAR, amount)
                    "month" -> calendar.add(Calendar.MONTH, amount)
                }
                hasSpecificDate = true
                matched.add(m.value)
            } ?: run {
                // "next monday", "this thursday", "on friday"
                val onDayRegex = Regex("\\b(?:on\\s+|next\\s+|this\\s+)?(monday|tuesday|wednesday|thursday|friday|saturday|sunday)\\b", RegexOption.IGNORE_CASE)
                onDayRegex.find(text)?.let { m ->
                    val dayStr = m.groupValues[1].lowercase()
                    val targetDayOfWeek = DAY_OF_WEEK_MAP[dayStr]
                    if (targetDayOfWeek != null) {
                        val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                        // Counts forward from today. On a Wednesday (4), "friday" (6) gives 2
                        // days, "monday" (2) gives -2 + 7 = 5, and "wednesday" gives 0 + 7,
                        // meaning a week later. "next friday" adds another week, giving 9.
                        var daysToAdd = targetDayOfWeek - currentDayOfWeek
                        if (daysToAdd <= 0 || m.value.lowercase().startsWith("next")) {
                            daysToAdd += 7
                        }
                        calendar.add(Calendar.DAY_OF_YEAR, daysToAdd)
                        hasSpecificDate = true
                        matched.add(m.value)
                    }
                } ?: run {
                    // Absolute month/day date
                    val dateMatchRegex = Regex("", RegexOption.IGNORE_CASE)
                    dateMatchRegex.find(text)?.let { m ->
                        val dateNums = if (m.groupValues[1].isNotBlank()) {
                            Pair(m.groupValues[1], m.groupValues[2].lowercase())
                        } else {
                            Pair(m.groupValues[4], m.groupValues[3].lowercase())
                        }
                        val monthKey = dateNums.second
                        val dayNum = dateNums.first
                        val monthNum = MONTH_MAP[monthKey]
                        val dayInt = dayNum.toIntOrNull()
                        if (monthNum != null && dayInt != null) {
                            calendar.set(Calendar.MONTH, monthNum)
                            calendar.set(Calendar.DAY_OF_MONTH, dayInt)
                            // If the target date is in the past, push to next year
                            if (calendar.timeInMillis < System.currentTimeMillis() - 24 * 60 * 60 * 1000L) {
                                calendar.add(Calendar.YEAR, 1)
                            }
                            hasSpecificDate = true
                            matched.add(m.value)
                        }
                    }
                }
            }
        }

        // If no date and no time found, return null-time result
        if (!hasSpecificDate && !hasSpecificTime) {
            // Without any date or time cue no due time is returned, and nothing is cut from the
            // title.
            return ExtractedDateTime(null, false, emptyList())
        }

        // Set calendar's time parts
        if (hasSpecificTime) {
            calendar.set(Calendar.HOUR_OF_DAY, targetHour)
            calendar.set(Calendar.MINUTE, targetMinute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // A time with no date words means its next occurrence, so one already passed is tomorrow
            if (!hasSpecificDate && calendar.timeInMillis <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
        } else {
            // Default time if date specified but no time
            calendar.set(Calendar.HOUR_OF_DAY, 9)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }

        return ExtractedDateTime(calendar.timeInMillis, hasSpecificTime, matched)
    }

    // Finds the phrase case-insensitively in the source and returns it with the source's casing
    private fun findSubphrase(source: String, phrase: String): String {
        val idx = source.indexOf(phrase, ignoreCase = true)
        return if (idx != -1) source.substring(idx, idx + phrase.length) else phrase
    }
}
