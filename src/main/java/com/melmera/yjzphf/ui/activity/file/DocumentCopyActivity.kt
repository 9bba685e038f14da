/*
 * Copies the files passed as JSON in the "file" extra into a fixed export folder on external
 * storage, then shows that folder's contents in a two-column grid. A click opens a file and a long
 * click shares it; each logs an analytics event whose label depends on the "map" extra. setCopy
 * reads fileData, so initData must have parsed the extra before initView runs. For member number 7
 * with remaining uses above zero, initData also posts to the upRemainNum endpoint.
 */
package com.melmera.yjzphf.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.FileInfo
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.adapter.ZipShowAdapter
import com.melmera.yjzphf.utils.BooleanUtil
import com.melmera.yjzphf.utils.FileUtil
import com.melmera.yjzphf.utils.Logger
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import java.io.File
import org.json.JSONObject

open class DocumentCopyActivity : BaseActivity() {
    /**
     * Raw JSON list of files from the "file" extra; Gson parses it into fileData.
     */
    private var fileJson: String? = null
    /**
     * Type key from the "map" extra; only "pdf", "ppt" and "word" add a label, and any other value
     * sends the event with an empty map.
     */
    private var mapStr:String? = null
    /**
     * Export folder under the external storage root; both copying and listing use it.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/BaiSai/File"
    private var fileData = ArrayList<FileInfo>()
    /**
     * The listing handed to the adapter; setList clears and refills this same instance.
     */
    private val fileList = ArrayList<FileInfo>()
    private val mAdapter = ZipShowAdapter()
    private var state = 0

    override fun layoutId(): Int {
        return R.layout.activity_document_copy
    }

    override fun initData() {
        if (intent != null) {
            fileJson = intent.getStringExtra("file")
            mapStr = intent.getStringExtra("map")
            // The TypeToken keeps the generic element type, so Gson builds an ArrayList of
            // FileInfo rather than raw maps.
            val type = object : TypeToken<ArrayList<FileInfo?>?>() {}.type
            fileData = Gson().fromJson(fileJson, type)
            // The request fires only when the member number is 7 and the remaining count is
            // positive; its response is only logged, and no local count changes here.
            if (SaveUtil.getMemberNum()==7){
                if (SaveUtil.getRemainNum()>0){
                    upRemainNum()
                }
            }
        }
    }


    private fun setCopy() {
        for (i in fileData.indices) {
            // The target is path + separator + "/" + name, so "a.pdf" with a "/" separator gives
            // ".../BaiSai/File//a.pdf"; files already present are skipped rather than copied
            // again.
            val pathName = path + File.separator + "/" + fileData[i].fileName
            if (!BooleanUtil.isFileExitFile(pathName)) {
                val file = File(fileData[i].filePath)
                val desFile = File(pathName)
                file.copyTo(desFile)
            }
            // The grid is refreshed only after the last index, so an empty fileData never calls
            // setList from here.
            if (i==fileData.size-1){
                setList()
            }
        }

    }

    protected fun setList() {
        // Clearing first keeps repeated calls from duplicating entries.
        fileList.clear()
        // Each getFilesAllName call reads the folder again; the list is built only when the result
        // is non-null and non-empty.
        if (BooleanUtil.getFilesAllName(path)!=null&&BooleanUtil.getFilesAllName(path).size>0) {
            val listAll = BooleanUtil.getFilesAllName(path)
            if (!listAll.isEmpty()) {
                for (i in listAll.indices) {
                    val fileInfo = FileUtil.getFileInfoFromFile(File(listAll[i]))
                    fileList.add(fileInfo)
                }
            }
        }
        // With an empty or missing folder, the adapter receives the cleared, empty list.
        mAdapter.setList(fileList)
    }

    override fun initView() {
        setTop("导出列表")
        val backImage = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        backImage?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        // Two columns per row.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // Copying runs synchronously inside initView, before the click listeners are attached.
        setCopy()
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View, item: FileInfo) {
                val map: MutableMap<String, String> = HashMap()
                // A `when` with no else branch: unmatched types add no label.
                when (mapStr) {
                    "pdf" -> {
                        map["name"] = "pdf—查看"
                    }
                    "ppt" -> {
                        map["name"] = "ppt—查看"
                    }
                    "word" -> {
                        map["name"] = "word—查看"
                    }
                }
                MobclickAgent.onEvent(this@DocumentCopyActivity, "file_click", map)
                // The file is opened by its path in the export folder, not by its original source
                // path.
                FileUtil.openFileByPath(this@DocumentCopyActivity, item.filePath)
            }
        })
        mAdapter.setLongItemClickListener(object : ZipShowAdapter.LongItemClickListener{
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                val map: MutableMap<String, String> = HashMap()
                when (mapStr) {
                    "pdf" -> {
                        map["name"] = "pdf—分享"
                    }
                    "ppt" -> {
                        map["name"] = "ppt—分享"
                    }
                    "word" -> {
                        map["name"] = "word—分享"
                    }
                }
                MobclickAgent.onEvent(this@DocumentCopyActivity, "file_click", map)
                // A long click shares the file through FileUtil instead of opening it.
                FileUtil.shareFile(this@DocumentCopyActivity,item.filePath)
            }
        })
    }

    override fun start() {

    }

    /** Spends one of a type-7 member's remaining uses on this export. */
    private fun upRemainNum() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.upRemainNum, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "upRemainNum data:$data")
            }

            override fun onError(meg: String?) {
                Logger.d("test", "upRemainNum meg:$meg")
            }
        })
    }

    //Android获取一个SD卡中所有图片的信息
    fun DirAndroid(dirFile: File) {
        // Walks the tree depth-first. Files whose names end in one of the listed extensions,
        // matched case-sensitively, are passed to getFileInfoFromFile.
        if (dirFile.exists()) {
            val files = dirFile.listFiles() ?: return
            for (file in files) {
                if (file.isDirectory) {
                    DirAndroid(file)
                } else {
                    val fileName = file.name
                    //判断文件是否为图片文件
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp") || fileName.endsWith(".gif") || fileName.endsWith(".png")
                        || fileName.endsWith(".icon") || fileName.endsWith(".emf") || fileName.endsWith(".tif") || fileName.endsWith(".wmf")
                    ) {
                        // The separator is added only when the directory path lacks a trailing
                        // one, so "/a" with "x.png" gives "/a/x.png".
                        if (dirFile.path.endsWith(File.separator)) {
                            FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        } else {
                            FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts true and is set true again only on a matching, fully granted permission result.
     */
    private var permissionFlag = true
    /**
     * Request code compared in onRequestPermissionsResult; it is 0.
     */
    private var PERMISSION_STATUS = 0
    /**
     * 响应授权
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a result with this request code whose first five entries are all granted sets
        // permissionFlag; otherwise a message is logged and the flag keeps its value.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            } else {
                Log.d(TAG, "onRequestPermissionsResult: +++++++++++++请打开手机相应权限")
            }
        }
    }
}
