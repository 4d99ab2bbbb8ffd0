/*
 * The password's form on the wire: the app never sends a password as typed, but its SHA-256
 * digest in lowercase hex (64 characters), which the server stores and compares.
 */
package app.util

import java.security.MessageDigest

fun String.encoded(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
