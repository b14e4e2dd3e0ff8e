package com.example.security

/**
 * Result of a SIM binding.
 */
data class SimBindingResult(
    val isSuccess: Boolean,
    val mobileNumber: String,
    val bindingId: String,
    val simSlotIndex: Int = 0,
    val carrierName: String = "",
    val verificationCode: String = "",
    val message: String = ""
)
