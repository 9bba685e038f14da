/*
 * Lists image files found on external storage for one category and lets the user export them,
 * gated by login, a server-side count and membership. Once the storage permission is granted,
 * getDate walks a fixed set of directories on the IO dispatcher into imageData. Message 2 on the
 * handler then fills the grid adapter and opens a popup that steps a percentage and a scaled image
 * count every 1.5 seconds until 100%. start() fetches the user detail and sets size, which the
 * download button compares with the adapter list size. That comparison picks either upNum, which
 * reports the count and opens PhotoCopyActivity, or a flavor-dependent chat or VipActivity screen.
 * category, read from the "file" extra in initData, selects both the directories scanned and the
 * analytics label sent on export.
 */
package com.melmera.yjzphf.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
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
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent
import com.white.progressview.HorizontalProgressView

import java.io.File
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PhotoActivity : BaseActivity(){
    private var state: Int = 0;
    /**
     * Read from the "file" intent extra; one of "allimg", "img", "qqimg" or "wximg" selects the
     * scan directories in getDate, the adapter fill in setDate and the event label in upNum. Null
     * when the extra is missing, which matches no branch anywhere.
     */
    private var category: String? = null
    /**
     * Assigned by setPopWindow during initView; it is shown by message 2, dismissed by message 3
     * or 4, and dismissed again in onDestroy.
     */
    private lateinit var mPopupWindow: PopupWindow
    /**
     * Countdown of the 10-point steps left in the progress popup, where percent = 100 - nums * 10.
     * Message 2 sets it and every non-final message 4 decrements it.
     */
    private var nums = 0
    /**
     * Accumulates every FileInfo the scanners keep. getDate fills it on the IO dispatcher, and
     * setDate reads it on the main thread only after message 2 arrives, which is sent once the
     * scan has returned.
     */
    private val imageData = ArrayList<FileInfo>()
    /**
     * Number of images found. DirAndroid updates it after each directory and setDate resets it to
     * imageData.size; the popup steps scale their count from it.
     */
    private var maxSize = 0
    /**
     * Holds the adapter list at the moment of a successful upNum; it is serialized into the
     * PhotoCopyActivity intent.
     */
    private var imageTypeData = ArrayList<FileInfo>()
    /**
     * Reused for each screen launched from this activity; each launch builds a fresh Intent before
     * assigning it.
     */
    private lateinit var intents: Intent
    private val FileList= java.util.ArrayList<FileInfo>()
    private var PERMISSION_STATUS = 0
    private lateinit var popview: View
    var wxOldPath: String = Environment.getExternalStorageDirectory().getPath() + "/tencent/micromsg/download/";
    var wxPath: String = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/Download";
    var qqOldPath: String = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";
    var qqPath: String = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    /**
     * Root of external storage; the "allimg" category walks everything beneath it.
     */
    val sdpath = Environment.getExternalStorageDirectory().absolutePath
    override fun layoutId() = R.layout.activity_photo
    /**
     * Backs the 3-column grid. Its getList() size is the number compared with size and sent to the
     * server by upNum.
     */
    private var imgAdapter: ImgAdapter= ImgAdapter()
    /**
     * Server-side count taken from upimg_num in the user detail response. It is -1 until start()
     * succeeds, so a non-member who taps download before then always has size - n < 0 and is
     * routed to the chat or VIP branch.
     */
    private var size =-1
    private var num =-1
    private var qqNum =-1
    private var wxNum =-1
    private var imgNum =-1
    private var permissionFlag = true
    private  var imgStr : String = ""
    private  var list= mutableListOf("1.工程师1对1远程协助服务","2.数据越早恢复，效率越好","3.若未能成功恢复且通过其他渠道成 功恢复，可凭相关凭证双倍赔付。")

    @SuppressLint("SetTextI18n")
    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages 3 and 4, so the delayed progress loop cannot update views after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)
        // The popup may still be showing if the step loop had not reached its dismiss yet.
        mPopupWindow.dismiss()
    }

    @SuppressLint("SuspiciousIndentation")
    override fun initData() {
        intent?.run {
            // A missing extra leaves category null, and then getDate scans nothing and setDate
            // leaves the adapter empty.
            category = getStringExtra("file")
        }
        // Starts the user detail request early, so size is likely set before the user reaches the
        // download button.
        start()
    }

    override fun initView() {
        setTop("图片选择")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        // With a token, logs an "img_click" event and opens PhotoCopyActivity with no extras,
        // unlike the upNum path, which adds "file" and "map". Without a token it goes to login.
        findViewById<TextView>(R.id.allTV).click {
            if (isNotNull(SaveUtil.token)) {
                val map = HashMap<String, String>()
                map["name"] = "全部文件"
                MobclickAgent.onEvent(this, "img_click", map)
                intents = Intent(this, PhotoCopyActivity::class.java)
                startActivity(intents)
            }else{
                startActivity(Intent(this,LoginActivity::class.java))
            }
        }
      findViewById<TextView>(R.id.allTV).visibility= View.VISIBLE

        // The grid has three columns.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        // The membership flag is read once here. onRestart refreshes size through start() but does
        // not call setMember again.
        imgAdapter.setMember(SaveUtil.member)
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {

            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                if (isNotNull(SaveUtil.token)) {
                    intents = Intent(this@PhotoActivity, PhotoShowActivity::class.java)
                    // Only the item at position 0 gets "type" = false; every other position sends
                    // no "type" extra at all.
                    if (pos == 0) {
                        intents.putExtra("type", false)
                    }
                    // The item travels as Gson JSON, so the receiving screen has to parse it back
                    // as FileInfo.
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                }else{
                    startActivity(Intent(this@PhotoActivity,LoginActivity::class.java))
                }
            }
        })

        // Checks login first, then the count: for a non-member whose adapter list is larger than
        // size, the build flavor picks the next screen; otherwise a non-empty list goes to upNum
        // and an empty one shows a toast.
        findViewById<Button>(R.id.downloadBt).click {
            if(isNotNull(SaveUtil.token)) {
                // Example: size 5 with 3 in the list gives 2, so upNum(3) runs; size 5 with 6 in
                // the list gives -1, so a non-member gets the flavor branch. A member always falls
                // to the else branch.
                if ((size - imgAdapter.getList().size < 0) && (!SaveUtil.member)) {
                    val flavor = APKVersionCodeUtils.getFlavor()
                    // Only two flavor values are handled here; for any other flavor the click does
                    // nothing once the count check has failed.
                    if (flavor == "huawei") {
                        //指定客服
                        if (isNotNull(SaveUtil.token)) {
                            // The chat screen opens only when the chat client reports an earlier
                            // login; otherwise this branch does nothing.
                            if (ChatClient.getInstance().isLoggedInBefore) {
                                // The provider is set on the shared UIProvider instance on every
                                // click, replacing any earlier one. It decides the nickname and
                                // avatar for each message row in the chat screen.
                                UIProvider.getInstance()
                                    .setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                        if (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) {
                                            val agentInfo: AgentInfo? = MessageHelper.getAgentInfo(message)
                                            val officialAccount: OfficialAccount? = message.getOfficialAccount()
                                            if (usernickView != null) {
                                                usernickView.text = message.from()
                                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                                    usernickView.text = agentInfo.nickname
                                                }
                                            }
                                            if (userAvatarView != null) {
                                                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                                if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                                    var imgUrl = officialAccount.img
                                                    if (!TextUtils.isEmpty(imgUrl)) {
                                                        if (!imgUrl.startsWith("http")) {
                                                            imgUrl = "http:$imgUrl"
                                                        }
                                                        Glide.with(context)
                                                            .load(imgUrl)
                                                            .apply(
                                                                RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            )
                                                            .into(userAvatarView)
                                                    }
                                                }
                                                // This request into the same view comes after the
                                                // official account one, so Glide replaces that
                                                // earlier load and the circle-cropped agent avatar
                                                // is what ends up shown when both exist.
                                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                                    var strUrl = agentInfo.avatar
                                                    if (!TextUtils.isEmpty(strUrl)) {
                                                        if (!strUrl.startsWith("http")) {
                                                            strUrl = "http:$strUrl"
                                                        }
                                                        Glide.with(context)
                                                            .load(strUrl)
                                                            .apply(
                                                                RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                    .circleCrop()
                                                            )
                                                            .into(userAvatarView)
                                                    }
                                                }
                                            }
                                        } else {
                                            // For the user's own messages, the avatar comes from
                                            // the stored userBean JSON parsed as
                                            // LoginResponse.UserBean. When nothing is stored, the
                                            // view is left as it was.
                                            if (SaveUtil.userBean?.isNotEmpty() == true) {
                                                val bean = Gson().fromJson(
                                                    SaveUtil.userBean.toString(),
                                                    LoginResponse.UserBean::class.java
                                                )
                                                //设置用户头像
                                                Glide.with(context).load(bean.avatar)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .placeholder(R.drawable.hd_default_avatar)
                                                    .into(userAvatarView)
                                            }
                                        }
                                    }
                                // Builds the chat screen intent, targeting MyChatActivity with the
                                // user nickname shown.
                                val intent = IntentBuilder(this)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                                    .setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()
                                // A text message is sent before the chat screen opens, so each tap
                                // in this branch sends one more message.
                                val message = com.hyphenate.chat.Message.createTxtSendMessage("图片导出","YOUR_KEFU_IM_NUMBER")
                                ChatClient.getInstance().chatManager().sendMessage(message)
                                startActivity(intent)
                            }
                        }else{
                            startActivity(Intent(this,LoginActivity::class.java))
                        }
                    } else if (flavor == "vivo") {
                        val intent = Intent(this, VipActivity::class.java)
                        startActivity(intent)
                    }
                } else{
                    if (imgAdapter.getList().size>0) {
                        // Sends the adapter list size as the new count; the export screen opens
                        // only after the server accepts it.
                        upNum(imgAdapter.getList().size)
                    }else{
                        toast(this,"请选择图片")
                    }
                }
            }else{
                startActivity(Intent(this,LoginActivity::class.java))
            }
        }
        // The popup must exist before the permission result, because message 2 shows it.
        setPopWindow()
        // Requests all-files access. The scan starts only from onGranted, so a denial leaves the
        // grid empty and the popup never opens.
        XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                // A partial grant (all == false) starts nothing.
                if (all) {
                    showLoading("正在加载中")
                    // The coroutine runs on the main thread and is cancelled with the activity
                    // lifecycle. withContext moves only the directory walk to IO, so message 2 is
                    // sent on the main thread after getDate has finished.
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            getDate()
                        }
                        val msgs = Message()
                        msgs.what = 2
                        handler.sendMessage(msgs)
                    }
                }
            }
            // never is true when the permission is permanently denied; only then is the system
            // permission page opened, and both cases show the same toast.
            override fun onDenied(permissions: List<String>, never: Boolean) {
                if (never) {
                    toast(this@PhotoActivity, "请打开存储权限")
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.startPermissionActivity(this@PhotoActivity, permissions)
                } else {
                    toast(this@PhotoActivity, "请打开存储权限")
                    Log.d("TAG", "onDenied: +++++++++++1")
                }
            }
        })
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds it, here the main
     * thread, so every case may touch views. Message 2 starts the progress popup, 4 is one step,
     * and 3 closes the popup.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> setDate()
                2 -> {
                    hideLoading()
                    setDate()
                    // Paired with bgAlpha(1f) in the popup dismiss listener and in the
                    // empty-result branch below.
                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    // nums depends on maxSize through integer division, so the progress starts 10
                    // points lower for every 500 images found, at 0% from 4500 on (nums at most 10).
                    // For maxSize 1200: nums 3, percent 70, count 12 * 70 = 840, and nums drops to 2
                    // for the first tick.
                    nums = minOf(maxSize / 500 + 1, 10)
                    Log.d(TAG, "handleMessage: +++++++++$nums")
                    val percent=100 - nums * 10
                    val count = maxSize/100 * percent
                    nums -= 1
                    popview.findViewById<TextView>(R.id.numTV).text = "$percent%"
                    findViewById<TextView>(R.id.tvstart).text="$percent%"
                    findViewById<HorizontalProgressView>(R.id.progressb).setProgress(percent)
                    findViewById<CircleProgressView>(R.id.progressc).setProgress(percent)
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${count}张图片"
                    findViewById<TextView>(R.id.tvTips).text = "已扫描到${count}张图片"
                    findViewById<TextView>(R.id.tvTipsc).text = "$count"
                    val msg1 = Message()
                    msg1.what = 4
                    // The first step fires 1.5 seconds after the popup appears.
                    sendMessageDelayed(msg1, 1500)
                }
                // Dismissing runs the listener set in setPopWindow, which calls bgAlpha(1f).
                3 -> mPopupWindow.dismiss()
                4 -> {
                    // Continuing the 1200 example: steps show 80% with 1200/100*80 = 960, then 90%
                    // with 1080, and then 100%, 1.5 seconds apart.
                    val percent=100 - nums * 10
                    val count = maxSize/100 * percent
                    popview.findViewById<TextView>(R.id.numTV).text = "$percent%"
                    findViewById<TextView>(R.id.tvstart).text="$percent%"
                    findViewById<HorizontalProgressView>(R.id.progressb).setProgress(percent)
                    findViewById<CircleProgressView>(R.id.progressc).setProgress(percent)
                    // At 100% the exact maxSize replaces the scaled count, which can differ
                    // because of integer division: for 1250, 1250/100*100 is 1200 but 1250 is
                    // shown.
                    if (percent == 100) {
                        if (maxSize!=0) {
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}张图片"
                            findViewById<TextView>(R.id.tvTips).text = "已扫描到${maxSize}张图片"
                            findViewById<TextView>(R.id.tvTipsc).text = "$maxSize"
                            val msg1 = Message()
                            msg1.what = 3
                            sendMessageDelayed(msg1, 2000)
                        }else{
                            bgAlpha(1f)
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                        }
                    } else {
                        // Each non-final step lowers nums by one, raising percent by 10, and
                        // schedules the next step.
                        nums -= 1
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${count}张图片"
                        findViewById<TextView>(R.id.tvTips).text = "已扫描到${count}张图片"
                        findViewById<TextView>(R.id.tvTipsc).text = "$count"
                        val msg1 = Message()
                        msg1.what = 4
                        sendMessageDelayed(msg1, 1500)
                    }
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        val inflater = LayoutInflater.from(this)
        // 引入窗口配置文件
        popview = inflater.inflate(R.layout.layout_photo_dialog, null)
        // 创建PopupWindow对象
        mPopupWindow = PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isFocusable = true
        // Width is 80% of the display width, for example 1080 * 8 / 10 = 864 pixels.
        mPopupWindow.width = windowManager.defaultDisplay.width * 8 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // The popup takes no touches, so the user cannot close it; only messages 3 and 4 or
        // onDestroy dismiss it.
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.animationStyle = R.style.PopAnimation
        // Every dismissal, from any path, restores the background alpha to 1.
        mPopupWindow.setOnDismissListener {
            bgAlpha(1f)
        }
        // 如果窗口正在显示，则关闭
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

  /**
   * category comes from the "file" extra. Any value other than the four listed scans nothing, so
   * maxSize stays 0 and the empty panel is shown.
   */
  suspend fun getDate() {
        // Each directory is walked with DirAndroid, appending to imageData. A missing or
        // unreadable directory returns at once, because exists() is false or listFiles() returns
        // null.
        when (category) {
            "allimg" ->{
                 // Walks the whole storage root recursively, so this covers the directories of the
                 // other three categories as well.
                 DirAndroid(File(sdpath))
            }
            "qqimg" -> {
                val Path: String = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent";
                val Paths: String = Environment.getExternalStorageDirectory().getPath() + "/Pictures/QQ";
                val Path2: String = Environment.getExternalStorageDirectory().getPath() + "/tencent/MobileQQ";
                val Path3: String = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQ_Images";
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))
            }
            "wximg" -> {
                val Path: String = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg";
                val Paths: String = Environment.getExternalStorageDirectory().getPath() + "/Pictures/WeiXin";
                val Path2: String = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg";
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
            }
            "img" -> {
                val Path: String = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                val Paths: String = Environment.getExternalStorageDirectory().getPath() + "/Pictures";
                val Path2: String = Environment.getExternalStorageDirectory().getPath() + "/Photo";
                val Path3: String = Environment.getExternalStorageDirectory().getPath() + "/image";
                val Path4: String = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.afa.recovery";
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))
                DirAndroid(File(Path4))
            }
        }
    }

    /**
     * All four known categories fill the adapter the same way. maxSize is recomputed for every
     * category, so an unknown one still yields 0.
     */
    fun setDate() {
        when (category) {
            "allimg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "img" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "qqimg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "wximg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
        }
        maxSize = imageData.size
    }

    @SuppressLint("SetTextI18n")
    override fun start() {
        if(isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json:$json")

            // Posts the token as JSON. onError only logs, so size keeps its previous value, -1 if
            // no request has succeeded yet.
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")

                    }

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A response without data leaves both imgStr and size unchanged.
                        if (bean.data!=null){
                            imgStr = bean.data.avatar
                            size=bean.data.upimg_num
                        }
                    }
                })
        }
    }

    /**
     * Called again when returning to this screen, so size picks up any server-side change made on
     * the screens opened from here.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Reports count as upimg_num and opens the export screen only when the response status is 1.
     * Other statuses do nothing, and a network error shows a failure toast.
     */
    fun upNum(count: Int) {
        if(isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("upimg_num", count)
            Logger.d("test", "upvideo_num json:$json")

            OkHttpUtils.getInstance().postJson(
                ApiConfig.upNum,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                        toast(this@PhotoActivity, "导出失败")
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "upvideo_num data:$data")
                        val bean = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                        if (bean.status==1)
                        {

                            val map = HashMap<String, String>()
                            // Chooses the analytics label by category; an unrecognized category
                            // sends the event with an empty map.
                            when (category) {
                                "allimg" -> {
                                    map["name"] = "所有照片—立即导出"
                                }

                                "img" -> {
                                    map["name"] = "相册照片—立即导出"
                                }

                                "qqimg" -> {
                                    map["name"] = "QQ照片—立即导出"
                                }

                                "wximg" -> {
                                    map["name"] = "微信照片—立即导出"
                                }
                            }
                            MobclickAgent.onEvent(this@PhotoActivity, "img_click", map)
                            // imageTypeData takes the adapter's list as it stands now.
                            imageTypeData=imgAdapter.getList()
                            intents = Intent(this@PhotoActivity, PhotoCopyActivity::class.java)
                            // The receiving screen gets the list as Gson JSON under "file" and the
                            // category under "map".
                            intents.putExtra("file", Gson().toJson(imageTypeData))
                            intents.putExtra("map", category)
                            startActivity(intents)
                        }
                    }
                })
        }
    }

    /**
     * Collects images from MediaStore, newest DATE_MODIFIED first, resolving each DATA path to a
     * FileInfo.
     */
    fun getImages(){
        val projection = arrayOf(MediaStore.Images.Media.MIME_TYPE,MediaStore.Images.Media.SIZE,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME)
        //扫描数据内的外部存储文件
        val mContentResolver = contentResolver
        // Both queries use the same projection and order, and each result set is appended to
        // imageData in turn.
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_MODIFIED+" "+" desc");
        val cursors = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED+" "+" desc");
        // query() may return null, in which case the !! throws NullPointerException.
        while (cursor!!.moveToNext()) {
            val  filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
            val  imageinfo = FileUtil.getFileInfoFromFile(File(filePath))
            // Only files larger than 1024 bytes are kept; a file of exactly 1024 bytes is dropped.
            if (imageinfo.fileSize>1024) {
                imageData.add(imageinfo)
            }
        }
        cursor.close()
        while (cursors!!.moveToNext()) {
            val  filePaths = cursors.getString(cursors.getColumnIndex(MediaStore.MediaColumns.DATA))
            val  imageinfo = FileUtil.getFileInfoFromFile(File(filePaths))
            if (imageinfo.fileSize>1024) {
                imageData.add(imageinfo)
            }
        }
        cursors.close()
    }
    var dirAllStrArr = ArrayList<String>()
    /**
     * Recursive walk that collects image files over 1024 bytes but does not descend into
     * directories whose name ends with "Android".
     */
    fun DirAll(dirFile: File) {
        if (!dirFile.exists()) return
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                val fileName = file.name
                // The match is on the name suffix, so both "Android" and a name like "MyAndroid"
                // are skipped.
                if (fileName.endsWith("Android")){
                }else{
                    DirAll(file)
                }
            } else {
                val fileName = file.name
                // endsWith is case-sensitive here, so "a.JPG" or "b.PNG" does not match and is not
                // collected.
                if (fileName.endsWith(".jpg") ||fileName.endsWith(".jpeg") ||fileName.endsWith(".bmp") ||fileName.endsWith(".gif") ||fileName.endsWith(".png") ||fileName.endsWith(".icon")
                    ||fileName.endsWith(".emf") ||fileName.endsWith(".tif") ||fileName.endsWith(".wmf")) {
                    // Joins the parent path and file name without doubling the separator:
                    // "/storage/x/" + "a.jpg" versus "/storage/x" + "/" + "a.jpg".
                    if (dirFile.path.endsWith(File.separator)) {
                        val imageinfo = FileUtil.getFileInfoFromFile(File(dirFile.path+file.name))
                        if (imageinfo.fileSize>1024) {
                            imageData.add(imageinfo)
                        }
                    } else {
                        val imageinfo = FileUtil.getFileInfoFromFile(File(dirFile.path+ File.separator+file.name))
                        if (imageinfo.fileSize>1024) {
                            imageData.add(imageinfo)
                        }
                    }
                }
            }
        }
    }
    /**
     * Same walk as DirAll but with no directory excluded, so it descends into every subdirectory,
     * including "Android".
     */
    fun DirAndroid(dirFile: File) {
        if (!dirFile.exists()) return
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                DirAndroid(file)
            } else {
                val fileName = file.name
                if (fileName.endsWith(".jpg") ||fileName.endsWith(".jpeg") ||fileName.endsWith(".bmp") ||fileName.endsWith(".gif") ||fileName.endsWith(".png") ||fileName.endsWith(".icon")
                    ||fileName.endsWith(".emf") ||fileName.endsWith(".tif") ||fileName.endsWith(".wmf")) {
                    if (dirFile.path.endsWith(File.separator)) {
                        val imageinfo = FileUtil.getFileInfoFromFile(File(dirFile.path+file.name))
                        if (imageinfo.fileSize>1024) {
                            imageData.add(imageinfo)
                        }
                    } else {
                        val imageinfo = FileUtil.getFileInfoFromFile(File(dirFile.path+ File.separator+file.name))
                        if (imageinfo.fileSize>1024) {
                            imageData.add(imageinfo)
                        }
                    }
                }
            }
        }
        // Runs at the end of every call, including the nested recursive ones, so maxSize tracks
        // the running total of imageData.
        maxSize = imageData.size
    }
    /**
     * Collects images over 1024 bytes directly inside dirFile and hands a subdirectory to
     * DirAndroid whenever the name test below passes.
     */
    fun dirOther(dirFile: File) {
        if (!dirFile.exists()) return
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                val fileName = file.name
                if (!fileName.endsWith("/DCIM/Camera") || !fileName.endsWith("/Pictures") || !fileName.endsWith("Photo") || !fileName.endsWith("/image")){
                    DirAndroid(file)
                }
            } else {
                val fileName = file.name
                if (fileName.endsWith(".jpg") ||fileName.endsWith(".jpeg") ||fileName.endsWith(".bmp") ||fileName.endsWith(".gif") ||fileName.endsWith(".png") ||fileName.endsWith(".icon")
                    ||fileName.endsWith(".emf") ||fileName.endsWith(".tif") ||fileName.endsWith(".wmf")) {
                    if (dirFile.path.endsWith(File.separator)) {
                        val imageinfo = FileUtil.getFileInfoFromFile(File(dirFile.path+file.name))
                        if (imageinfo.fileSize>1024) {
                            imageData.add(imageinfo)
                        }
                    } else {
                        val imageinfo = FileUtil.getFileInfoFromFile(File(dirFile.path+ File.separator+file.name))
                        if (imageinfo.fileSize>1024) {
                            imageData.add(imageinfo)
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        // PERMISSION_STATUS is 0, so only results for request code 0 are handled here.
        if (requestCode == PERMISSION_STATUS
        ) {
            // permissionFlag is set only when the first five results are all granted; any other
            // outcome just logs.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            } else {
                Log.d(
                    TAG,
                    "onRequestPermissionsResult: +++++++++++++请打开手机相应权限"
                )
            }
        }

    }
}
