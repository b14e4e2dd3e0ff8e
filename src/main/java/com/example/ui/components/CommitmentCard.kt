/*
 * Renders one commitment as a Compose card. On each composition it works out the local start of
 * today and of tomorrow, picks a badge from the status and due time, then lays out a header row,
 * an optional amount row, the due-date line and a right-aligned row of actions. All fixed content
 * lambdas come from CommitmentCardContent.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.CommitmentEntity
import com.example.ui.theme.PastelCardBorder
import com.example.ui.theme.PastelCardSurface
import com.example.ui.theme.StatusDueSoonBg
import com.example.ui.theme.StatusOverdueBg
import com.example.ui.theme.StatusPaidBg
import com.example.util.DeepLinkHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * One commitment: title, status badge, amount with currency and due date, and the card actions.
 * The badge follows the dashboard's counts: PAID shows Paid / Done; PENDING due before today shows
 * Overdue and PENDING due today shows Due Today. Sharing goes straight through DeepLinkHelper; the
 * other actions are left to the caller.
 */
@Composable
fun CommitmentCard(
    commitment: CommitmentEntity,
    onHistoryClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onAssignOfflineClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is read during composition so the share click can use it later.
    val context = LocalContext.current
    // Local midnight of the current day in the device's time zone.
    val startOfToday = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val startOfTodayMillis = startOfToday.timeInMillis
    // add changes the same Calendar, so startOfTodayMillis has to be read first. Adding one day
    // rather than 24 hours still lands on the next midnight when a day is 23 or 25 hours long.
    startOfToday.add(Calendar.DAY_OF_YEAR, 1)
    val startOfTomorrowMillis = startOfToday.timeInMillis

    // The pair holds the badge content and its background colour. Example: now is 15:30 and a
    // PENDING commitment was due at 09:00 today. 09:00 is not before midnight, so it is not
    // Overdue, but it is before tomorrow's midnight, so it shows Due Today. Future PENDING items
    // and any other status get no badge.
    val badge = when {
        commitment.status == "PAID" -> CommitmentCardContent.paidBadge to StatusPaidBg
        commitment.status == "PENDING" && commitment.dueDateTimeMillis < startOfTodayMillis ->
            CommitmentCardContent.overdueBadge to StatusOverdueBg
        commitment.status == "PENDING" && commitment.dueDateTimeMillis < startOfTomorrowMillis ->
            CommitmentCardContent.dueTodayBadge to StatusDueSoonBg
        else -> null
    }

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = PastelCardSurface),
        border = BorderStroke(1.dp, PastelCardBorder)
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title whatever width is left, so the badge stays at the
                // right edge and long titles ellipsize after two lines.
                Text(
                    text = commitment.title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The spacer is added only with the badge, so a card without a badge has no
                // trailing gap.
                if (badge != null) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Surface(shape = RoundedCornerShape(50), color = badge.second, content = badge.first)
                }
            }

            // Same amount and date forms as the shared text of DeepLinkHelper.shareCommitment.
            val amount = commitment.amount
            if (amount != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The currency symbol is placed in the format pattern before the number, so
                    // "$" and 12.5 give "$12.50". The decimal separator follows the default locale
                    // and can be a comma.
                    Text(
                        text = String.format(Locale.getDefault(), "${commitment.currency}%.2f", amount),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    )
                    TextButton(onClick = onHistoryClick, content = CommitmentCardContent.historyButtonContent)
                }
            }
            // The due time uses an abbreviated month, a 12-hour clock and an AM/PM marker, all in
            // the default locale.
            Text(
                text = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())
                    .format(Date(commitment.dueDateTimeMillis)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )

            // A commitment without an amount has no History button above, so its history is here.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // The history icon shows only when there is no amount, so each card has exactly
                // one way to reach its history.
                if (amount == null) {
                    IconButton(onClick = onHistoryClick, modifier = Modifier.size(36.dp), content = CommitmentCardContent.historyIcon)
                }
                // Sharing runs here and is not handed to the caller, unlike the other actions.
                IconButton(
                    onClick = { DeepLinkHelper.shareCommitment(context, commitment) },
                    modifier = Modifier.size(36.dp),
                    content = CommitmentCardContent.shareIcon
                )
                // The last three actions always show, in this order, at the right end of the row.
                IconButton(onClick = onAssignOfflineClick, modifier = Modifier.size(36.dp), content = CommitmentCardContent.assignOfflineIcon)
                IconButton(onClick = onEditClick, modifier = Modifier.size(36.dp), content = CommitmentCardContent.editIcon)
                IconButton(onClick = onDeleteClick, modifier = Modifier.size(36.dp), content = CommitmentCardContent.deleteIcon)
            }
        }
    }
}
