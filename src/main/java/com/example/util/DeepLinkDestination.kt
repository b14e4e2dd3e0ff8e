/*
 * Sealed set of in-app targets a parsed link resolves to, each keyed by record id.
 */
package com.example.util

sealed class DeepLinkDestination {
    data class Commitment(val id: Long) : DeepLinkDestination()
    data class Note(val id: Long) : DeepLinkDestination()
    data class Circle(val id: Long, val inviteCode: String? = null) : DeepLinkDestination()
}
