/*
 * Checks that FeedbackActivity refuses blank text with a toast and stays open, and that it sends
 * real text to the server and then finishes with "提交成功".
 */
package com.melmera.yjzphf.ui.activity

import android.view.View
import android.widget.EditText
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest : AppTest() {
    @Test
    fun emptyTextIsRefusedAndTextIsSent() {
        logIn()
        val feedback = launch(FeedbackActivity::class.java)
        // Two spaces count as empty, so the text is trimmed before the check.
        feedback.findViewById<EditText>(R.id.etContent).setText("  ")
        feedback.findViewById<View>(R.id.btSubmit).performClick()
        assertEquals("请输入反馈内容", lastToast())
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.etContent).setText("导出的照片打不开")
        feedback.findViewById<View>(R.id.btSubmit).performClick()
        // The screen finishes only after the server's answer, hence the wait.
        waitFor { feedback.isFinishing }
        assertEquals("提交成功", lastToast())
        assertEquals(listOf("导出的照片打不开"), server.feedback())
    }
}
