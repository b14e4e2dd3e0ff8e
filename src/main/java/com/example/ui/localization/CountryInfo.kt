/*
 * Holds one country's display, dialing and currency details along with the languages it offers.
 */
package com.example.ui.localization

data class CountryInfo(
    val code: String,
    val name: String,
    val flagEmoji: String,
    val dialCode: String,
    val currencySymbol: String,
    val currencyCode: String,
    val languages: List<LanguageInfo>
)
