/*
 * Checks document scanning and export. DocumentActivity's "file" extra picks word, ppt or pdf, and
 * the scan fills imgList from several folders. Export copies the chosen files into BaiSai/File,
 * which DocumentCopyActivity then lists; rows there open or share a file. An export spends a use
 * only for member type 7.
 */
package com.melmera.yjzphf.ui.activity.file

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.ui.activity.VipActivity
import com.melmera.yjzphf.ui.activity.home.HomeActivity
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentActivityTest : AppTest() {
    private fun find(type: String, count: Int): DocumentActivity {
        val documents = launch(DocumentActivity::class.java, Intent().putExtra("file", type))
        // The scan runs asynchronously, so the activity is returned only once the expected number
        // of rows has arrived.
        waitFor { documents.findViewById<RecyclerView>(R.id.imgList).adapter!!.itemCount == count }
        return documents
    }

    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    /** Chooses every document found and exports them. */
    private fun export(documents: DocumentActivity): DocumentCopyActivity {
        // Clicking a row chooses it, so clicking each one chooses them all.
        rows(documents.findViewById(R.id.imgList)).forEach { it.performClick() }
        documents.findViewById<View>(R.id.downloadBt).performClick()
        return launch(DocumentCopyActivity::class.java, nextStarted(documents))
    }

    private val exported get() = File(Environment.getExternalStorageDirectory(), "BaiSai/File")

    @Test
    fun eachTypeFindsItsOwnFiles() {
        file("tencent/MicroMsg/Download/a.doc", 10)
        file("Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/b.DOCX", 10)
        file("Download/c.pdf", 10)
        file("Download/d.pptx", 10)
        file("Download/e.txt", 10)
        // a.doc and b.DOCX both count as word, so matching ignores case; e.txt matches no type,
        // and d.pptx matches only ppt.
        assertEquals(listOf("a.doc", "b.DOCX"), names(find("word", 2).findViewById(R.id.imgList)).sorted())
        assertEquals(listOf("d.pptx"), names(find("ppt", 1).findViewById(R.id.imgList)))
        assertEquals(listOf("c.pdf"), names(find("pdf", 1).findViewById(R.id.imgList)))
    }

    @Test
    fun exportNeedsALoginAndAChoice() {
        file("Download/c.pdf", 10)
        val documents = find("pdf", 1)
        // When logged out, export goes to LoginActivity before any choice is checked.
        documents.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(documents)!!.component!!.className)
        logIn()
        documents.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals("请选择文件", lastToast())
    }

    @Test
    fun exportCopiesOnceByNameAndListsTheFolder() {
        file("Download/report.pdf", 10)
        // Two files share the name report.pdf, at 10 and 20 bytes; only one report.pdf ends up
        // exported.
        file("tencent/QQfile_recv/report.pdf", 20)
        file("Download/plan.pdf", 30)
        File(exported, "old.docx").apply { parentFile!!.mkdirs(); writeText("x") }
        logIn()
        val copy = export(find("pdf", 3))
        // The list shows the whole folder, including the earlier old.docx, not only what was just
        // copied.
        assertEquals(listOf("old.docx", "plan.pdf", "report.pdf"), names(copy.findViewById(R.id.recycler)))
        assertEquals(listOf("old.docx", "plan.pdf", "report.pdf"), exported.list()!!.sorted())
    }

    @Test
    fun aTapOpensAndALongPressSharesTheFile() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        file("Download/plan.pdf", 30)
        logIn()
        val copy = export(find("pdf", 1))
        val row = rows(copy.findViewById(R.id.recycler))[0]
        row.performClick()
        val view = nextStarted(copy)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The URI uses the package's fileprovider authority and the provider's external root.
        assertEquals(Uri.parse("content://com.melmera.yjzphf.fileprovider/external/BaiSai/File/plan.pdf"), view.data)
        row.performLongClick()
        // A share goes through a chooser, so the real intent is the chooser's EXTRA_INTENT.
        val share = nextStarted(copy)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(view.data, share.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun exportSpendsAUseOnlyForTypeSevenWithUsesLeft() {
        file("Download/plan.pdf", 30)
        logIn()
        server.makeMember(MOBILE, 1_900_000_000L, 7, 3)
        // Launching HomeActivity gets the new member type saved, which the next wait checks.
        launch(HomeActivity::class.java)
        waitFor { SaveUtil.getMemberNum() == 7 }
        export(find("pdf", 1))
        // With member type 7 and uses left, one export makes one up_remain_num request, and the
        // VIP page then shows 2 of the 3 uses left.
        waitFor { server.asked("user/up_remain_num") == 1 }
        val vip = launch(VipActivity::class.java)
        waitFor { vip.findViewById<TextView>(R.id.tvState).text == "还剩2次使用次数" }

        server.makeMember(MOBILE, 1_900_000_000L, 1, 2)
        launch(HomeActivity::class.java)
        waitFor { SaveUtil.getMemberNum() == 1 }
        export(find("pdf", 2)) // the export folder's copy is found too
        // No request is expected, so the test cannot wait for one; 100 ms of real time lets a
        // stray request arrive before the count is checked.
        Thread.sleep(100)
        assertEquals(1, server.asked("user/up_remain_num"))
    }
}
