/*
 * Robolectric test of the video scan screen. It puts an mp4, an mkv and a txt file under DingTalk,
 * logs in and opens VideoActivity for the ddVideo source, then checks that only the two videos are
 * counted and listed. Selecting both rows and pressing download must start VideoCopyActivity with
 * both. A long press on the mp4 row must start PlayVideoActivity on that file's path.
 */
package com.melmera.yjzphf.ui.activity.file

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.ui.activity.PlayVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest : AppTest() {
    @Test
    fun scanExportAndPlay() {
        val clip = file("DingTalk/a.mp4", 500)
        file("DingTalk/b.mkv", 4000)
        file("DingTalk/c.txt", 4000)
        logIn()
        val video = launch(VideoActivity::class.java, Intent().putExtra("file", "ddVideo"))
        waitFor { server.asked("user/detail") > 0 }
        // tvTipsc holds the bare count, so waiting on it lets the scan finish before the summary
        // line is compared.
        waitFor { video.findViewById<TextView>(R.id.tvTipsc).text == "2" }
        assertEquals("已扫描到2个视频", video.findViewById<TextView>(R.id.tvTips).text)
        val rows = rows(video.findViewById<RecyclerView>(R.id.imgList))
        rows.forEach { it.performClick() }
        video.findViewById<View>(R.id.downloadBt).performClick()
        var export: Intent? = null
        waitFor { export = nextStarted(video); export != null }
        val copy = launch(VideoCopyActivity::class.java, export)
        assertEquals(2, copy.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)

        rows.first { it.findViewById<TextView>(R.id.tvName).text == "a.mp4" }.performLongClick()
        val player = launch(PlayVideoActivity::class.java, nextStarted(video))
        assertEquals(clip.path, shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoPath)
    }
}
