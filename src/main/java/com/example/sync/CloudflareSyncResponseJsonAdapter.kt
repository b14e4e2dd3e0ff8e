/*
 * Converts CloudflareSyncResponse to and from JSON with Moshi, using one adapter per property
 * type. fromJson records in a bitmask which of success, message and synced_at appeared. If any is
 * missing, it calls a cached reflective constructor so the class's own defaults fill the gaps.
 * toJson writes all three keys in order.
 */
package com.example.sync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CloudflareSyncResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CloudflareSyncResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message",
            "synced_at")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    /**
     * Looked up with the boxed Long type so that a JSON null for synced_at can be read and
     * written.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "syncedAt")

    @Volatile
    private var constructorRef: Constructor<CloudflareSyncResponse>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("CloudflareSyncResponse").append(')') }

    override fun fromJson(reader: JsonReader): CloudflareSyncResponse {
        // Placeholder values: if a key is absent its mask bit stays set and the constructor uses
        // the declared default instead of the placeholder.
        var success: Boolean? = false
        var message: String? = null
        var syncedAt: Long? = null
        // Bits 1, 2 and 4 stand for success, message and synced_at; reading a key clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                    // $mask is inverted
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                    // $mask is inverted
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // Unlike the other two keys, an explicit null is accepted here and still
                    // counts as present.
                    syncedAt = nullableLongAdapter.fromJson(reader)
                    // $mask is inverted
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, so this branch runs only when all three keys
        // appeared; the casts cannot fail because nulls for success and message were rejected
        // above.
        if (mask0 == -8) {
            return CloudflareSyncResponse(
                success = success as Boolean,
                message = message as String,
                syncedAt = syncedAt
            )
        } else {
            val localConstructor: Constructor<CloudflareSyncResponse> =
                this.constructorRef ?:
                    CloudflareSyncResponse::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType, String::class.java,
                        Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Example: {"success":false} leaves mask0 at -2, so message (still null here) and
            // syncedAt take their defaults, "" and null, inside the constructor.
            return localConstructor.newInstance(
                success,
                message,
                syncedAt,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CloudflareSyncResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys go to the writer in order; a null syncedAt passes through the nullable
        // adapter instead of throwing.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("synced_at")
        nullableLongAdapter.toJson(writer, value_.syncedAt)
        writer.endObject()
    }
}
