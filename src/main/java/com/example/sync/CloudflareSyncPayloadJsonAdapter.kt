/*
 * Reads and writes the JSON form of CloudflareSyncPayload with Moshi, mapping six snake_case
 * string keys and a long timestamp onto the class's properties. fromJson matches each key by its
 * index in options and keeps the values in locals. Once the object closes, it builds the payload
 * with the plain constructor if timestamp was present. Otherwise it uses a cached reflective
 * constructor that also takes a bitmask of parameters to fill from defaults. toJson writes all
 * seven keys back in a fixed order. The only mutable state is the cached constructor reference,
 * filled on the first read that lacks timestamp.
 */
package com.example.sync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CloudflareSyncPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CloudflareSyncPayload>() {
    /**
     * Order matters: selectName returns the position in this list, so username is 0 through
     * timestamp at 6, and the when branches in fromJson depend on exactly that numbering.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "mobile_hash",
            "email_id", "device_model", "android_id", "backup_file_blob", "timestamp")

    /**
     * One String adapter is shared by all six text keys, even though it is looked up under the
     * name username.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "timestamp")

    @Volatile
    private var constructorRef: Constructor<CloudflareSyncPayload>? = null

    /**
     * Returns a fixed label naming the payload type; 43 is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("CloudflareSyncPayload").append(')') }

    override fun fromJson(reader: JsonReader): CloudflareSyncPayload {
        var username: String? = null
        var mobileHash: String? = null
        var emailId: String? = null
        var deviceModel: String? = null
        var androidId: String? = null
        var backupFileBlob: String? = null
        // Starts at 0L so the reflective path has a non-null value to pass even when the key is
        // missing; the constructor then ignores it because bit 0x40 of the mask is still set.
        var timestamp: Long? = 0L
        // All bits set means every defaulted parameter counts as missing; reading a key clears its
        // bit, and here only timestamp's bit 0x40 is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well as the name, otherwise the reader would
                    // still sit on it and the next selectName would misread the stream.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required string fails at once with unexpectedNull, unlike
                    // an absent key, which fails only after endObject with missingProperty; a
                    // repeated key simply overwrites the earlier value.
                    username = stringAdapter.fromJson(reader)
                    if (username == null) {
                        throw Util.unexpectedNull("username", "username", reader)
                    }
                }
                1 -> {
                    mobileHash = stringAdapter.fromJson(reader)
                    if (mobileHash == null) {
                        throw Util.unexpectedNull("mobileHash", "mobile_hash", reader)
                    }
                }
                2 -> {
                    emailId = stringAdapter.fromJson(reader)
                    if (emailId == null) {
                        throw Util.unexpectedNull("emailId", "email_id", reader)
                    }
                }
                3 -> {
                    deviceModel = stringAdapter.fromJson(reader)
                    if (deviceModel == null) {
                        throw Util.unexpectedNull("deviceModel", "device_model", reader)
                    }
                }
                4 -> {
                    androidId = stringAdapter.fromJson(reader)
                    if (androidId == null) {
                        throw Util.unexpectedNull("androidId", "android_id", reader)
                    }
                }
                5 -> {
                    backupFileBlob = stringAdapter.fromJson(reader)
                    if (backupFileBlob == null) {
                        throw Util.unexpectedNull("backupFileBlob", "backup_file_blob", reader)
                    }
                }
                6 -> {
                    // A present but null timestamp throws here instead of falling back to the
                    // default.
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }
                    // $mask is inverted
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // -65 is -1 with bit 0x40 cleared, so this branch runs exactly when timestamp was read,
        // and every value goes straight to the plain constructor.
        if (mask0 == -65) {
            return CloudflareSyncPayload(
                username = username ?: throw Util.missingProperty("username", "username",
                        reader),
                mobileHash = mobileHash ?: throw Util.missingProperty("mobileHash",
                        "mobile_hash", reader),
                emailId = emailId ?: throw Util.missingProperty("emailId", "email_id", reader),
                deviceModel = deviceModel ?: throw Util.missingProperty("deviceModel",
                        "device_model", reader),
                androidId = androidId ?: throw Util.missingProperty("androidId", "android_id",
                        reader),
                backupFileBlob = backupFileBlob ?: throw Util.missingProperty("backupFileBlob",
                        "backup_file_blob", reader),
                timestamp = timestamp as Long
            )
        } else {
            // The lookup lists the seven property types followed by the int mask and a marker
            // parameter; storing the result in constructorRef means the reflective lookup runs
            // once per adapter instance.
            val localConstructor: Constructor<CloudflareSyncPayload> =
                this.constructorRef ?:
                    CloudflareSyncPayload::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Example: JSON without timestamp leaves mask0 at -1, so the constructor receives 0L
            // with bit 0x40 set and takes timestamp from its declared default; a missing string
            // still throws missingProperty before the call.
            return localConstructor.newInstance(
                username ?: throw Util.missingProperty("username", "username", reader),
                mobileHash ?: throw Util.missingProperty("mobileHash", "mobile_hash", reader),
                emailId ?: throw Util.missingProperty("emailId", "email_id", reader),
                deviceModel ?: throw Util.missingProperty("deviceModel", "device_model", reader),
                androidId ?: throw Util.missingProperty("androidId", "android_id", reader),
                backupFileBlob ?: throw Util.missingProperty("backupFileBlob", "backup_file_blob",
                    reader),
                timestamp,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CloudflareSyncPayload?) {
        // Null is refused rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written each time, in the same order and with the same names that fromJson
        // reads, so a written payload reads back with the same values.
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("mobile_hash")
        stringAdapter.toJson(writer, value_.mobileHash)
        writer.name("email_id")
        stringAdapter.toJson(writer, value_.emailId)
        writer.name("device_model")
        stringAdapter.toJson(writer, value_.deviceModel)
        writer.name("android_id")
        stringAdapter.toJson(writer, value_.androidId)
        writer.name("backup_file_blob")
        stringAdapter.toJson(writer, value_.backupFileBlob)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
