/*
 * Logs in, opens InformationActivity and waits until the nickname and ID fields show the logged-in
 * account, since the screen fills them only after its request returns.
 */
package com.melmera.yjzphf.ui.activity.home

import android.widget.TextView
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InformationActivityTest : AppTest() {
    @Test
    fun showsTheAccount() {
        logIn()
        val info = launch(InformationActivity::class.java)
        waitFor { info.findViewById<TextView>(R.id.tvNickname).text == "昵称：用户8000" }
        waitFor { info.findViewById<TextView>(R.id.tvId).text == "ID：1" }
    }
}
