/*
 * Document picker: once storage permission is granted, it walks external storage off the main
 * thread for files of the requested kind, then shows them in a three-column grid with selection
 * boxes. The download button needs a token and at least one chosen file. It passes the choice as
 * JSON, plus the kind as extra map, to DocumentCopyActivity.
 */
package com.melmera.yjzphf.ui.activity.file

import android.content.Intent
import android.os.Environment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.FileInfo
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.ui.adapter.ImgAdapter
import com.melmera.yjzphf.utils.FileUtil
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.click
import com.melmera.yjzphf.utils.isNotNull
import com.melmera.yjzphf.utils.toast
import kotlinx.android.synthetic.main.activity_document.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Documents of extra file (word, ppt or pdf) in external storage, to choose and export. */
class DocumentActivity : BaseActivity() {
    /**
     * The kind read from extra file: word, ppt or pdf; any other value matches no files.
     */
    private var string: String? = null
    private val fileData = ArrayList<FileInfo>()
    private val imgAdapter = ImgAdapter()

    override fun layoutId() = R.layout.activity_document

    override fun initData() {
        string = intent.getStringExtra("file")
    }

    override fun initView() {
        setTop("文档选择")
        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter
        // Members see rows without the VIP mark.
        imgAdapter.setMember(SaveUtil.member)
        downloadBt.click {
            if (!isNotNull(SaveUtil.token)) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else if (imgAdapter.list.isEmpty()) {
                toast(this, "请选择文件")
            } else {
                startActivity(
                    Intent(this, DocumentCopyActivity::class.java)
                        .putExtra("file", Gson().toJson(imgAdapter.list)).putExtra("map", string)
                )
            }
        }
        XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                lifecycleScope.launch {
                    // The walk runs on the IO dispatcher. The adapter is touched only after the
                    // walk returns, back on the lifecycle scope's main thread.
                    withContext(Dispatchers.IO) { find(Environment.getExternalStorageDirectory(), extensions()) }
                    imgAdapter.setList(fileData)
                    // Selection boxes appear only once the files are listed.
                    imgAdapter.setBoolean(true)
                }
            }

            override fun onDenied(permissions: List<String>, never: Boolean) {
                toast(this@DocumentActivity, "请打开存储权限")
            }
        })
    }

    private fun extensions() = when (string) {
        "word" -> listOf(".doc", ".docx")
        "ppt" -> listOf(".ppt", ".pptx")
        "pdf" -> listOf(".pdf")
        else -> emptyList()
    }

    private fun find(dir: File, extensions: List<String>) {
        // listFiles gives null for unreadable or non-directory paths, which ends this branch
        // instead of failing.
        for (file in dir.listFiles() ?: return) {
            // Matching ignores case, so "Report.PDF" counts as pdf.
            if (file.isDirectory) find(file, extensions)
            else if (extensions.any { file.name.endsWith(it, true) }) fileData.add(FileUtil.getFileInfoFromFile(file))
        }
    }

    override fun start() {}
}
