/*
 * Builds endpoint addresses from one base: each property is a getter that appends its path to
 * BASE_URL on every read, so changing BASE_URL affects all later requests.
 */
package com.melmera.yjzphf.constant

/** The app's API. BASE_URL is the one setting: -Dapi.base=... for a run, or set by a test. */
object ApiConfig {
    @JvmField
    var BASE_URL: String = System.getProperty("api.base", "http://localhost:8080/")

    val requestRecoverurl get() = BASE_URL + "recover/url"
    val requestValidation get() = BASE_URL + "sms/code"
    val requestLoginValidation get() = BASE_URL + "login/code"
    val requestChannel get() = BASE_URL + "channel"
    val requestUserDetail get() = BASE_URL + "user/detail"
    val requestUserEdit get() = BASE_URL + "user/edit"
    val requestLogout get() = BASE_URL + "user/logout"
    val upNum get() = BASE_URL + "user/up_num"
    val upRemainNum get() = BASE_URL + "user/up_remain_num"
    val engineerList get() = BASE_URL + "engineer/list"
    val feedback get() = BASE_URL + "feedback"
    val requestOrder get() = BASE_URL + "vip/order"
}
