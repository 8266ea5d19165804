package com.nornezo.quyue.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Every fragment gives its view in setContentView and sets it up in initView, which runs once each
 * time the view has been created (so getView(), requireView() and the synthetic view lookups work
 * there). Nothing waits for setUserVisibleHint: ViewPager2 hosts never call it.
 */
abstract class BaseFragment : Fragment() {

    abstract fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View?

    abstract fun initView()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setContentView(inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
