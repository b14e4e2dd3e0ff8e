/*
 * Lists the modules whose shared text can carry the branding footer, each with a preference key, a
 * label and a description.
 */
package com.example.security

/**
 * Share module identifier
 */
enum class ShareModule(val key: String, val displayName: String, val description: String) {
    /**
     * Each key names the boolean stored by ShareBrandingManager; renaming one makes the saved
     * choice fall back to true.
     */
    SNIPPETS(
        key = "snippets_branding",
        displayName = "Snippets Hub",
        description = "Include footer when sharing ready-made snippets"
    ),
    DUES(
        key = "dues_branding",
        displayName = "Bills & Dues",
        description = "Include footer when sharing bill summaries & payment requests"
    ),
    NOTES(
        key = "notes_branding",
        displayName = "Notes & Memos",
        description = "Include footer when sharing notes and checklists"
    ),
    CALCULATOR(
        key = "calculator_branding",
        displayName = "Calculator Records",
        description = "Include footer when sharing math breakdowns & journal entries"
    )
}
