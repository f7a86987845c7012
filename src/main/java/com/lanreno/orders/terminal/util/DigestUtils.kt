/*
 * Computes SHA-256 digests of strings, encoded either as Base64 with no line breaks or as
 * uppercase hex, plus a salted variant that prefixes a constant before hashing. Text is turned
 * into UTF-8 bytes first, and if the algorithm cannot be found the error is logged and the fixed
 * string "xxxx" is returned instead of a digest.
 */
package com.lanreno.orders.terminal.util

import android.util.Base64
import timber.log.Timber
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

const val SECURITY_SALT: String = "SECURITY_SALT_PLACEHOLDER"
fun getSHA256Salted(text: String): String = sha256("$SECURITY_SALT$text")

fun sha256(text: String): String {
    val bytes = text.toByteArray()
    return try {
        val md = MessageDigest.getInstance("SHA-256")
        md.update(bytes)
        val digest = md.digest()
        Base64.encodeToString(digest, Base64.NO_WRAP)
    } catch (e: NoSuchAlgorithmException) {
        Timber.e(e, "SHA Error")
        "xxxx"
    }
}

fun sha256Hex(text: String): String {
    val bytes = text.toByteArray()
    return try {
        val md = MessageDigest.getInstance("SHA-256")
        md.update(bytes)
        val digest = md.digest()
        digest.toHex()
    } catch (e: NoSuchAlgorithmException) {
        Timber.e(e, "SHA Error")
        "xxxx"
    }
}

/**
 * Each byte becomes exactly two uppercase hex digits, negative bytes included, so -1 gives "FF"
 * and 10 gives "0A", and a 32-byte digest yields 64 characters.
 */
fun ByteArray.toHex(): String {
    val sb = StringBuilder()
    for (b in this) {
        sb.append(String.format("%02X", b))
    }
    return sb.toString()
}
