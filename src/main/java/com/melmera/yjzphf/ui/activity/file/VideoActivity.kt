/*
 * Lists the video files found on external storage for one chosen source and shows them in a
 * three-column grid. Export is gated on a server-side allowance or on membership. The "file" extra
 * read in initData picks the category. Once the storage permission is granted, getDate walks the
 * matching folders on the IO dispatcher and fills imageData. A handler message on the main thread
 * then gives that list to the adapter and plays a staged count-up in a popup. The download button
 * compares the adapter list with the allowance fetched by start, then either reports the count
 * through upNum or routes the user to a chat or membership screen.
 */
package com.melmera.yjzphf.ui.activity.file

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.FileInfo
import com.melmera.yjzphf.bean.LoginResponse
import com.melmera.yjzphf.bean.UploadVideoResponse
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.chat.MyChatActivity
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.PlayVideoActivity
import com.melmera.yjzphf.ui.activity.VipActivity
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.ui.adapter.ImgAdapter
import com.melmera.yjzphf.utils.APKVersionCodeUtils
import com.melmera.yjzphf.utils.FileUtil
import com.melmera.yjzphf.utils.Logger
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.click
import com.melmera.yjzphf.utils.isNotNull
import com.melmera.yjzphf.utils.toast
import com.melmera.yjzphf.view.CircleProgressView
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent
import com.white.progressview.HorizontalProgressView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The all-files, long-press and download actions check SaveUtil.token first and open LoginActivity
 * when it is missing.
 */
class VideoActivity : BaseActivity() {
    /**
     * Category key from the "file" extra. getDate, setDate and upNum handle only "video",
     * "qqVideo", "ddVideo" and "wxVideo", so any other value scans no folder.
     */
    private var category: String? = null
    /**
     * Shared result list. The directory walkers fill it on the IO dispatcher, and setDate reads it
     * on the main thread only after the coroutine's withContext block has returned.
     */
    private val imageData = ArrayList<FileInfo>()
    private val imageTypeData = ArrayList<FileInfo>()
    private val FileList = ArrayList<FileInfo>()
    var dirAllStrArr: java.util.ArrayList<String> = java.util.ArrayList()   //存储文件夹目录
    var wxOldPath = Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"    //微信旧版本路径
    var wxPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"   //微信新版本路径
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"  //QQ旧版本路径
    var qqPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"   //QQ新版本路径
    val sdpath = Environment.getExternalStorageDirectory().absolutePath
    /**
     * imgAdapter.list is what the download button counts and what upNum serializes into the "file"
     * extra for the copy screen.
     */
    private var imgAdapter = ImgAdapter()
    /**
     * Export allowance, copied from upvideo_num in start. It stays 0 until that request succeeds,
     * so until then a non-member with any non-empty adapter list falls into the gated branch of
     * the download button.
     */
    private var size = 0
    /**
     * Remaining steps of the count-up. It is set in message 2 and counted down by each message 4
     * until it reaches 0, which shows 100%.
     */
    private var nums = 0
    /**
     * Number of videos found. setDate sets it from imageData.size, and it drives both the count-up
     * figures and the empty-result branch.
     */
    private var maxSize = 0
    /**
     * popview and mPopupWindow are created in setPopWindow. Handler messages 2, 3 and 4 and
     * onDestroy all use them, so they rely on initView having run first.
     */
    private lateinit var popview: View
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var intents: Intent
    private var permissionFlag = true
    /**
     * Request code compared in onRequestPermissionsResult; it stays 0.
     */
    private var PERMISSION_STATUS = 0
    /**
     * Built during construction on the main thread, so its messages run there. Message 2 starts
     * the count-up, 4 advances it every 1.5 s, 3 closes the popup, and 1 only refreshes the grid.
     */
    var handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Refresh only: rebinds imageData to the adapter and recomputes maxSize without
            // touching the popup.
            if (msg.what == 1) {
                setDate()
            } else if (msg.what == 2) {
                hideLoading()
                setDate()
                // Dims the window behind the popup. Message 3, the empty-result branch and the
                // popup's dismiss listener set it back to 1.
                bgAlpha(0.5f)
                mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                // Turns the scan result into a staged count-up. nums is the number of steps left.
                // For example, with maxSize 1200: nums = 1200/500 + 1 = 3, the first shown
                // percentage is 100 - 30 = 70, and the shown count is 70 * (1200/100) = 840. nums is
                // at most 10, so from 4500 videos on the first step shows 0%.
                nums = minOf((maxSize / 500) + 1, 10)
                val percent = 100 - nums * 10
                // The integer division happens first, so below 100 videos every intermediate count
                // shows 0; for example, maxSize 80 gives 80 / 100 = 0.
                val count = percent *(maxSize / 100)
                // Counts this step off before the first message 4, which then shows the next 10%
                // band.
                nums -= 1
                popview.findViewById<TextView>(R.id.numTV).text = "${percent}%"
                findViewById<TextView>(R.id.tvstart).text = "${percent}%"
                findViewById<HorizontalProgressView>(R.id.progressb).progress = percent
                findViewById<CircleProgressView>(R.id.progressc).progress = percent
                popview.findViewById<TextView>(R.id.content).text = "已扫描到${count}个视频"
                findViewById<TextView>(R.id.tvTips).text = "已扫描到${count}个视频"
                findViewById<TextView>(R.id.tvTipsc).text = "${count}"
                // Schedules the next step 1.5 s later; removeCallbacksAndMessages in onDestroy
                // cancels the chain.
                val message = Message().apply { what = 4 }
                sendMessageDelayed(message, 1500)
            } else if (msg.what == 3) {
                bgAlpha(1f)
                mPopupWindow.dismiss()
            } else if (msg.what == 4) {
                Log.d(TAG, "handleMessage: ++++++++++++++"+nums)
                val percent = 100 - nums * 10
                val count = percent *(maxSize / 100)
                popview.findViewById<TextView>(R.id.numTV).text = "${percent}%"
                findViewById<TextView>(R.id.tvstart).text = "${percent}%"
                findViewById<HorizontalProgressView>(R.id.progressb).progress = percent
                findViewById<CircleProgressView>(R.id.progressc).progress = percent

                // On the final step the figure is maxSize itself rather than percent * (maxSize /
                // 100), which would drop the remainder: 1250 would otherwise show 1200.
                if(percent == 100){
                    // A zero result skips the 2 s hold. With maxSize 0, nums starts at 1, so the
                    // user sees 90% with count 0, and then this branch closes the popup, hides the
                    // bottom bar and shows no_more.
                    if (maxSize != 0){
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}个视频"
                        findViewById<TextView>(R.id.tvTips).text = "已扫描到${maxSize}个视频"
                        findViewById<TextView>(R.id.tvTipsc).text = "${maxSize}"
                        // Leaves the exact total on screen for 2 s before message 3 closes the
                        // popup.
                        val message = Message().apply { what = 3 }
                        sendMessageDelayed(message, 2000)
                    }else{
                        bgAlpha(1f)
                        mPopupWindow.dismiss()
                        findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                    }
                }else{
                    nums-=1
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${count}个视频"
                    findViewById<TextView>(R.id.tvTips).text = "已扫描到${count}个视频"
                    findViewById<TextView>(R.id.tvTipsc).text = "${count}"
                    val message = Message().apply { what = 4 }
                    sendMessageDelayed(message, 1500)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending count-up steps, so no message 4 runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initData() {
        if (intent != null) {
            // The extra becomes the category key that getDate, setDate and upNum switch on.
            category = intent.getStringExtra("file")
        }
    }

    /**
     * The adapter and popup are set up before the permission request, because the grant callback
     * leads to handler message 2, which uses both.
     */
    override fun initView() {
        setTop("视频选择")
        // Logs an analytics event labelled for all files, then opens VideoCopyActivity with no
        // extras.
        click(findViewById<TextView>(R.id.allTV)) {
            if (SaveUtil.token.isNotNull()) {
                val myMap = HashMap<String, String>();
                myMap["name"] = "全部文件"
                MobclickAgent.onEvent(this@VideoActivity, "img_click", myMap);
                intents = Intent(this@VideoActivity, VideoCopyActivity::class.java)
                startActivity(intents)
            } else {
                startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
            }
        }
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this@VideoActivity,
                R.drawable.black_back2
            )
        )
        findViewById<TextView>(R.id.allTV).setVisibility(View.VISIBLE)
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        // Passes the stored membership flag to the adapter at setup time.
        imgAdapter.setMember(SaveUtil.member)
        setPopWindow()
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, info: FileInfo, check: Boolean) {
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(position: Int, info: FileInfo) {
                // A long press plays the video: its filePath goes to PlayVideoActivity as the
                // "url" extra.
                if (SaveUtil.token.isNotNull()) {
                    val intent = Intent(this@VideoActivity, PlayVideoActivity::class.java)
                    intent.putExtra("url",info.filePath)
                    startActivity(intent)
                } else {
                    startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
                }
            }
        })
        click(findViewById<Button>(R.id.downloadBt)){
            if (isNotNull(SaveUtil.token)) {
                // Export is blocked only when the adapter list is larger than the allowance and
                // the user is not a member. With size 5, six entries give 5 - 6 = -1 and are
                // blocked, while three give 5 - 3 = 2 and go on to upNum(3).
                if (size - imgAdapter.list.size < 0 && !SaveUtil.member) {
                    // Blocked users are routed by build flavor: one flavor value opens a support
                    // chat, another opens VipActivity, and for any other flavor the click has no
                    // effect.
                    if (APKVersionCodeUtils.getFlavor() == "huawei"){
                        if (SaveUtil.token.isNotNull()) {
                            // The chat opens only when the chat client already has a logged-in
                            // session; otherwise this click does nothing.
                            if (ChatClient.getInstance().isLoggedInBefore) {
                                //获取到用户详细信息
                                UIProvider.getInstance()
                                    .setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                        loadUserProfile(
                                            context,
                                            message,
                                            userAvatarView,
                                            usernickView
                                        )
                                    }
                                // Builds the chat screen intent. The provider registered just
                                // above makes the avatars and nicknames shown there come from
                                // loadUserProfile.
                                val intents = IntentBuilder(this@VideoActivity)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                                    .setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()
                                // Sends a text message into the conversation before opening it.
                                val message = com.hyphenate.chat.Message.createTxtSendMessage("视频导出", "YOUR_KEFU_IM_NUMBER")
                                ChatClient.getInstance().chatManager().sendMessage(message)
                                startActivity(intents);
                            }
                        } else {
                            startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
                        }
                    } else if (APKVersionCodeUtils.getFlavor() == "vivo") {
                        val intent = Intent(this@VideoActivity, VipActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    // Within the allowance, an empty list only shows a toast. Otherwise the count
                    // goes to the server first, and the copy screen opens from upNum's success
                    // callback.
                    if(imgAdapter.list.size > 0){
                        upNum(imgAdapter.list.size)
                    }else{
                        toast(this@VideoActivity, "请选择视频")
                    }

                }
            } else {
                startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
            }
        }
        // Requests the all-files storage permission through XXPermissions; scanning starts only
        // from the grant callback.
        XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(object : OnPermissionCallback {

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // The loading indicator stays up through the whole walk and is hidden by handler
                // message 2.
                if (all) {
                    showLoading("正在加载中")
                    // lifecycleScope runs on the main dispatcher, so the walk is moved to IO. The
                    // message is sent after withContext returns, that is, once the scan is
                    // complete.
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            getDate()
                        }
                        val message = Message().apply { what = 2 }
                        handler.sendMessage(message)
                    }
                }
            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                // When the user has chosen not to be asked again, the permission settings page is
                // opened so the permission can be granted by hand. Otherwise only a toast is shown
                // and no scan starts.
                if (doNotAskAgain) {
                    toast(this@VideoActivity, "请打开存储权限")
                    XXPermissions.startPermissionActivity(this@VideoActivity, permissions);
                } else {
                    toast(this@VideoActivity, "请打开存储权限")
                    Log.d("TAG", "onDenied: +++++++++++1")
                }
            }
        })
    }

    /**
     * Supplies the avatar and nickname for each chat message. Received messages use the agent and
     * official-account data carried by the message, and sent ones use the stored user profile.
     */
    private fun loadUserProfile(
        context: Context, message: com.hyphenate.chat.Message,
        userAvatarView: ImageView?, usernickView:
        TextView?
    ) {
        if (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) {
            //加载显示的客服的用户头像和昵称
            val agentInfo = MessageHelper.getAgentInfo(message)
            val info = message.officialAccount
            if (usernickView != null) {
                // The sender id is the fallback nickname; a non-empty agent nickname replaces it.
                usernickView.text = message.from()
                if (agentInfo != null) {
                    if (!TextUtils.isEmpty(agentInfo.nickname)) {
                        usernickView.text = agentInfo.nickname
                    }
                }
            }
            if (userAvatarView != null) {
                // Avatar order: the default drawable, then the official-account image, then the
                // agent avatar cropped to a circle. A later Glide load into the same view replaces
                // the earlier request.
                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                if (info != null && !TextUtils.isEmpty(info.img)) {
                    var strUrl: String = info.img
                    if (!TextUtils.isEmpty(strUrl)) {
                        // A value without a scheme, such as one starting with //, gets "http:" put
                        // in front so Glide can load it.
                        if (!strUrl.startsWith("http")) {
                            strUrl = "http:$strUrl"
                        }
                        Glide.with(context).load(strUrl)
                            .apply(
                                RequestOptions().placeholder(R.drawable.hd_default_avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                            .into(userAvatarView)
                    }
                }
                if (agentInfo != null) {
                    if (!TextUtils.isEmpty(agentInfo.avatar)) {
                        var strUrl: String = agentInfo.avatar
                        if (!TextUtils.isEmpty(strUrl)) {
                            if (!strUrl.startsWith("http")) {
                                strUrl = "http:$strUrl"
                            }
                            Glide.with(context).load(strUrl)
                                .apply(
                                    RequestOptions().placeholder(R.drawable.hd_default_avatar)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .circleCrop()
                                )
                                .into(userAvatarView)
                        }
                    }
                }
            }
        } else {
            // For sent messages, the stored user JSON is parsed into LoginResponse.UserBean and
            // its avatar is loaded. A null or empty string leaves the view untouched.
            if (SaveUtil.userBean != null) {
                if (SaveUtil.userBean?.length != 0) {
                    val userBean = Gson().fromJson(
                        SaveUtil.userBean,
                        LoginResponse.UserBean::class.java
                    )
                    Glide.with(context).load(userBean.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.hd_default_avatar).into(userAvatarView!!)
                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher from the permission callback. It calls no suspending function; it
     * only walks the folders chosen by category and appends matches to imageData.
     */
    suspend fun getDate(){
        when(category){
            "video"->{
                // Starts from the external storage root; its subfolders are walked through
                // dirOther and DirAndroid.
                val sdpath = Environment.getExternalStorageDirectory().absolutePath
                val dirFile = File(sdpath)
                dirOther(dirFile)
            }
            "qqVideo"->{
                val Path = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent"
                val Paths = Environment.getExternalStorageDirectory().path + "/Pictures/QQ"
                val Path2 = Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ"
                val Path3 = Environment.getExternalStorageDirectory().path + "/tencent/QQ_Images"
                // DirAndroid returns at once for a folder that does not exist, so app folders
                // missing on this device add nothing. Results from all four folders accumulate in
                // imageData in this order.
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))

            }
            "ddVideo"->{
                val Path = Environment.getExternalStorageDirectory().path + "/DingTalk"
                DirAndroid(File(Path))

            }
            "wxVideo"->{
                val Path = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg"
                val Paths = Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin"
                val Path2 = Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"
                val Path3 = Environment.getExternalStorageDirectory().path + "/Tencent/MicroMsg"
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))
            }
        }
    }

    /**
     * Binds imageData to the adapter for the four known categories. maxSize is set from
     * imageData.size whatever the category.
     */
    fun setDate(){
        when(category){
            "video"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "qqVideo"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "ddVideo"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "wxVideo"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
        }
        // This value becomes the final total used by the count-up, replacing the running totals
        // DirAndroid wrote during the walk.
        maxSize = imageData.size
        Log.d(TAG, "onGranted: +++++++++++++++"+imageData.size)
    }

    /**
     * Refreshes the export allowance whenever the user comes back to this screen, for example
     * after VipActivity or the chat.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Reports the number of videos about to be exported. Without a token nothing is sent, and the
     * copy screen opens only from the success callback.
     */
    fun upNum(count:Int) {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("upvideo_num", count)
            Logger.d("test", "upvideo_num json:${json}")
            // The body is a JSON object holding the token and upvideo_num.
            OkHttpUtils.getInstance().postJson(ApiConfig.upNum, json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "upvideo_num data:${data}")
                        val upvideoBean =
                            Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                        // Any other status leaves the user on this screen with no message.
                        if (upvideoBean.status == 1) {
                            val myMap = HashMap<String, String>();
                            // Picks an analytics label for the source; for an unknown category the
                            // event is sent with an empty map.
                            when(category){
                                "video"->{
                                    myMap["name"] = "所有视频—立即导出"
                                }
                                "qqVideo"->{
                                    myMap["name"] = "QQ视频—立即导出"
                                }
                                "ddVideo"->{
                                    myMap["name"] = "钉钉视频—立即导出"
                                }
                                "wxVideo"->{
                                    myMap["name"] = "微信视频—立即导出"
                                }
                            }
                            MobclickAgent.onEvent(this@VideoActivity, "video_click", myMap);
                            intents = Intent(this@VideoActivity, VideoCopyActivity::class.java)
                            // The copy screen receives the adapter list serialized with Gson under
                            // "file" and the category under "map".
                            intents.putExtra("file", Gson().toJson(imgAdapter.list))
                            intents.putExtra("map", category)
                            startActivity(intents)
                        }
                    }
                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:${meg}")
                        // On a request error the only visible result is this toast; nothing opens.
                        toast(this@VideoActivity, "导出失败")
                    }
                })
        }
    }

        /**
         * Fetches the user detail and stores its upvideo_num in size, which the download button
         * compares with the adapter list. Without a token nothing is requested and size keeps its
         * value.
         */
        override fun start() {
        if (isNotNull(SaveUtil.token)){
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json:${json}")
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:${data}")
                        val userDetailBean =
                            Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A response without data leaves size unchanged.
                        if (userDetailBean.data == null) {
                            return
                        }
                        size = userDetailBean.data.upvideo_num
                    }
                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:${meg}")
                    }
                })
        }
    }

    /**
     * Reads image rows from MediaStore, newest modified first. Only the DATA path column is used:
     * each path becomes a FileInfo through FileUtil and is appended to imageData.
     */
    fun getImages() {
        val projection = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME
        )

        val mContentResolver = this.contentResolver
        val cursor: Cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        ) as Cursor;
        val cursors: Cursor = mContentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        ) as Cursor;
        while (cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val imageInfo = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(imageInfo)
        }
        cursor.close()
        while (cursors.moveToNext()) {
            val paths = cursors.getString(cursors.getColumnIndex(MediaStore.Images.Media.DATA))
            val imageInfo = FileUtil.getFileInfoFromFile(File(paths))
            imageData.add(imageInfo)
        }
        cursors.close()
    }

    /**
     * Recursive walk that skips any directory whose name ends with "Android" and collects files
     * with one of the listed video extensions. The match is case-sensitive, so ".MP4" is not
     * collected.
     */
    fun DirAll(dirFile: File) {
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        if (!file.name.endsWith("Android")) {
                            DirAll(file)
                        }
                    } else {
                        if (file.name.endsWith(".mp4") ||
                            file.name.endsWith(".wmv") ||
                            file.name.endsWith(".avi") ||
                            file.name.endsWith(".mov") ||
                            file.name.endsWith(".flv") ||
                            file.name.endsWith(".mkv") ||
                            file.name.endsWith(".m4v")) {
                            // The full path is rebuilt from the parent path and the name, adding a
                            // separator only when the parent lacks a trailing one: "/a/b" and
                            // "x.mp4" give "/a/b/x.mp4".
                            if (dirFile.path.endsWith(File.separator)) {
                                val imageInfo =  FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                imageData.add(imageInfo)
                            } else {
                                val imageInfo =  FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                imageData.add(imageInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as DirAll, but it descends into every subdirectory, including ones named Android.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        DirAndroid(file)
                    } else {
                        if (file.name.endsWith(".mp4") ||
                            file.name.endsWith(".wmv") ||
                            file.name.endsWith(".avi") ||
                            file.name.endsWith(".mov") ||
                            file.name.endsWith(".flv") ||
                            file.name.endsWith(".mkv") ||
                            file.name.endsWith(".m4v")) {
                            if (dirFile.path.endsWith(File.separator)) {
                                val imageInfo =  FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                imageData.add(imageInfo)
                            } else {
                                val imageInfo =  FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                imageData.add(imageInfo)
                            }
                        }
                    }
                }
                // Updated after each listed directory, so during the walk maxSize holds a running
                // total; setDate later sets the final value.
                maxSize = imageData.size
            }
        }
    }

    /**
     * Lists the given root only once. Video files directly inside it are added here, and its
     * subdirectories are handed to DirAndroid for the recursive walk.
     */
    fun dirOther(dirFile: File) {
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        if(!file.name.endsWith("/DingTalk") ||
                            !file.name.endsWith("/Pictures/QQ") ||
                            !file.name.endsWith("/Pictures/WeiXin")) {
                            DirAndroid(file)
                        }
                    } else {
                        if (file.name.endsWith(".mp4") ||
                            file.name.endsWith(".wmv") ||
                            file.name.endsWith(".avi") ||
                            file.name.endsWith(".mov") ||
                            file.name.endsWith(".flv") ||
                            file.name.endsWith(".mkv") ||
                            file.name.endsWith(".m4v")) {
                            if (dirFile.path.endsWith(File.separator)) {
                                val imageInfo =  FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                imageData.add(imageInfo)
                            } else {
                                val imageInfo =  FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                imageData.add(imageInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the progress popup once; handler messages later show, update and dismiss it.
     */
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        val mLayoutInflater = LayoutInflater.from(this)
        popview = mLayoutInflater.inflate(R.layout.layout_photo_dialog, null)
        mPopupWindow = PopupWindow(
            popview,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mPopupWindow.isFocusable = true
        // Width is 60% of the display width in integer arithmetic; for example, 1080 * 6 / 10
        // gives 648 px.
        mPopupWindow.width = windowManager.defaultDisplay.width * 6 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // Taps inside or outside the popup do nothing, so the count-up is closed by handler
        // message 3, the empty-result branch or onDestroy.
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        /** 设置Popupwindow显示和隐藏时的动画 */
        mPopupWindow.animationStyle = R.style.PopAnimation
        // Any dismissal restores the background alpha.
        mPopupWindow.setOnDismissListener { bgAlpha(1f) }
        if (mPopupWindow.isShowing){
            mPopupWindow.dismiss()
        }
    }

    /**
     * Counts as granted only when at least five results came back and the first five are all
     * granted. A shorter result array is treated as refused and is only logged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode==PERMISSION_STATUS){
            if (grantResults.size>4 && grantResults[0]== PackageManager.PERMISSION_GRANTED &&
                grantResults[1]== PackageManager.PERMISSION_GRANTED &&
                grantResults[2]== PackageManager.PERMISSION_GRANTED &&
                grantResults[3]== PackageManager.PERMISSION_GRANTED &&
                grantResults[4]== PackageManager.PERMISSION_GRANTED){
                //获取到权限后的事件
                permissionFlag =true
            }else{
                Log.d(TAG, "onRequestPermissionsResult: +++++++++++++请打开手机相应权限")
            }
        }
    }
}
