// Stand-in for the hidden-string runtime that the SDK's decoders reach through reflection. It decodes
// nothing: each helper hands back its first value unchanged (in the type its caller casts to), and a
// helper taking (state, state) only moves that state's index on, so an empty hidden string stays empty.
package com.pelvinex.mobileEnablement.displayCard.runtime

import com.pelvinex.mobileEnablement.displayCard.decoder.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.decoder.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.util.IndexHolder
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.TableDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.XorDecodeState
import java.lang.reflect.Method

object HiddenStringHelpers {
    @JvmStatic fun intToInt(value: Int): Int = value
    @JvmStatic fun intToLong(value: Int): Long = value.toLong()
    @JvmStatic fun intToByte(value: Int): Byte = value.toByte()
    @JvmStatic fun intToChar(value: Int): Char = value.toChar()
    @JvmStatic fun intIntToInt(value: Int, key: Int): Int = value
    @JvmStatic fun intIntToChar(value: Int, key: Int): Char = value.toChar()
    @JvmStatic fun longsToChar(value: Long, offset: Long, key: Long): Char = value.toInt().toChar()
    @JvmStatic fun longsToLong(value: Long, index: Long, seed: Long, key: Int): Long = value
    @JvmStatic fun intStateToLong(value: Int, state: Any, same: Any): Long = value.toLong()
    @JvmStatic fun appendTo(state: Any, seed: Int, key: Int, output: Any): Any = output

    @JvmStatic
    fun advance(state: Any, same: Any) {
        when (state) {
            is IndexHolder -> state.index++
            is StringDecoder -> state.index++
            is DecodeState2 -> state.index++
            is CipherState -> state.index++
            is XorDecodeState -> state.position++
            is TableDecodeState -> state.index++
        }
    }

    /** The named helper, for a cache to hold under its caller's key. */
    fun method(name: String): Method = javaClass.methods.first { it.name == name }
}
