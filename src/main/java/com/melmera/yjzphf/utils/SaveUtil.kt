/*
 * Reads and writes the app's saved values in one private SharedPreferences file, which is looked
 * up again through BaseApplication.mContext on every access. Setters use apply, so a new value can
 * be read at once while the disk write happens later.
 */
package com.melmera.yjzphf.utils

import android.content.Context
import com.melmera.yjzphf.base.BaseApplication

/** What the app keeps between starts, in SharedPreferences. */
object SaveUtil {
    private val sp get() = BaseApplication.mContext.getSharedPreferences("yjzphf", Context.MODE_PRIVATE)

    /**
     * The JvmName pair stops the property's accessors from clashing on the JVM with getToken()
     * below.
     */
    var token: String?
        @JvmName("readToken") get() = sp.getString("token", null)
        @JvmName("writeToken") set(value) = sp.edit().putString("token", value).apply()

    /** JSON of the logged-in LoginResponse.UserBean */
    var userBean: String?
        get() = sp.getString("userBean", null)
        set(value) = sp.edit().putString("userBean", value).apply()

    /** the user has a membership (member_time) */
    var member: Boolean
        get() = sp.getBoolean("member", false)
        set(value) = sp.edit().putBoolean("member", value).apply()

    /** the channel is audited (isAudit 1) */
    var examine: Boolean
        get() = sp.getBoolean("examine", false)
        set(value) = sp.edit().putBoolean("examine", value).apply()

    fun getToken() = token

    /**
     * Returns 0 when no member type was ever saved; getRemainNum does the same for the remaining
     * count.
     */
    fun getMemberNum() = sp.getInt("member_type", 0)

    fun setMemberNum(memberType: Int) = sp.edit().putInt("member_type", memberType).apply()

    fun getRemainNum() = sp.getInt("remain_num", 0)

    fun setRemainNum(remainNum: Int) = sp.edit().putInt("remain_num", remainNum).apply()
}
