/*
 * Checks Encrypt against MessageDigest: the sign is the lowercase hex SHA-256 of the param with
 * the key appended, SHA512 is the hex SHA-512 of its text, and an empty param signs to an empty
 * string.
 */
package com.dalvitix.prisania.network.ktor

import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.MessageDigest

class EncryptTest {
    private fun hex(algorithm: String, text: String) =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun signIsTheHexDigestOfParamAndKey() {
        val param = "name=小明&time=1700000000"
        assertEquals(hex("SHA-256", param + "secret"), Encrypt.getSignValue(param, "secret"))
        assertEquals(hex("SHA-256", param), Encrypt.getSignValue(param))
        assertEquals(hex("SHA-512", param), Encrypt.SHA512(param))
        assertEquals("", Encrypt.getSignValue("", "secret"))
    }
}
