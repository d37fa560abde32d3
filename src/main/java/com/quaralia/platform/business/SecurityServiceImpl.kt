/*
 * Encrypts and decrypts strings as a SecurityParam selects. Type 1 uses AES through AESCrypto with
 * a key and IV, type 2 sends the text to an SM2 plugin through PluginRouter, and anything else
 * returns the input unchanged. The overloads that take isForceByLocal only change whether the SM2
 * key goes into the plugin request. AES errors and SM2 plugin failures end in an IOException,
 * except that encryption with no SM plugin present returns the text unchanged.
 */
package com.quaralia.platform.business

import android.text.TextUtils
import android.util.Base64
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.JsonUtil
import com.quaralia.core.util.security.AESCrypto
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.ISecurityProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap
import javax.crypto.spec.SecretKeySpec

class SecurityServiceImpl: ISecurityProvider {
    /**
     * Type 1 needs at least a key and an IV, and type 2 needs at least a key. A null param, any
     * other type or too few entries returns clearText unchanged. This overload always passes
     * isForceByLocal 0 to SM2.
     */
    override fun encrypt(clearText: String, param: SecurityParam?): String {
        var securityType = 0
        var securityParams:Array<String>? = arrayOf()
        if (param != null) {
            securityType = param.securityType
            securityParams = param.securityParams
        }
        if (securityType == 1) {
            if (securityParams != null && securityParams.size >= 2) {
                return AESEncryptByJava(clearText, securityParams[0], securityParams[1])
            }
        }else if (securityType == 2) {
            if (securityParams != null && securityParams.isNotEmpty()) {
                return SM2Encrypt(clearText, securityParams[0],0)
            }
        }
        return clearText
    }

    /**
     * Same dispatch as the two-argument encrypt, but isForceByLocal goes to SM2Encrypt, where a
     * nonzero value leaves the key out; AES ignores it.
     */
    override fun encrypt(clearText: String, param: SecurityParam?, isForceByLocal: Int): String {
        var securityType = 0
        var securityParams:Array<String>? = arrayOf()
        if (param != null) {
            securityType = param.securityType
            securityParams = param.securityParams
        }
        if (securityType == 1) {
            if (securityParams != null && securityParams.size >= 2) {
                return AESEncryptByJava(clearText, securityParams[0], securityParams[1])
            }
        }else if (securityType == 2) {
            if (securityParams != null && securityParams.isNotEmpty()) {
                return SM2Encrypt(clearText, securityParams[0],isForceByLocal)
            }
        }
        return clearText
    }

    /**
     * Mirror of encrypt: type 1 decrypts AES with the key and IV, type 2 asks the SM2 plugin with
     * the entry as a private key, and anything else returns secretText as given.
     */
    override fun decrypt(secretText: String, param: SecurityParam?): String {
        var securityType = 0
        var securityParams:Array<String>? = arrayOf()
        if (param != null) {
            securityType = param.securityType
            securityParams = param.securityParams
        }
        if (securityType == 1) {
            if (securityParams != null && securityParams.size >= 2) {
                return AESDecrypt(secretText,securityParams[0], securityParams[1])
            }
        }else if (securityType == 2) {
            if (securityParams != null && securityParams.isNotEmpty()) {
                return SM2Decrypt(secretText, securityParams[0],0)
            }
        }
        return secretText
    }

    /**
     * As decrypt, but isForceByLocal is forwarded to SM2Decrypt; AES ignores it.
     */
    override fun decrypt(secretText: String, param: SecurityParam?, isForceByLocal: Int): String {
        var securityType = 0
        var securityParams:Array<String>? = arrayOf()
        if (param != null) {
            securityType = param.securityType
            securityParams = param.securityParams
        }
        if (securityType == 1) {
            if (securityParams != null && securityParams.size >= 2) {
                return AESDecrypt(secretText,securityParams[0], securityParams[1])
            }
        }else if (securityType == 2) {
            if (securityParams != null && securityParams.isNotEmpty()) {
                return SM2Decrypt(secretText, securityParams[0],isForceByLocal)
            }
        }
        return secretText
    }

    /**
     * Key and IV are taken from the strings' UTF-8 bytes. An empty key or IV returns clearText
     * unencrypted rather than failing.
     */
    private fun AESEncryptByJava(clearText: String, secretKey: String, vector: String): String{
        if (TextUtils.isEmpty(vector) || TextUtils.isEmpty(secretKey)) {
            return clearText
        }
        try {
            val sourceByte: ByteArray = clearText.toByteArray()
            val ivBytes: ByteArray = vector.toByteArray()
            val keyBytes: ByteArray = secretKey.toByteArray()
            val encryption: ByteArray =
                AESCrypto.encryptData(sourceByte, ivBytes, SecretKeySpec(keyBytes, "AES"))
            // NO_WRAP keeps the Base64 text on one line, so it can go straight into a form value.
            return Base64.encodeToString(encryption, Base64.NO_WRAP)
        } catch (e: Exception) {
            // An IOException fails the request in the interceptor instead of sending the text clear.
            throw IOException(e)
        }
    }

    /**
     * Reverses AESEncryptByJava: it Base64-decodes without wrapping, decrypts with the same key
     * and IV bytes, and builds the string in the default charset. Any failure is rethrown as
     * IOException.
     */
    private fun AESDecrypt(secretText: String,secretKey: String, vector: String): String{
        if (TextUtils.isEmpty(vector) || TextUtils.isEmpty(secretKey)) {
            return secretText
        }
        try {
            val encryption: ByteArray = Base64.decode(secretText, Base64.NO_WRAP)
            val ivBytes: ByteArray = vector.toByteArray()
            val keyBytes: ByteArray = secretKey.toByteArray()
            val decryptedBytes: ByteArray =
                AESCrypto.decryptData(encryption, ivBytes, SecretKeySpec(keyBytes, "AES"))
            return String(decryptedBytes, Charset.defaultCharset())
        } catch (e: Exception) {
            throw IOException(e)
        }
    }

    /**
     * Calls the SM plugin through PluginRouter with method encryptSM2. The public key is sent only
     * when it is non-empty and isForceByLocal is 0.
     */
    private fun SM2Encrypt(clearText: String,pubk: String,isForceByLocal: Int): String {
        val map = HashMap<String, String>()
        map["method"] = "encryptSM2"
        map["plaintext"] = clearText
        if (!TextUtils.isEmpty(pubk) && isForceByLocal == 0) {
            map["pubk"] = pubk
        }
        // The one-element array lets the callback store a value that the method reads once route
        // returns. It starts as an empty string, which is what the method returns if no callback
        // has run by then.
        val result = arrayOf<String?>("")
        PluginRouter.getInstance().route(EpointUtil.getApplication(),
            "sm.provider.operation", map, object : SimpleCallBack<JsonObject> {
                override fun onResponse(obj: JsonObject?) {
                    result[0] = JsonUtil.parseJsonObject(obj, "result")
                }

                override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                    // Without an SM plugin the text goes as it is; a plugin that fails gives none.
                    result[0] = if (PluginRouter.getInstance().hasProvider("sm")) null else clearText
                }
            })
        // A null set by onFailure becomes an IOException instead of a returned string.
        return result[0] ?: throw IOException("SM2 encryption failed")
    }

    /**
     * Same routing as SM2Encrypt, with method decryptSM2; the key is sent as prik under the same
     * conditions.
     */
    private fun SM2Decrypt(secretText: String,key: String,isForceByLocal: Int): String {
        val map = HashMap<String, String>()
        map["method"] = "decryptSM2"
        map["ciphertext"] = secretText
        if (!TextUtils.isEmpty(key) && isForceByLocal == 0) {
            map["prik"] = key
        }
        val result = arrayOf<String?>("")
        PluginRouter.getInstance().route(EpointUtil.getApplication(),
            "sm.provider.operation", map, object : SimpleCallBack<JsonObject> {
                override fun onResponse(obj: JsonObject?) {
                    result[0] = JsonUtil.parseJsonObject(obj, "result")
                }

                // Unlike encryption, every plugin failure gives null, so decryption never falls
                // back to returning the ciphertext.
                override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                    result[0] = null
                }
            })
        return result[0] ?: throw IOException("SM2 decryption failed")
    }
}
