/*
 * Base for tab fragments: inflates layoutId() without attaching it, then, once the view exists,
 * calls initView, initData and start. Unlike BaseActivity, views are set up before data is read.
 */
package com.melmera.yjzphf.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** A tab: shows layoutId(), then, with its views ready, initView, initData and start. */
abstract class BaseFragment : Fragment() {
    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        start()
    }
}
