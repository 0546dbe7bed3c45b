/*
 * Builds an UpdateInfo from the optional update block of the state response, returning null only
 * when that block itself is absent.
 */
package ru.welvonia.tv.data

import org.json.JSONObject
import java.util.Locale

/** Блок самообновления: что за сборка, откуда её брать и как проверять. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val apkSha256: String,
    val apkSizeBytes: Long,
    val signingCertSha256: String,
    val mandatory: Boolean,
    val releaseNotes: String?
) {
    companion object {
        fun parse(o: JSONObject?): UpdateInfo? {
            o ?: return null
            // Hashes are lowercased with Locale.ROOT, so the stored value does not depend on the
            // device language. apkSizeBytes is read through its string form, so 1048576 and
            // "1048576" both give 1048576, while a missing or non-numeric value gives -1.
            return UpdateInfo(
                versionCode = o.optInt("versionCode"),
                versionName = o.optString("versionName"),
                apkUrl = o.optString("apkUrl"),
                apkSha256 = o.optString("apkSha256").lowercase(Locale.ROOT),
                apkSizeBytes = o.optString("apkSizeBytes").toLongOrNull() ?: -1L,
                signingCertSha256 = o.optString("signingCertSha256").lowercase(Locale.ROOT),
                mandatory = o.optBoolean("mandatory"),
                releaseNotes = o.str("releaseNotes")
            )
        }
    }
}
