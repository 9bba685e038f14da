package com.melmera.yjzphf.ui.activity.file

/** Exported videos, as PhotoCopyActivity. */
class VideoCopyActivity : PhotoCopyActivity()
