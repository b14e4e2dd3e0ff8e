/*
 * Turns an OfflineAssignmentItem into an AES-GCM encrypted JSON string and back, and derives
 * SHA-256 hex strings to sign a packet and to show a short verification code. Both encryptItem and
 * decryptItem build the same passphrase from the session key and the salt, so both sides need the
 * same session key. computeSignature hashes the encrypted payload, so it runs after encryptItem.
 */
package com.example.offline

import com.example.security.AesGcmEncryption

import java.security.MessageDigest

import org.json.JSONObject

object OfflineSecurityHelper {

    // Domain salt appended to passphrases and signature input
    private const val P2P_DOMAIN_SALT = "YOUR_P2P_DOMAIN_SALT"

    /**
     * Encrypts item parameters as a JSON string using AES-GCM with a passphrase built from the session key.
     */
    fun encryptItem(item: OfflineAssignmentItem, sessionKey: String): String {
        // Null amount, dueDateTimeMillis and circleId are left out rather than written, so
        // decryptItem uses has() to restore them as null.
        val json = JSONObject().apply {
            put("itemType", item.itemType)
            put("originalId", item.originalId)
            put("title", item.title)
            put("purposeOrContent", item.purposeOrContent)
            item.amount?.let { put("amount", it) }
            put("currency", item.currency)
            item.dueDateTimeMillis?.let { put("dueDateTimeMillis", it) }
            put("recurringType", item.recurringType)
            put("category", item.category)
            put("customLabel", item.customLabel)
            put("priority", item.priority)
            item.circleId?.let { put("circleId", it) }
        }
        
        // Passphrase is the session key joined with the domain salt
        val passphrase = "$sessionKey-$P2P_DOMAIN_SALT"
        // decryptItem must build the passphrase in exactly this "key-salt" form to read this
        // output.
        return AesGcmEncryption.encrypt(json.toString(), passphrase)
    }

    /**
     * Decrypts and parses the encrypted payload block.
     */
    fun decryptItem(encryptedPayload: String, sessionKey: String): OfflineAssignmentItem {
        val passphrase = "$sessionKey-$P2P_DOMAIN_SALT"
        val jsonStr = AesGcmEncryption.decrypt(encryptedPayload, passphrase)
        val json = JSONObject(jsonStr)

        // Missing keys fall back to the constructor's defaults, except that itemType becomes
        // "COMMITMENT", title becomes "Untitled" and originalId becomes 0.
        return OfflineAssignmentItem(
            itemType = json.optString("itemType", "COMMITMENT"),
            originalId = json.optLong("originalId", 0L),
            title = json.optString("title", "Untitled"),
            purposeOrContent = json.optString("purposeOrContent", ""),
            amount = if (json.has("amount")) json.optDouble("amount") else null,
            currency = json.optString("currency", "$"),
            dueDateTimeMillis = if (json.has("dueDateTimeMillis")) json.optLong("dueDateTimeMillis") else null,
            recurringType = json.optString("recurringType", "NONE"),
            category = json.optString("category", "FINANCIAL"),
            customLabel = json.optString("customLabel", "General"),
            priority = json.optString("priority", "MEDIUM"),
            circleId = if (json.has("circleId")) json.optLong("circleId") else null
        )
    }

    /**
     * Computes the transport layer integrity signature.
     */
    fun computeSignature(senderUsername: String, recipientUsername: String, encryptedPayload: String, timestamp: Long): String {
        val raw = "$senderUsername:$recipientUsername:$encryptedPayload:$timestamp:$P2P_DOMAIN_SALT"
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters. A
        // receiver must rebuild raw with the same field order and timestamp to get a matching
        // value.
        val bytes = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Generates the verification code REM-AES256-XXXX-XXXX-XXXX from a SHA-256 digest of the transaction id and usernames.
     */
    fun generateVerificationDigest(transactionId: String, senderUsername: String, recipientUsername: String): String {
        val raw = "$transactionId:$senderUsername:$recipientUsername"
        val bytes = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        val hexDigest = bytes.joinToString("") { "%02X".format(it) }
        
        // The uppercase hex digest is always 64 characters, so these ranges are valid. Only the
        // first 12 are used: a digest starting "A1B2C3D4E5F6" gives REM-AES256-A1B2-C3D4-E5F6.
        val group1 = hexDigest.take(4)
        val group2 = hexDigest.substring(4, 8)
        val group3 = hexDigest.substring(8, 12)
        
        return "REM-AES256-$group1-$group2-$group3"
    }
}
