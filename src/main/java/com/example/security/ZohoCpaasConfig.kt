package com.example.security

/**
 * Configuration container to hold all Zoho CPaaS settings.
 */
data class ZohoCpaasConfig(
    val smsEnabled: Boolean = true,
    val smsRegion: String = "zoho.in",
    val smsAccountId: String = "",
    val smsAuthToken: String = "",
    val smsSenderId: String = "EXMPLE",
    val smsTemplateId: String = "DLT_1001",
    
    val emailEnabled: Boolean = true,
    val emailRegion: String = "zoho.in",
    val emailAccountId: String = "",
    val emailFromAddress: String = "auth@mail.example",
    val emailSenderName: String = "Example Security",
    val emailApiKey: String = ""
)
