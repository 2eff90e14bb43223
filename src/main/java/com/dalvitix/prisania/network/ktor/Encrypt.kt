/*
 * Computes signature strings by hashing a parameter string with an appended key through SHA-256
 * and URL-encoding the lowercase hex digest. getSignValue delegates to SHA256, which calls the
 * private SHA helper; the helper digests the UTF-8 bytes and writes each byte as two hex digits.
 * Empty input gives an empty string at every level instead of a hash.
 */
package com.dalvitix.prisania.network.ktor

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Encrypt {
    /**
     * 获取drPanda加密值
     */
     fun getSignValue(param: String): String {
        return getSignValue(param, "")
    }

    /**
     * param and signKey are joined with no separator, so "a" with key "k" hashes "ak". An empty
     * param returns "" even when a key is given. Hex digits are unreserved characters, so the URL
     * encoding leaves the digest as it is.
     */
    fun getSignValue(param: String, signKey: String): String {
        if (param.isEmpty()) {
            return ""
        }
        val sign = SHA256("$param$signKey")
        return URLEncoder.encode(sign, "utf-8")
    }

    /**
     * sha-256加密算法
     *
     * @param strText 需要加密的字符串
     */
    fun SHA256(strText: String): String {
        return SHA(strText, "SHA-256")
    }

    /**
     * sha-512加密算法
     *
     * @param strText 需要加密的字符串
     */
    fun SHA512(strText: String): String {
        return SHA(strText, "SHA-512")
    }

    /**
     * sha加密算法
     *
     * @param strText 需要加密的字符串
     */
    private fun SHA(strText: String, strType: String): String {
        if (strText.isNotEmpty()) {
            try {
                val messageDigest = MessageDigest.getInstance(strType)
                messageDigest.update(strText.toByteArray(charset("UTF-8")))
                val digest = messageDigest.digest()
                val stringBuffer = StringBuffer()
                for (byte in digest) {
                    // Masking with 0xff maps negative bytes into 0..255, so byte -1 becomes "ff",
                    // and 0x0a gives "a", which the padding below turns into "0a".
                    val hex = Integer.toHexString(byte.toInt() and 0xff)
                    if (hex.length == 1) {
                        stringBuffer.append("0")
                    }
                    stringBuffer.append(hex)
                }
                return stringBuffer.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }
        }
        return ""
    }
}
