package com.melmera.yjzphf.ui.activity.home

import com.melmera.yjzphf.ui.activity.VipActivity

/** The home tab's VIP banner opens the VIP page. */
class BanerActivity : VipActivity()
