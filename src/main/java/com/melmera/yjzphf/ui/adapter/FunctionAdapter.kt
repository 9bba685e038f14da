package com.melmera.yjzphf.ui.adapter

/** Function rows (icon and label) are the Mine tab's rows. */
typealias FunctionAdapter = MineAdapter
