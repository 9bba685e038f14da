/*
 * Sends GET or JSON POST requests through one shared OkHttpClient and hands each answer back on
 * the main thread. Both builders feed call, which enqueues the request and turns a 2xx body that
 * parses as a JSON object into onSuccess, and anything else into onError. The single instance
 * comes from the lazy companion.
 */
package com.melmera.yjzphf.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** JSON requests; the answer reaches the callback on the main thread. */
class OkHttpUtils private constructor() {
    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    fun postJson(url: String, json: String, callBack: HttpCallBack) =
        call(Request.Builder().url(url).post(json.toRequestBody("application/json; charset=utf-8".toMediaType())).build(), callBack)

    fun getJson(url: String, params: Map<String, String>, callBack: HttpCallBack) {
        val builder = url.toHttpUrl().newBuilder()
        // Each pair is added as a percent-encoded query parameter; toHttpUrl throws
        // IllegalArgumentException on a URL it cannot parse.
        params.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        call(Request.Builder().url(builder.build()).build(), callBack)
    }

    private fun call(request: Request, callBack: HttpCallBack) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callBack.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the body has been read; the code and isSuccessful
                // can still be read after that.
                val body = response.use { it.body?.string() }
                val data = try {
                    // A null body becomes an empty string, which JSONObject rejects, so a 200 with
                    // no body reaches onError as "HTTP 200: null".
                    if (response.isSuccessful) JSONObject(body ?: "") else null
                } catch (e: JSONException) {
                    null
                }
                main.post { if (data != null) callBack.onSuccess(data) else callBack.onError("HTTP ${response.code}: $body") }
            }
        })
    }

    companion object {
        private val utils by lazy { OkHttpUtils() }

        @JvmStatic
        fun getInstance() = utils
    }
}
