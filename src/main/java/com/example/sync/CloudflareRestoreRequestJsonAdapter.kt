/*
 * Maps CloudflareRestoreRequest to and from a JSON object through Moshi's streaming reader and
 * writer, with one String adapter for both fields. fromJson walks the object's names against a
 * fixed options table, keeps each value in a nullable local, skips any name it does not know, and
 * builds the request once the object closes. toJson always writes the same two keys in the same
 * order.
 */
package com.example.sync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes CloudflareRestoreRequest as a JSON object with snake_case keys. Both fields
 * have no default, so both must be present and non-null.
 */
internal class CloudflareRestoreRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CloudflareRestoreRequest>() {
    /**
     * The position in this list is the index selectName returns: "mobile_hash" is 0 and
     * "android_id" is 1, so reordering it means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mobile_hash", "android_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mobileHash")

    /**
     * 46 is the exact length of "GeneratedJsonAdapter(CloudflareRestoreRequest)": 21 + 24 + 1
     * characters.
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("CloudflareRestoreRequest").append(')') }

    override fun fromJson(reader: JsonReader): CloudflareRestoreRequest {
        var mobileHash: String? = null
        var androidId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the name is not in options; the name and its whole value are skipped, so
            // extra server fields do no harm.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    mobileHash = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails here at once, while an absent key fails only
                    // after endObject; if a key repeats, the later value wins.
                    if (mobileHash == null) {
                        throw Util.unexpectedNull("mobileHash", "mobile_hash", reader)
                    }
                }
                1 -> {
                    androidId = stringAdapter.fromJson(reader)
                    if (androidId == null) {
                        throw Util.unexpectedNull("androidId", "android_id", reader)
                    }
                }
            }
        }
        reader.endObject()
        // No defaults, so the plain constructor always applies and an absent key throws here.
        return CloudflareRestoreRequest(
            mobileHash = mobileHash ?: throw Util.missingProperty("mobileHash", "mobile_hash",
                    reader),
            androidId = androidId ?: throw Util.missingProperty("androidId", "android_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CloudflareRestoreRequest?) {
        // A null request is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mobile_hash")
        stringAdapter.toJson(writer, value_.mobileHash)
        writer.name("android_id")
        stringAdapter.toJson(writer, value_.androidId)
        writer.endObject()
    }
}
