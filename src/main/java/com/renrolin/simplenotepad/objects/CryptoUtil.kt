/*
 * Recovers text by Base64-decoding the input and XORing it with a fixed key.
 */
package com.renrolin.simplenotepad.objects

import android.util.Base64

object CryptoUtil {
    private const val KEY1 = "XOR_"
    private const val KEY2 = "KEY_P"
    private const val KEY3 = "LACEHOLD"
    private const val KEY4 = "ER_REPL"
    private const val KEY5 = "ACE_ME"
    private const val KEY6 = "__"

    /**
     * The key is the six parts joined in order, 32 characters long, so byte 32 reuses key
     * character 0.
     */
    private const val KEY = KEY1 + KEY2 + KEY3 + KEY4 + KEY5 + KEY6

    // Base64-decodes the input and XORs each byte with the repeating key.
    fun decrypt(input: String): String {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        val data = Base64.decode(input, Base64.DEFAULT)
        val result = StringBuilder()
        for (i in data.indices) {
            // Each decoded byte yields exactly one character, so the output length equals the
            // decoded byte count.
            result.append((data[i].toInt() xor KEY[i % KEY.length].toInt()).toChar())
        }
        return result.toString()
    }

}
