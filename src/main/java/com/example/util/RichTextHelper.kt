/*
 * Turns a small markup language into a styled Compose AnnotatedString, and edits TextFieldValue
 * contents to insert that markup. parseRichText splits the text into lines, gives each line a
 * header, bullet or plain treatment, and passes the line text to appendStyledInLine. That method
 * scans characters, recurses into each matched span and brackets it with pushStyle and pop, so
 * nested markers stack their styles. The editing helpers return a new TextFieldValue whose
 * selection is collapsed to a single cursor. toSentenceCase and the color lists stand apart from
 * the parser.
 */
package com.example.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import java.util.Locale

object RichTextHelper {
    /**
     * Each hex string holds the same RGB digits as its Color, which adds full alpha; the first
     * entry's yellow is also the fallback highlight in appendStyledInLine.
     */
    val HIGHLIGHT_COLORS = listOf(
        HighlightColor("#FFF59D", "Yellow Highlighter", Color(0xFFFFF59D)),
        HighlightColor("#C8E6C9", "Green Highlighter", Color(0xFFC8E6C9)),
        HighlightColor("#F8BBD0", "Pink Highlighter", Color(0xFFF8BBD0)),
        HighlightColor("#FFE0B2", "Orange Highlighter", Color(0xFFFFE0B2)),
        HighlightColor("#B2EBF2", "Cyan Highlighter", Color(0xFFB2EBF2)),
        HighlightColor("#E1BEE7", "Purple Highlighter", Color(0xFFE1BEE7))
    )

    data class HighlightColor(val hex: String, val name: String, val color: Color)

    val NOTE_COLOR_PALETTES = listOf(
        "#E3F3EB" to "Mint Fresh",
        "#FFF2DE" to "Buttercup",
        "#F1E9F8" to "Soft Lilac",
        "#FFEADC" to "Warm Peach",
        "#E0F3F7" to "Sky Breeze",
        "#FCE4EC" to "Blush Rose",
        "#E8F5E9" to "Spring Sage",
        "#FFF9C4" to "Lemon Drop",
        "#EDE7F6" to "Lavender Mist",
        "#E1F5FE" to "Cloud Blue",
        "#FBE9E7" to "Sunset Coral",
        "#F5F5F5" to "Pure Pearl",
        "#EFEBE9" to "Sandstone",
        "#D7CCC8" to "Mocha Latte"
    )

    /**
     * The match ignores case through Locale.ROOT, so "center" gives Center; RIGHT and END both
     * give End, and anything else, including "LEFT" or an empty string, gives Start.
     */
    fun parseTextAlign(alignStr: String): TextAlign {
        return when (alignStr.uppercase(Locale.ROOT)) {
            "CENTER" -> TextAlign.Center
            "RIGHT" -> TextAlign.End
            "JUSTIFY" -> TextAlign.Justify
            "END" -> TextAlign.End
            else -> TextAlign.Start
        }
    }

    fun parseRichText(
        content: String,
        baseTextColor: Color = Color.Unspecified,
        baseFontSize: androidx.compose.ui.unit.TextUnit = 14.sp
    ): AnnotatedString {
        // Whitespace-only content also returns an empty string here, so its spaces and newlines
        // are dropped.
        if (content.isBlank()) return AnnotatedString("")

        val builder = AnnotatedString.Builder()
        // Process the content line by line
        // Only "\n" separates lines, so a "\r" stays in the line text.
        val lines = content.split("\n")

        for ((index, lineText) in lines.withIndex()) {
            // Check for headers (e.g. # H1, ## H2, ### H3)
            val trimmedStart = lineText.trimStart()
            
            // apply header styling and parse inline features
            when {
                // Header levels add 6, 3 and 1 to the base size's value; with the default 14.sp
                // that gives 20, 17 and 15 sp. The "#" markers are not appended, so they never
                // show in the output.
                trimmedStart.startsWith("# ") -> {
                    val cleanText = trimmedStart.removePrefix("# ").trimStart()
                    builder.pushStyle(
                        SpanStyle(
                            fontWeight = FontWeight.Bold,
                            fontSize = (baseFontSize.value + 6f).sp
                        )
                    )
                    // Inline markup inside a header is parsed within the header style, so its bold
                    // or highlight merges with the header's size.
                    appendStyledInLine(builder, cleanText, baseTextColor)
                    builder.pop()
                }
                trimmedStart.startsWith("## ") -> {
                    val cleanText = trimmedStart.removePrefix("## ").trimStart()
                    builder.pushStyle(
                        SpanStyle(
                            fontWeight = FontWeight.SemiBold,
                            fontSize = (baseFontSize.value + 3f).sp
                        )
                    )
                    appendStyledInLine(builder, cleanText, baseTextColor)
                    builder.pop()
                }
                trimmedStart.startsWith("### ") -> {
                    val cleanText = trimmedStart.removePrefix("### ").trimStart()
                    builder.pushStyle(
                        SpanStyle(
                            fontWeight = FontWeight.SemiBold,
                            fontSize = (baseFontSize.value + 1f).sp
                        )
                    )
                    appendStyledInLine(builder, cleanText, baseTextColor)
                    builder.pop()
                }
                // Bullet lists
                trimmedStart.startsWith("• ") || trimmedStart.startsWith("- ") || trimmedStart.startsWith("* ") -> {
                    // All three branches cut two characters because each marker is one symbol plus
                    // a space. The output always uses "• ", so "- item" renders as "• item". Only
                    // the dot is bold.
                    val cleanText = if (trimmedStart.startsWith("• ")) {
                        trimmedStart.substring(2)
                    } else if (trimmedStart.startsWith("- ")) {
                        trimmedStart.substring(2)
                    } else {
                        trimmedStart.substring(2)
                    }.trimStart()
                    
                    // Render bullet dot point
                    builder.pushStyle(
                        SpanStyle(
                            fontWeight = FontWeight.Bold
                        )
                    )
                    builder.append("• ")
                    builder.pop()
                    
                    appendStyledInLine(builder, cleanText, baseTextColor)
                }
                else -> {
                    // Standard regular text line with inline styles (bold, italic, underline, mark)
                    appendStyledInLine(builder, lineText, baseTextColor)
                }
            }

            // Add newline for all segments (except last)
            if (index < lines.size - 1) {
                // The newline is re-added between lines so the line count is kept; content ending
                // in "\n" yields a final empty line.
                builder.append("\n")
            }
        }

        return builder.toAnnotatedString()
    }

    /**
     * At each cursor position the patterns are tried in a fixed order, and the first that finds
     * its closing marker wins. Each closing search takes the first occurrence, so the same marker
     * can't nest: in "**a **b** c**" the bold ends after "a ". A marker with no closer falls
     * through to the literal case at the end.
     */
    private fun appendStyledInLine(builder: AnnotatedString.Builder, line: String, defaultColor: Color) {
        var cursor = 0
        val len = line.length

        while (cursor < len) {
            var matched = false

            // 1. mark tag e.g. <mark color="#FFF59D">text</mark>
            if (line.startsWith("<mark", cursor, ignoreCase = true)) {
                // If "<mark" has no later ">" or "</mark>", or the closer comes before the ">",
                // nothing matches and "<" is appended as plain text.
                val tagEnd = line.indexOf(">", cursor)
                val closingTagIndex = line.indexOf("</mark>", cursor, ignoreCase = true)
                if (tagEnd != -1 && closingTagIndex != -1 && closingTagIndex > tagEnd) {
                    val attrs = line.substring(cursor, tagEnd + 1)
                    // The attribute counts only as a quoted six-digit hex value; any other form,
                    // or a missing attribute, falls back to yellow.
                    val colorHex = extractColorFromMarkTag(attrs) ?: "#FFF59D"
                    val markedText = line.substring(tagEnd + 1, closingTagIndex)
                    
                    // parseColor throws on strings it can't parse, and runCatching turns that into
                    // the same yellow.
                    val parsedBg = runCatching {
                        Color(android.graphics.Color.parseColor(colorHex))
                    }.getOrDefault(Color(0xFFFFF59D))

                    builder.pushStyle(
                        SpanStyle(
                            background = parsedBg,
                            fontWeight = FontWeight.Medium
                        )
                    )
                    appendStyledInLine(builder, markedText, defaultColor)
                    builder.pop()
                    cursor = closingTagIndex + 7 // skip over </mark>
                    matched = true
                }
            }

            // 2. ==color:text== custom defined marker e.g. ==#FFF59D:highlighted text==
            if (!matched && line.startsWith("==", cursor)) {
                // "==#C8E6C9:done==" gives color "#C8E6C9" and text "done". "==note==" has no "#"
                // prefix, so it keeps all its text and uses yellow. "====" encloses nothing and
                // appends nothing.
                val closingEqIndex = line.indexOf("==", cursor + 2)
                if (closingEqIndex != -1) {
                    val contentInside = line.substring(cursor + 2, closingEqIndex)
                    val highlightPayload = if (contentInside.startsWith("#") && contentInside.contains(":")) {
                        // With limit 2 only the first colon splits, so colons later in the
                        // highlighted text survive.
                        val parts = contentInside.split(":", limit = 2)
                        parts[0] to parts[1]
                    } else {
                        "#FFF59D" to contentInside
                    }

                    val parsedBg = runCatching {
                        Color(android.graphics.Color.parseColor(highlightPayload.first))
                    }.getOrDefault(Color(0xFFFFF59D))

                    builder.pushStyle(
                        SpanStyle(
                            background = parsedBg,
                            fontWeight = FontWeight.Medium
                        )
                    )
                    appendStyledInLine(builder, highlightPayload.second, defaultColor)
                    builder.pop()
                    cursor = closingEqIndex + 2
                    matched = true
                }
            }

            // 3. <u> underline </u>
            if (!matched && line.startsWith("<u>", cursor, ignoreCase = true)) {
                val endU = line.indexOf("</u>", cursor, ignoreCase = true)
                if (endU != -1) {
                    // The 3 and 4 used here and below are the lengths of "<u>" and "</u>".
                    val inside = line.substring(cursor + 3, endU)
                    builder.pushStyle(SpanStyle(textDecoration = TextDecoration.Underline))
                    appendStyledInLine(builder, inside, defaultColor)
                    builder.pop()
                    cursor = endU + 4
                    matched = true
                }
            }

            // 4. __ underline __
            if (!matched && line.startsWith("__", cursor)) {
                val secondUnderscore = line.indexOf("__", cursor + 2)
                if (secondUnderscore != -1) {
                    val inside = line.substring(cursor + 2, secondUnderscore)
                    builder.pushStyle(SpanStyle(textDecoration = TextDecoration.Underline))
                    appendStyledInLine(builder, inside, defaultColor)
                    builder.pop()
                    cursor = secondUnderscore + 2
                    matched = true
                }
            }

            // 5. ** bold **
            if (!matched && line.startsWith("**", cursor)) {
                // "**" is tried before the single "*" case. An unclosed "**x" fails here and again
                // in the italic test, so its asterisks are appended one by one as text.
                val endBold = line.indexOf("**", cursor + 2)
                if (endBold != -1) {
                    val inside = line.substring(cursor + 2, endBold)
                    builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                    appendStyledInLine(builder, inside, defaultColor)
                    builder.pop()
                    cursor = endBold + 2
                    matched = true
                }
            }

            // 6. * italic *
            if (!matched && (line[cursor] == '*' && (cursor + 1 >= len || line[cursor + 1] != '*'))) {
                val endItalic = line.indexOf('*', cursor + 1)
                if (endItalic != -1 && (endItalic + 1 >= len || line[endItalic + 1] != '*')) {
                    val inside = line.substring(cursor + 1, endItalic)
                    builder.pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                    appendStyledInLine(builder, inside, defaultColor)
                    builder.pop()
                    cursor = endItalic + 1
                    matched = true
                }
            }

            // Appending one character and moving on guarantees progress, so the loop ends.
            // Recursive calls always get a strictly shorter string.
            if (!matched) {
                builder.append(line[cursor])
                cursor++
            }
        }
    }

    private fun extractColorFromMarkTag(tag: String): String? {
        // The pattern matches only a lowercase "color" key and a "#RRGGBB" value in single or
        // double quotes. Group 1 is the hex including "#".
        val regex = Regex("""color\s*=\s*["'](#[A-Fa-f0-9]{6})["']""")
        return regex.find(tag)?.groupValues?.get(1)
    }

    /**
     * Every letter is lowercased except the first letter at the start and the first letter after
     * ".", "!", "?" or a newline. Non-letters don't clear the flag, so "x. 3 apples" becomes "X. 3
     * Apples". Acronyms and names are lowercased too.
     */
    fun toSentenceCase(input: String): String {
        if (input.isBlank()) return input
        val sb = StringBuilder()
        var capitalizeNext = true
        for (i in input.indices) {
            val c = input[i]
            if (capitalizeNext && c.isLetter()) {
                sb.append(c.uppercaseChar())
                capitalizeNext = false
            } else {
                sb.append(if (c.isLetter() && !capitalizeNext) c.lowercaseChar() else c)
            }
            if (c == '.' || c == '!' || c == '?' || c == '\n') {
                capitalizeNext = true
            }
        }
        return sb.toString()
    }

    /**
     * Using sel.min and sel.max also handles a backwards selection. With "ab", the cursor at 1 and
     * "**" on both sides, the result is "a**text**b" with the cursor at 1+2+4=7, between "text"
     * and the closing marker. A non-empty selection puts the cursor after the suffix.
     */
    fun applyWrapFormatting(
        current: TextFieldValue,
        prefix: String,
        suffix: String,
        placeholder: String = "text"
    ): TextFieldValue {
        val text = current.text
        val sel = current.selection
        val textBefore = text.substring(0, sel.min)
        val selectedText = if (sel.collapsed) placeholder else text.substring(sel.min, sel.max)
        val textAfter = text.substring(sel.max)

        val newText = textBefore + prefix + selectedText + suffix + textAfter

        val newStartCursor = if (sel.collapsed) {
            textBefore.length + prefix.length + selectedText.length
        } else {
            textBefore.length + prefix.length + selectedText.length + suffix.length
        }
        return TextFieldValue(
            text = newText,
            selection = androidx.compose.ui.text.TextRange(newStartCursor)
        )
    }

    fun applyLinePrefix(current: TextFieldValue, linePrefix: String): TextFieldValue {
        val text = current.text
        val sel = current.selection
        // Searching back from sel.min - 1 finds the newline that ends the previous line. At
        // sel.min 0 the search returns -1, which maps to 0.
        var lineStart = text.lastIndexOf('\n', sel.min - 1)
        if (lineStart == -1) lineStart = 0 else lineStart += 1

        val textBefore = text.substring(0, lineStart)
        // lineContent runs to the end of the whole text, but only its start is tested and changed,
        // so only the line holding sel.min is affected.
        val lineContent = text.substring(lineStart)

        // toggle the prefix on the current line
        val newText = if (lineContent.startsWith(linePrefix)) {
            textBefore + lineContent.removePrefix(linePrefix)
        } else {
            textBefore + linePrefix + lineContent
        }

        // For "a\n- b" with the cursor at 4 and prefix "- ", lineStart is 2 and the prefix is
        // present, so it is removed. The text becomes "a\nb", and the cursor moves to 4-2=2,
        // inside the clamp range of 2 to 3.
        val cursorOffsetDiff = if (lineContent.startsWith(linePrefix)) {
            -linePrefix.length
        } else {
            linePrefix.length
        }

        // The shift can push the cursor before the line start or past the end, so it is clamped
        // to the current line's start and the new text's end.
        val newCursor = (sel.min + cursorOffsetDiff).coerceIn(lineStart, newText.length)
        return TextFieldValue(
            text = newText,
            selection = androidx.compose.ui.text.TextRange(newCursor)
        )
    }
}
