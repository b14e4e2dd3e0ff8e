/*
 * Turns keypad presses into an expression string, evaluates it with evaluateExpression and shows
 * each result through formatResult, while the view model keeps every successful result as a
 * calculation. Screen state lives in remembered values, and press is the only writer of
 * expression, lastResult and isError. lastResult is non-null only between a successful = and the
 * next key. During that window Save amount is enabled, and the next digit starts a fresh
 * expression. The save dialog reads categories and the Commitment/Payment choice from the view
 * model, then hands the amount, title and category to onSaveAmount.
 */
package com.example.calculator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.MainViewModel

/**
 * Keys in display order, one list per row. Each key gets an equal share of its row's width, so the
 * two keys of the last row come out wider. Each label is also the text press appends, so × and ÷
 * here must match the characters evaluateExpression splits on.
 */
private val keypadRows = listOf(
    listOf("C", "%", "÷", "×"),
    listOf("7", "8", "9", "-"),
    listOf("4", "5", "6", "+"),
    listOf("1", "2", "3", "."),
    listOf("0", "=")
)

/**
 * Evaluates digits with + - × ÷, × and ÷ before + and -. A trailing % divides its number by 100;
 * a leading - makes the first number negative. Null for a malformed expression or a division by 0.
 */
internal fun evaluateExpression(expression: String): Double? {
    // Numbers and operators are parsed in alternation, so a well-formed expression has one more
    // number than operators. numbers.size == operators.size means a number is expected next.
    val numbers = mutableListOf<Double>()
    val operators = mutableListOf<Char>()
    var i = 0
    while (i < expression.length) {
        val start = i
        if (expression[i] == '-' && numbers.size == operators.size) i++
        while (i < expression.length && (expression[i].isDigit() || expression[i] == '.')) i++
        var number = expression.substring(start, i).toDoubleOrNull() ?: return null
        // % applies only to the number it follows, not to the running total: "200+10%" is 200 +
        // 0.1 = 200.1, and "50%" alone is 0.5.
        if (i < expression.length && expression[i] == '%') { number /= 100; i++ }
        numbers += number
        if (i < expression.length) {
            // After a number, any character other than + - × ÷ (a second %, for instance) makes
            // the expression malformed.
            if (expression[i] !in "+-×÷") return null
            operators += expression[i++]
        }
    }
    // An expression ending in an operator, such as "5+", leaves as many operators as numbers and
    // is rejected here.
    if (numbers.isEmpty() || numbers.size != operators.size + 1) return null
    // × and ÷ fold into the number on their left first; what is left is a sum.
    val terms = mutableListOf(numbers[0])
    // signs[k] joins terms[k] and terms[k + 1]. Trace "2+3×4": numbers [2, 3, 4] and operators [+,
    // ×]; + opens a new term, giving [2, 3]; × folds 4 into it, giving [2, 12]; the sum below
    // gives 14.
    val signs = mutableListOf<Char>()
    operators.forEachIndexed { index, op ->
        val next = numbers[index + 1]
        when (op) {
            '×' -> terms[terms.lastIndex] = terms.last() * next
            '÷' -> if (next == 0.0) return null else terms[terms.lastIndex] = terms.last() / next
            else -> { signs += op; terms += next }
        }
    }
    var total = terms[0]
    // A - subtracts the whole following term, so "10-2×3" is 10 - 6 = 4.
    signs.forEachIndexed { index, sign -> total = if (sign == '+') total + terms[index + 1] else total - terms[index + 1] }
    return total
}

/** Whole results without a decimal part, others with up to 8 decimals and no trailing zeros. */
internal fun formatResult(value: Double): String =
    if (value == Math.rint(value) && kotlin.math.abs(value) < 1e15) value.toLong().toString()
    else "%.8f".format(java.util.Locale.US, value).trimEnd('0').trimEnd('.')

/**
 * A calculator whose results are kept as calculations (history below the keypad), and whose last
 * result can be saved as a commitment or a payment through onSaveAmount.
 */
@Composable
fun CalculatorScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit,
    onSaveAmount: (amount: Double, title: String, category: String) -> Unit
) {
    val history by viewModel.allCalculations.collectAsState()
    var expression by remember { mutableStateOf("") }
    var lastResult by remember { mutableStateOf<Double?>(null) }
    // Only the display reads this. The expression text is kept, so the next key edits what was
    // there before the failed =.
    var isError by remember { mutableStateOf(false) }
    var showSaveDialog by remember { mutableStateOf(false) }

    // Clearing isError first means any key removes the Error display.
    fun press(key: String) {
        isError = false
        when (key) {
            "C" -> { expression = ""; lastResult = null }
            "=" -> {
                val result = evaluateExpression(expression)
                if (result == null) {
                    isError = true
                } else {
                    val formatted = formatResult(result)
                    // The expression is stored as typed, before it is replaced by its formatted
                    // result.
                    viewModel.saveCalculation(expression, result, formatted)
                    lastResult = result
                    // The result becomes the new expression, so a following operator continues
                    // from it. Formatted results such as "-5" or "0.3" parse again, the leading -
                    // through the sign rule.
                    expression = formatted
                }
            }
            else -> {
                // A digit right after = starts a new expression; an operator goes on from the result.
                if (lastResult != null && (key[0].isDigit() || key == ".")) expression = ""
                // An operator typed after another replaces it, except a - that starts a number.
                val last = expression.lastOrNull()
                // For + × ÷ %, the key is ignored on an empty expression or one that is just "-".
                // After an operator, the key replaces that operator, so "5+" then × gives "5×".
                // The - key is not in this set and is always appended, which is what lets it start
                // a negative number.
                expression = if (key in "+×÷%" && (last == null || last in "+-×÷")) {
                    if (last == null || expression.length == 1 && last == '-') expression else expression.dropLast(1) + key
                } else expression + key
                // Any edit ends the saved-result window.
                lastResult = null
            }
        }
    }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                Text("Calculator", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
        }
        item {
            Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
                // Shows "Error" after a failed = and "0" for an empty expression. The expression
                // itself is not changed in either case.
                Text(
                    text = if (isError) "Error" else expression.ifEmpty { "0" },
                    fontSize = 34.sp,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                )
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                keypadRows.forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        row.forEach { key ->
                            val isDigit = key[0].isDigit() || key == "."
                            Button(
                                onClick = { press(key) },
                                shape = RoundedCornerShape(14.dp),
                                colors = if (isDigit) ButtonDefaults.filledTonalButtonColors() else ButtonDefaults.buttonColors(),
                                modifier = Modifier.weight(1f).height(56.dp)
                            ) { Text(key, fontSize = 22.sp) }
                        }
                    }
                }
            }
        }
        item {
            // Enabled only right after a successful = with no key pressed since.
            OutlinedButton(onClick = { showSaveDialog = true }, enabled = lastResult != null, modifier = Modifier.fillMaxWidth()) {
                Text("Save amount")
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("History", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // The button appears only when there is history to clear.
                if (history.isNotEmpty()) TextButton(onClick = { viewModel.clearAllCalculations() }) { Text("Clear history") }
            }
        }
        // Rows are keyed by id, so ids within the list must be unique for the lazy list to accept
        // them.
        items(history, key = { it.id }) { calc ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("${calc.expression} = ${calc.resultFormatted}", style = MaterialTheme.typography.bodyLarge)
                    Text("${calc.title} · ${calc.dayOfWeek}, ${calc.formattedDate} ${calc.formattedTime}", style = MaterialTheme.typography.bodySmall)
                }
                IconButton(onClick = { viewModel.deleteCalculation(calc) }) { Icon(Icons.Filled.Delete, contentDescription = "Delete calculation") }
            }
        }
    }

    // Copied to a local because a delegated var cannot be smart-cast. The dialog title and the
    // Save button then use this non-null value.
    val amount = lastResult
    if (showSaveDialog && amount != null) {
        val categories by viewModel.allCategories.collectAsState()
        val saveAsCommitment by viewModel.calculatorSaveTab.collectAsState()
        // These are remembered inside the if, so title and category reset to blank and "General"
        // each time the dialog opens. The Commitment/Payment choice lives in the view model and
        // keeps its last value.
        var title by remember { mutableStateOf("") }
        var category by remember { mutableStateOf("General") }
        // Save closes the dialog and hands over the amount with the title and category exactly as
        // typed, an empty title included. Cancel and an outside tap only close the dialog.
        AlertDialog(
            onDismissRequest = { showSaveDialog = false },
            title = { Text("Save ${formatResult(amount)}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The choice is written straight to the view model and is not among
                        // onSaveAmount's arguments. The chips show it back through
                        // saveAsCommitment.
                        FilterChip(selected = saveAsCommitment, onClick = { viewModel.calculatorSaveTab.value = true }, label = { Text("Commitment") })
                        FilterChip(selected = !saveAsCommitment, onClick = { viewModel.calculatorSaveTab.value = false }, label = { Text("Payment") })
                    }
                    OutlinedTextField(title, { title = it }, label = { Text("Title") }, singleLine = true)
                    // Free text. A category chip below only fills this field, and a chip shows as
                    // selected when the text equals its name exactly.
                    OutlinedTextField(category, { category = it }, label = { Text("Category") }, singleLine = true)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(categories, key = { it.id }) { cat ->
                            FilterChip(selected = category == cat.name, onClick = { category = cat.name }, label = { Text(cat.name) })
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showSaveDialog = false; onSaveAmount(amount, title, category) }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { showSaveDialog = false }) { Text("Cancel") } }
        )
    }
}
