/*
 * Video player screen: initView attaches playback controls and sets the path, then start begins
 * playback. This relies on BaseActivity calling initView before start.
 */
package com.melmera.yjzphf.ui.activity

import android.widget.MediaController
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import kotlinx.android.synthetic.main.activity_play_video.*

/** Plays the video file at extra url. */
class PlayVideoActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_play_video

    override fun initData() {}

    override fun initView() {
        setTop("视频播放")
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(intent.getStringExtra("url"))
    }

    override fun start() {
        videoView.start()
    }
}
