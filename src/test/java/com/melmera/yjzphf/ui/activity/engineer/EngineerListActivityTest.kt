/*
 * Checks the engineer list against the server's three engineers. Rows show name and position, a
 * logged-out tap starts LoginActivity, and a logged-in tap opens EngineerInfoActivity for that
 * engineer.
 */
package com.melmera.yjzphf.ui.activity.engineer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngineerListActivityTest : AppTest() {
    private fun rowsOf(list: EngineerListActivity): List<View> {
        val recycler = list.findViewById<RecyclerView>(R.id.engineers_recyclerView)
        // Rows load asynchronously; the test data holds three engineers, so waiting for three
        // means the list is complete.
        waitFor { recycler.adapter!!.itemCount == 3 }
        return rows(recycler)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsLoggedOutAndATapAsksForLogin() {
        val list = launch(EngineerListActivity::class.java)
        val rows = rowsOf(list)
        assertEquals(listOf("张工", "李工", "王工"), rows.map { text(it, R.id.tvName) })
        assertEquals("照片恢复工程师", text(rows[0], R.id.tvPosition))
        // Without a token, the tap goes to login instead of to the details.
        rows[0].performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(list)!!.component!!.className)
    }

    @Test
    fun aTapLoggedInShowsTheEngineer() {
        logIn()
        val list = launch(EngineerListActivity::class.java)
        rowsOf(list)[2].performClick()
        // The Intent the list started is replayed into EngineerInfoActivity, which shows the third
        // engineer's fields.
        val info = launch(EngineerInfoActivity::class.java, nextStarted(list))
        assertEquals("王工", text(info.window.decorView, R.id.tvName))
        assertEquals("文档恢复工程师", text(info.window.decorView, R.id.tvPosition))
        assertEquals("擅长 Word、PPT、PDF 文档的恢复与修复。", text(info.window.decorView, R.id.tvIntroduce))
    }
}
