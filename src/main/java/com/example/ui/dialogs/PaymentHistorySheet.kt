/*
 * Lists the payments for one commitment and records new ones without closing. The list and total
 * come straight from the payments parameter; adding only calls onAddPayment, so the new row
 * appears once the caller passes an updated list. The form fields are remembered per commitment
 * id, the amount is validated before the callback, and after a successful add only the notes field
 * is cleared so that repeated payments keep the same amount, status and date.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.CommitmentEntity
import com.example.data.model.PaymentHistoryEntity
import java.util.Locale

/**
 * The status chips offer exactly these values; the default "PAID" below is one of them, so a chip
 * starts out selected.
 */
private val PAYMENT_STATUSES = listOf("PAID", "PARTIAL")

/**
 * The payments made on one commitment, newest first, and a form that records another: amount
 * (prefilled with the commitment's), notes, status and date. The sheet stays open after adding, so
 * the new payment shows up in the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentHistorySheet(
    commitment: CommitmentEntity,
    payments: List<PaymentHistoryEntity>,
    onDismiss: () -> Unit,
    onAddPayment: (amount: Double, notes: String, status: String, dateMillis: Long) -> Unit
) {
    val context = LocalContext.current
    var amountText by remember(commitment.id) { mutableStateOf(commitment.amount?.let { String.format(Locale.US, "%.2f", it) } ?: "") }
    var notes by remember(commitment.id) { mutableStateOf("") }
    var status by remember(commitment.id) { mutableStateOf("PAID") }
    // Set to the current time once per commitment id, not on each recomposition.
    var dateMillis by remember(commitment.id) { mutableStateOf(System.currentTimeMillis()) }
    // Not keyed on the commitment, unlike the form fields above, so a message can outlive a change
    // of commitment.
    var error by remember { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(commitment.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(
                "Due " + formatSheetDate(commitment.dueDateTimeMillis) +
                    (commitment.amount?.let { String.format(Locale.getDefault(), " · ${commitment.currency}%.2f", it) } ?: ""),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )

            SheetSection("Payment history")
            if (payments.isEmpty()) {
                Text("No payments recorded yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text(
                    String.format(Locale.getDefault(), "Total paid: ${commitment.currency}%.2f in %d payment(s)", payments.sumOf { it.amountPaid }, payments.size),
                    fontWeight = FontWeight.SemiBold
                )
                // Sorted here, so the incoming order does not matter; newest payment date comes
                // first.
                payments.sortedByDescending { it.paymentDateMillis }.forEach { payment ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(formatSheetDate(payment.paymentDateMillis, withTime = false), fontSize = 13.sp)
                            // A blank method or blank notes is dropped, so the detail line is
                            // omitted when both are blank.
                            val detail = listOf(payment.paymentMethod, payment.notes).filter { it.isNotBlank() }.joinToString(" · ")
                            if (detail.isNotEmpty()) Text(detail, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Text(
                            String.format(Locale.getDefault(), "${payment.currency}%.2f", payment.amountPaid),
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                    HorizontalDivider()
                }
            }

            SheetSection("Add payment")
            OutlinedTextField(
                value = amountText,
                onValueChange = { amountText = it; error = "" },
                label = { Text("Amount paid") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(value = notes, onValueChange = { notes = it }, label = { Text("Payment notes") }, modifier = Modifier.fillMaxWidth())
            ChoiceChips(PAYMENT_STATUSES, status, { status = it })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Paid on " + formatSheetDate(dateMillis, withTime = false), modifier = Modifier.weight(1f))
                // Only the date is picked here; the callback replaces dateMillis with the chosen
                // value.
                TextButton(onClick = { pickDateTime(context, dateMillis, withTime = false) { dateMillis = it } }) { Text("Change") }
            }
            if (error.isNotEmpty()) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("Close") }
                Button(onClick = {
                    val amount = amountText.trim().toDoubleOrNull()
                    if (amount == null || amount <= 0.0) {
                        error = "Enter the amount paid"
                        return@Button
                    }
                    onAddPayment(amount, notes.trim(), status, dateMillis)
                    notes = ""
                }) { Text("Add Payment") }
            }
        }
    }
}
