/*
 * Holds one user category with its name, group type, colour and icon; iconKey defaults to
 * "category".
 */
package com.example.data.model

data class CustomCategoryEntity(
    val id: Long = 0,
    val name: String,
    val groupType: String,
    val colorHex: String,
    val iconKey: String = "category",
    val isDefault: Boolean = false
)
