package com.example.offline

data class OfflineAssignmentItem(
    val itemType: String,        // Item kind, e.g. "COMMITMENT"
    val originalId: Long,        // Sender-side item ID
    val title: String,           // User title/subject
    val purposeOrContent: String = "", // Purpose or description
    val amount: Double? = null,   // Amount
    val currency: String = "$",  // Currency
    val dueDateTimeMillis: Long? = null, // Due date timestamp
    val recurringType: String = "NONE", // Recurring schema
    val category: String = "FINANCIAL",
    val customLabel: String = "General",
    val priority: String = "MEDIUM",
    val circleId: Long? = null   // Circle mapping id
)
