/*
 * Hosts a bottom-tab pager whose page count is decided by a server reply. onCreate first adopts
 * any page fragments the fragment manager restored, then getAllIsShow posts the token and app id.
 * A status of 1 builds three pages under tabs_rga, with the middle tab's label and URLs taken from
 * the reply; any other status, or an error, falls back to setinitData with two pages under
 * tabs_rg. Checking a radio button moves the pager, and selecting a page checks the button at the
 * same index, which keeps the two in step.
 */
package com.melmera.yjzphf.ui.activity.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.ChannelBean
import com.melmera.yjzphf.bean.ShowAllBean
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.view.NoScrollViewPager
import com.melmera.yjzphf.utils.APKVersionCodeUtils
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.isNotNull
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONObject

class HomeActivity : BaseActivity() {

    /**
     * Only its size is read: getCount and offscreenPageLimit use it, while getItem returns the
     * fields directly. It is assigned only once the reply arrives, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit var fragments: ArrayList<Fragment>
    /**
     * These instances are created once with the activity and used by whichever adapter gets built;
     * a recreated activity takes the ones the fragment manager restored, which the pager reuses.
     */
    private var homeFragment = Home1Fragment.newInstance()
    private var recoverFragment = Home3Fragment.newInstance()

    /**
     * Last page in both layouts: position 2 with three pages, position 1 with two.
     */
    private var mineFragment = Home4Fragment.newInstance()
    /**
     * Assigned only inside the network callback, which is why onDestroy checks isInitialized
     * before using it.
     */
    private lateinit var viewPager: ViewPager
    /**
     * Holds whichever group the chosen layout uses, so child i must match page i for the
     * index-based listeners to line up.
     */
    lateinit var mTabRadioGroup: RadioGroup
    /**
     * One entry per page, so titleList[position] stays in range; every entry is empty, so each
     * selection blanks the toolbar title.
     */
    lateinit var titleList: MutableList<String>
    /**
     * Index of the last selected page, written by each page-change listener.
     */
    var pos: Int = 0

    override fun layoutId(): Int {
        return R.layout.activity_home
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // FragmentPagerAdapter reattaches fragments it finds by tag instead of calling getItem, so
        // these fields must point at the restored instances; otherwise setUrls and
        // onActivityResult would reach fragments that are not on screen.
        for (fragment in supportFragmentManager.fragments) when (fragment) {
            is Home1Fragment -> homeFragment = fragment
            is Home3Fragment -> recoverFragment = fragment
            is Home4Fragment -> mineFragment = fragment
        }
        // No adapter exists until this reply arrives, and until then both tab groups stay hidden
        // by initView.
        getAllIsShow()
    }

    // 根据接口返回的 status 决定显示三页（tabs_rga）还是两页（tabs_rg）
    fun getAllIsShow() {
        // Body sent is {"token": <saved token>, "app_id": 276}.
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 276)

            OkHttpUtils.getInstance().postJson(ApiConfig.requestRecoverurl, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {

                    Log.i("getAllIsShow", data.toString())
                    // Shown before the status is checked; the else branch hides it again.
                    tabs_rga.visibility = View.VISIBLE
                    var bean = Gson().fromJson(data.toString(), ShowAllBean::class.java)

                    // Only status 1 gives three pages; any other value takes the two-page path.
                    if (bean.status == 1) {
                        tab2a.text = bean.recovername
                        // The URLs reach recoverFragment before the adapter is set, so they are in
                        // place before the pager first adds that page; a restored page loads them
                        // at once.
                        recoverFragment.setUrls(bean.url)
                        // Three titles for three pages; a shorter list would throw in
                        // onPageSelected.
                        titleList = ArrayList()
                        titleList.add("")
                        titleList.add("")
                        titleList.add("")
                        toolbar.visibility = View.GONE

                        fragments = ArrayList()
                        fragments.add(homeFragment)
                        fragments.add(recoverFragment)
                        fragments.add(mineFragment)
                        mTabRadioGroup = findViewById<RadioGroup>(R.id.tabs_rga)
                        viewPager = findViewById<NoScrollViewPager>(R.id.vp2_fragment)
                        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
                        // The adapter is set after fragments is filled because getCount reads
                        // fragments.size when the pager first lays out.
                        viewPager.adapter = MyMainPagerAdapter()
                        // With a limit equal to the page count and an empty destroyItem, every
                        // page is kept alive once created.
                        viewPager.offscreenPageLimit = fragments.size
                        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                            override fun onPageScrollStateChanged(state: Int) {}
                            override fun onPageSelected(position: Int) {
                                pos = position
                                // Checking the button below fires mOnCheckedChangeListener, which
                                // sets currentItem to the same index. That does not select the
                                // page again, so the round trip stops there.
                                toolbar_title.text = titleList[position]
                                (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                        })
                    } else {


                        // Undoes the visibility set on tabs_rga at the top of onSuccess.
                        tabs_rga.visibility = View.GONE
                        tabs_rg.visibility = View.VISIBLE
                        setinitData()
                    }


                }
                // tabs_rga was never made visible on this path, so only tabs_rg needs showing.
                override fun onError(meg: String?) {
                    tabs_rg.visibility = View.VISIBLE
                    setinitData()
                }
            })

    }

    /**
     * Two-page counterpart of the status-1 branch, in the same order: titles and fragments first,
     * then the group, the listener, the adapter and the limit.
     */
    fun setinitData() {
        titleList = ArrayList()
        titleList.add("")
        titleList.add("")
        toolbar.visibility = View.GONE

        fragments = ArrayList()
        fragments.add(homeFragment)
        fragments.add(mineFragment)

        mTabRadioGroup = findViewById<RadioGroup>(R.id.tabs_rg)
        viewPager = findViewById<NoScrollViewPager>(R.id.vp2_fragment)
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        // getCount reads fragments.size, which the two adds above have set to 2.
        viewPager.adapter = MainPagerAdapter()
        viewPager.offscreenPageLimit = fragments.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                pos = position
                toolbar_title.text = titleList[position]
                (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    /**
     * requestMember and requestChannel also run in onResume, so both are refreshed each time the screen
     * comes back to the front.
     */
    override fun initData() {
        toolbar_title.text = ""
        requestMember()
        requestChannel()
    }

    override fun onResume() {
        super.onResume()
        requestMember()
        requestChannel()
    }

    /**
     * Both groups start hidden; getAllIsShow later shows exactly one of them.
     */
    override fun initView() {
        tabs_rg.visibility = View.GONE
        tabs_rga.visibility = View.GONE
    }

    override fun start() {}

    // 会员状态：member_time、member_type、remain_num
    fun requestMember() {
        // Returns without a request when isNotNull rejects the saved token.
        if (!isNotNull(SaveUtil.token)) return
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // A reply without data leaves all three SaveUtil values as they were.
                if (bean.data == null) return
                // Any non-null member_time counts as a member; its value is not checked.
                SaveUtil.member = bean.data.member_time != null
                SaveUtil.setMemberNum(bean.data.member_type)
                SaveUtil.setRemainNum(bean.data.remain_num)
            }

            override fun onError(meg: String?) {
                Log.i("requestMember", "$meg")
            }
        })
    }

    // 渠道设置：isAudit
    fun requestChannel() {
        if (!isNotNull(SaveUtil.token)) return
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 276)
        // Sends the build flavor so the server can answer per channel.
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                // Only the first entry is used; a null or empty list leaves SaveUtil.examine
                // unchanged.
                if (!bean.data.isNullOrEmpty()) SaveUtil.examine = bean.data[0].isAudit == 1
            }

            override fun onError(meg: String?) {
                Log.i("requestChannel", "$meg")
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // viewPager 只在接口回调后才初始化
        if (::viewPager.isInitialized) {
            // Runs only when a reply built the pager; if the activity is destroyed before that,
            // nothing is removed.
            viewPager.removeOnPageChangeListener(mPageChangeListener)
        }
    }

    /**
     * Same behaviour as the listeners added inline: it records the position, sets the title from
     * titleList and checks the matching radio button.
     */
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageSelected(position: Int) {
            pos = position
            toolbar_title.text=titleList[position]
            (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    }

    /**
     * Maps the checked button to its child index and moves the pager there. A checkedId of -1, as
     * after clearing the check, matches no child and does nothing.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
        for (i in 0 until radioGroup.childCount) {
            if (radioGroup.getChildAt(i).id == checkedId) {
                // For example, checking the third button of tabs_rga makes i 2, which shows the
                // recover page.
                viewPager.currentItem = i
                // Every case hides the toolbar; indices above 3 leave its visibility as it is.
                when (i) {
                    0 -> toolbar.visibility = View.GONE
                    1 -> toolbar.visibility = View.GONE
                    2 -> toolbar.visibility = View.GONE
                    3 -> toolbar.visibility = View.GONE
                }
                return@OnCheckedChangeListener
            }
        }
    }

    // 两页的适配器
    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * 2 for this adapter, because setinitData adds two fragments.
         */
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * getCount limits positions to 0..1; anything else would fall back to homeFragment.
         */
        override fun getItem(position: Int): Fragment {
            // Position 0 is homeFragment and position 1 is mineFragment, matching the children of
            // tabs_rg.
            when (position) {
                0 -> return homeFragment
                1 -> return mineFragment
                else -> return homeFragment
            }
        }

        // 不销毁页面
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }

    // 三页的适配器
    inner class MyMainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * 3 for this adapter, from the status-1 branch.
         */
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * getCount limits positions to 0..2; anything else would fall back to homeFragment.
         */
        override fun getItem(position: Int): Fragment {

            // Positions 0, 1 and 2 match the three children of tabs_rga.
            when (position) {
                0 -> return homeFragment
                1 -> return recoverFragment
                2 -> return mineFragment
                else -> return homeFragment
            }
        }

        // 不销毁页面
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }


    /**
     * Results are forwarded only to homeFragment; the other pages never receive them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // homeFragment is the restored instance whenever onCreate found one, so the result reaches
        // the page that is actually shown.
        homeFragment.onActivityResult(requestCode, resultCode, data)
    }
}
