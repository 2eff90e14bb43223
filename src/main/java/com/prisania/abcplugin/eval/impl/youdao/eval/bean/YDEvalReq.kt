/*
 * Builds the signed query string for a streaming speech-evaluation request. A random salt and the
 * current Unix time in seconds are fixed when the object is created. sig hashes the app key, salt,
 * time and secret with SHA-256, and getReqParams joins that sign with the YouDaoEvalConf settings.
 * Salt and time never change within one instance, so repeated calls on the same object produce the
 * same sign.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.bean

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

class YDEvalReq {

    private var salt = UUID.randomUUID().toString()
    private var curtime = (System.currentTimeMillis() / 1000).toString()

    fun getReqParams(youDaoEvalConf: YouDaoEvalConf): String {

        return "appKey=${YouDaoSdkParam.APP_KEY}&salt=${salt}&curtime=$curtime&sign=${sig()}" +
                "&signType=${youDaoEvalConf.signType}" +
                "&langType=${youDaoEvalConf.langType}" +
                "&format=${youDaoEvalConf.format}&channel=${youDaoEvalConf.channel}&version=${youDaoEvalConf.version}" +
                "&rate=${youDaoEvalConf.rate}&vadHeadSil=${youDaoEvalConf.vadHeadSil}&vadTailSil=${youDaoEvalConf.vadTailSil}&strictness=${youDaoEvalConf.strictness}"
    }

    private fun sig(): String {
        return getDigest(
            "${YouDaoSdkParam.APP_KEY}$salt$curtime${YouDaoSdkParam.APP_SECRET}"
        )
    }

    /**
     * Returns the digest as 64 uppercase hex characters, or an empty string on null input or when
     * SHA-256 is unavailable.
     */
    private fun getDigest(string: String?): String {
        if (string == null) {
            return ""
        }
        val hexDigits =
            charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
        val bytes = string.toByteArray()
        return try {
            val messageDigest: MessageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(bytes)
            val digest: ByteArray = messageDigest.digest()
            //字节数组转换为 十六进制 数组
            val resultCharArray = CharArray(digest.size * 2)
            var index = 0
            for (b in digest) {
                // Writes the high nibble first, so byte 0xAB gives 'A' then 'B'. Masking after the
                // shift drops the sign bits that toInt adds.
                resultCharArray[index++] = hexDigits[b.toInt() ushr 4 and 0xf]
                resultCharArray[index++] = hexDigits[b.toInt() and 0xf]
            }
            String(resultCharArray)
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
