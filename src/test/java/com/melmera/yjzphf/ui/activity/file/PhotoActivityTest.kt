/*
 * Checks PhotoActivity, whose "file" extra names the category to scan. The scan counts images over
 * 1 KB, shows progress and a count, and fills imgList with rows that can be chosen. Export goes to
 * LoginActivity when logged out. Within the quota it copies into BaiSai/File for
 * PhotoCopyActivity; over the quota it opens VipActivity on vivo or the chat on huawei. A long
 * press previews a picture, and a refused all-files permission leads to the app settings.
 */
package com.melmera.yjzphf.ui.activity.file

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.bean.FileInfo
import com.melmera.yjzphf.chat.MyChatActivity
import com.melmera.yjzphf.ui.activity.VipActivity
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.ui.adapter.ImgAdapter
import com.melmera.yjzphf.utils.APKVersionCodeUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.view.CircleProgressView
import com.white.progressview.HorizontalProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoActivityTest : AppTest() {
    /** The scan's result, once the quota has come (with a token). */
    private fun scan(category: String): PhotoActivity {
        // The user/detail count from before launch lets the wait below tell a new quota request
        // from earlier ones.
        val asked = server.asked("user/detail")
        val photo = launch(PhotoActivity::class.java, Intent().putExtra("file", category))
        // With a token, the scan also fetches the quota, and a later export depends on it, so the
        // test waits for that request as well as for 100%.
        if (SaveUtil.token != null) waitFor { server.asked("user/detail") > asked }
        waitFor { photo.findViewById<TextView>(R.id.tvstart).text == "100%" }
        return photo
    }

    private fun choose(photo: PhotoActivity, count: Int) =
        rows(photo.findViewById<RecyclerView>(R.id.imgList)).take(count).forEach { it.performClick() }

    private fun export(photo: PhotoActivity): Intent? {
        photo.findViewById<View>(R.id.downloadBt).performClick()
        var started: Intent? = null
        // Some screens start only after a server answer, so the test polls for the first started
        // Intent.
        waitFor { started = nextStarted(photo); started != null }
        return started
    }

    @Test
    fun scanCollectsImagesOverOneKilobyte() {
        file("DCIM/Camera/a.jpg", 2000)
        file("Pictures/b.png", 3000)
        // A file of exactly 1024 bytes is left out, so only files larger than 1 KB count;
        // notes.txt is left out at any size.
        file("DCIM/Camera/thumb.jpg", 1024)
        file("DCIM/Camera/notes.txt", 5000)
        val photo = scan("img")
        assertEquals("2", photo.findViewById<TextView>(R.id.tvTipsc).text)
        // DCIM/Camera and Pictures are both scanned for "img", which gives a.jpg and b.png.
        assertEquals("已扫描到2张图片", photo.findViewById<TextView>(R.id.tvTips).text)
        assertEquals(2, photo.findViewById<RecyclerView>(R.id.imgList).adapter!!.itemCount)
        assertEquals(100, photo.findViewById<CircleProgressView>(R.id.progressc).progress)
        assertEquals(100, photo.findViewById<HorizontalProgressView>(R.id.progressb).progress)
    }

    @Test
    fun fiveThousandImagesCountUpFromZeroPercent() {
        // Each file is 1025 bytes, one over the limit, so every file counts.
        repeat(5000) { file("DCIM/Camera/$it.jpg", 1025) }
        val photo = launch(PhotoActivity::class.java, Intent().putExtra("file", "img"))
        waitFor { photo.findViewById<TextView>(R.id.tvTips).text.isNotEmpty() }
        // With 5000 files, the first state shown is 0%, so the count starts at zero rather than
        // jumping to the total.
        assertEquals("0%", photo.findViewById<TextView>(R.id.tvstart).text)
        assertEquals("已扫描到0张图片", photo.findViewById<TextView>(R.id.tvTips).text)
        waitFor { photo.findViewById<TextView>(R.id.tvstart).text == "100%" }
        assertEquals("5000", photo.findViewById<TextView>(R.id.tvTipsc).text)
    }

    @Test
    fun aTapTogglesTheChoiceAndNonMembersSeeTheVipMark() {
        file("DCIM/Camera/a.jpg", 2000)
        val photo = scan("img")
        val adapter = photo.findViewById<RecyclerView>(R.id.imgList).adapter as ImgAdapter
        val taps = mutableListOf<Boolean>()
        // The listener gets true when a row becomes chosen and false when it is unchosen.
        adapter.setOnItemClickListener { _, _, data -> taps.add(data) }
        val row = rows(photo.findViewById(R.id.imgList))[0]
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvVip).visibility)
        row.performClick()
        // adapter.list holds the chosen files: one after the first tap, none after the second.
        assertEquals(1, adapter.list.size)
        assertTrue(row.findViewById<CheckBox>(R.id.cbSelect).isChecked)
        row.performClick()
        assertEquals(0, adapter.list.size)
        assertEquals(listOf(true, false), taps)
        // setMember(true) hides the VIP mark once the rows are laid out again.
        adapter.setMember(true)
        assertEquals(View.GONE, rows(photo.findViewById(R.id.imgList))[0].findViewById<View>(R.id.tvVip).visibility)
    }

    @Test
    fun nothingFoundShowsTheEmptyPanel() {
        file("DCIM/Camera/a.jpg", 2000)
        // Nothing in DCIM is found for "qqimg", so the empty panel shows and the bottom bar is
        // hidden.
        val photo = scan("qqimg")
        assertEquals(View.VISIBLE, photo.findViewById<View>(R.id.no_more).visibility)
        assertEquals(View.GONE, photo.findViewById<View>(R.id.bottomLin).visibility)
    }

    @Test
    fun exportWithinQuotaCopiesAndListsTheChosenFiles() {
        // "wximg" scans subfolders of tencent/MicroMsg, so both files are found.
        file("tencent/MicroMsg/x/a.jpg", 2000)
        file("tencent/MicroMsg/y/b.jpg", 2000)
        logIn()
        val photo = scan("wximg")
        choose(photo, 2)
        val copy = launch(PhotoCopyActivity::class.java, export(photo))
        assertEquals(2, copy.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        assertTrue(File(Environment.getExternalStorageDirectory(), "BaiSai/File/a.jpg").exists())
        // "全部文件" lists the export folder without copying
        photo.findViewById<View>(R.id.allTV).performClick()
        val all = launch(PhotoCopyActivity::class.java, nextStarted(photo))
        // Both copies are now in the folder, so the full listing also has two rows.
        assertEquals(2, all.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
    }

    @Test
    fun overQuotaOpensVipForVivoAndTheChatForHuawei() {
        // A quota of one image against two chosen images puts the export over the limit.
        server.data.getAsJsonObject("quota").addProperty("upimg_num", 1)
        file("DCIM/Camera/a.jpg", 2000)
        file("DCIM/Camera/b.jpg", 2000)
        // Channel status -1 is the same setting under which MyChatActivityTest's link opens the
        // chat.
        server.data.getAsJsonObject("channel").addProperty("status", -1)
        logIn()
        var photo = scan("img")
        choose(photo, 2)
        assertEquals(VipActivity::class.java.name, export(photo)!!.component!!.className)

        // The scan and choice are the same as above; only the flavor differs.
        APKVersionCodeUtils.flavor = "huawei"
        photo = scan("img")
        choose(photo, 2)
        assertEquals(MyChatActivity::class.java.name, export(photo)!!.component!!.className)
        // On huawei, the export also posts "图片导出" to the YOUR_KEFU_IM_NUMBER conversation.
        assertEquals("图片导出", ChatClient.getInstance().chatManager().getConversation("YOUR_KEFU_IM_NUMBER").last().text)
    }

    @Test
    fun exportNeedsAChoiceAndALogin() {
        file("DCIM/Camera/a.jpg", 2000)
        var photo = scan("img")
        // When logged out, export goes to LoginActivity even with nothing chosen.
        assertEquals(LoginActivity::class.java.name, export(photo)!!.component!!.className)
        logIn()
        photo = scan("img")
        photo.findViewById<View>(R.id.downloadBt).performClick()
        waitFor { lastToast() == "请选择图片" }
    }

    @Test
    fun longPressPreviewsThePicture() {
        file("DCIM/Camera/a.jpg", 2000)
        logIn()
        val photo = scan("img")
        rows(photo.findViewById<RecyclerView>(R.id.imgList))[0].performLongClick()
        val show = launch(PhotoShowActivity::class.java, nextStarted(photo))
        assertEquals("a.jpg", show.findViewById<TextView>(R.id.tvName).text)
        // The file reaches PhotoShowActivity as FileInfo JSON in the "file" extra.
        assertEquals("a.jpg", Gson().fromJson(show.intent.getStringExtra("file"), FileInfo::class.java).fileName)
    }

    @Test
    fun deniedStorageToastsAndOpensTheAppSettings() {
        val app = RuntimeEnvironment.getApplication()
        // Setting the all-files-access app op to MODE_ERRORED makes the app see the permission as
        // refused.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(MANAGE_EXTERNAL_STORAGE_OP, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        val photo = launch(PhotoActivity::class.java, Intent().putExtra("file", "img"))
        // Launching with the permission refused starts the all-files-access settings screen at
        // once.
        val asked = nextStarted(photo)!!
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.action)
        // Returning from that screen with RESULT_CANCELED, with the permission still refused,
        // shows the toast and opens the app's details settings.
        shadowOf(photo).receiveResult(asked, Activity.RESULT_CANCELED, null)
        assertEquals("请打开存储权限", lastToast())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(photo)!!.action)
    }

    companion object {
        const val MANAGE_EXTERNAL_STORAGE_OP = 92
    }
}
