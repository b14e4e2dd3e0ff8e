/*
 * Describes a selectable language by code, English name and native name.
 */
package com.example.ui.localization

data class LanguageInfo(
    val code: String,
    val name: String,
    val nativeName: String
)
