/*
 * Reuses DocumentCopyActivity: with a file extra it copies as usual; without one it only lists the
 * export folder.
 */
package com.melmera.yjzphf.ui.activity.file

/**
 * Exported photos: DocumentCopyActivity's copy into the export folder and its list.
 * "全部文件" opens it without extras: nothing to copy, the folder is only listed.
 */
open class PhotoCopyActivity : DocumentCopyActivity() {
    override fun initData() {
        if (intent.hasExtra("file")) super.initData() else setList()
    }
}
