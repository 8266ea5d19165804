/*
 * Runs a search screen with a two-column grid of suggested keywords fetched from the server, a
 * text field, and five result fragments shown as tabs in a ViewPager2. initView builds the grid
 * and the pager, starts the keyword request and wires the listeners, and loadData fills the grid
 * when the response arrives. Three paths start a search: the keyboard search action, the tvSearch
 * button and a tap on a suggested keyword. Each path hides llRecommend, shows llClassify and
 * passes the same non-blank string to newInstance on all five fragments. The order of the
 * fragments list must match the order of the titles array that labels the tabs.
 */
package com.nornezo.quyue.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import base.BaseActivity

import cn.jzvd.Jzvd

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.KeyValueRsp
import com.nornezo.quyue.ui.adapter.SearchAdapter
import com.nornezo.quyue.ui.adapter.tab.BottomFragmentPagerAdapter
import com.nornezo.quyue.ui.fragment.search.SearchActFragment
import com.nornezo.quyue.ui.fragment.search.SearchDiscoveryFragment
import com.nornezo.quyue.ui.fragment.search.SearchUserFragment
import com.nornezo.quyue.ui.fragment.search.SearchVideoFragment
import com.nornezo.quyue.ui.fragment.search.SearchWenWenFragment
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_search.*

import retrofit2.Call
import retrofit2.Response

class SearchActivity : BaseActivity() {
    /**
     * Suggested keywords shown in the grid. initView sets it to an empty list, loadData replaces
     * it with the server result, and the item click handler reads it by position.
     */
    private lateinit var list: MutableList<String>
    private lateinit var mAdapter: SearchAdapter
    private val fragments: MutableList<Fragment> = ArrayList()
    private var titles = ArrayList<String>()
    /**
     * The five fragments are created once with the activity and reused for every search. The same
     * instances are added to fragments and receive each query.
     */
    private var searchWenWenFragment = SearchWenWenFragment()
    private var searchDiscoveryFragment = SearchDiscoveryFragment()
    private var searchActFragment = SearchActFragment()
    private var searchVideoFragment = SearchVideoFragment()
    private var searchUserFragment = SearchUserFragment()
    /**
     * The last submitted query, already trimmed.
     */
    private var content = ""
    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        list = ArrayList()
        mAdapter = SearchAdapter()
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = mAdapter
        fragments.add(searchWenWenFragment)
        fragments.add(searchDiscoveryFragment)
        fragments.add(searchActFragment)
        fragments.add(searchVideoFragment)
        fragments.add(searchUserFragment)
        // Tab titles come from the search_list string array. TabLayoutMediator indexes this array
        // by page position, so it needs at least one entry per page.
        titles = resources.getStringArray(R.array.search_list).toList() as ArrayList<String>
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The limit equals the title count, which is five when it matches the fragments. This
        // keeps every page's fragment alive instead of recreating neighbouring pages on swipe.
        viewPager.offscreenPageLimit = titles.size
        viewPager?.adapter = BottomFragmentPagerAdapter(
            supportFragmentManager,
            fragments,
            titles,
            lifecycle
        )
        TabLayoutMediator(tab, viewPager) { tab: TabLayout.Tab, position: Int ->
            tab.text = titles[position]
        }.attach()
        // The request starts after mAdapter exists, because the callback calls mAdapter.setList.
        loadData()
        // Only IME_ACTION_SEARCH is consumed. Returning false for any other action leaves it to
        // the default handling.
        etContent.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The panels switch even when the trimmed text is blank. In that case no fragment
                // is given a query.
                llRecommend.visibility = View.GONE
                llClassify.visibility = View.VISIBLE
                content = etContent.text.toString().trim()
                if (content != "") {
                    searchWenWenFragment.newInstance(content)
                    searchDiscoveryFragment.newInstance(content)
                    searchActFragment.newInstance(content)
                    searchVideoFragment.newInstance(content)
                    searchUserFragment.newInstance(content)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The clear icon tracks whether the field holds any text, including text that is only
            // spaces.
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (s.toString().isNotEmpty()) {
                    ivDelete.visibility = View.VISIBLE
                } else {
                    ivDelete.visibility = View.GONE
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })

        icBack.setOnClickListener {
            finish()
        }

        ivDelete.setOnClickListener {
            // Emptying the field triggers onTextChanged, which hides ivDelete again.
            etContent.setText("")
        }

        // Follows the same steps as the keyboard search action.
        tvSearch.setOnClickListener {
            llRecommend.visibility = View.GONE
            llClassify.visibility = View.VISIBLE
            content = etContent.text.toString().trim()
            if (content != "") {
                searchWenWenFragment.newInstance(content)
                searchDiscoveryFragment.newInstance(content)
                searchActFragment.newInstance(content)
                searchVideoFragment.newInstance(content)
                searchUserFragment.newInstance(content)
            }
        }
        // The size check guards against taps before loadData has filled the list. An empty keyword
        // is ignored without switching panels.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (list.size > 0 && list[position] != "") {
                llRecommend.visibility = View.GONE
                llClassify.visibility = View.VISIBLE
                content = list[position]
                // Writing the keyword into the field also shows ivDelete through the watcher. The
                // next line then moves the cursor to the end of the text.
                etContent.setText(content)
                etContent.setSelection(content.length)

                searchWenWenFragment.newInstance(content)
                searchDiscoveryFragment.newInstance(content)
                searchActFragment.newInstance(content)
                searchVideoFragment.newInstance(content)
                searchUserFragment.newInstance(content)
            }
        }

    }

    /**
     * Fetches the suggested keywords as one comma-separated string and splits it, so "a,b,c"
     * becomes three grid items. A null body, a status other than 200 or a missing keyValue leaves
     * the current list unchanged. An empty keyValue splits to one empty string, which passes the
     * isNotEmpty check and shows as a blank item that the click handler ignores.
     */
    private fun loadData() {
        WebRetrofitService.getInstance()
            .getKeyValue("", "app_search", "1001", object : BaseCallBack<KeyValueRsp>() {
                override fun onResponse(call: Call<KeyValueRsp>, response: Response<KeyValueRsp>) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    if (rsp != null && rsp.statusCode == 200) {
                        val list = rsp.data?.keyValue?.split(",")
                        if (list != null && list.isNotEmpty()) {
                            // Replacing the field means later item clicks index the same list the
                            // adapter shows.
                            this@SearchActivity.list = list as MutableList<String>
                            mAdapter.setList(this@SearchActivity.list)
                        }
                    }
                }
            })
    }


    /**
     * Back is passed to Jzvd.backPress() first. When that returns true, the press is consumed and
     * the activity stays open; otherwise the activity finishes. Other keys fall through to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Jzvd.backPress()) {
                true
            } else {
                finish()
                true
            }
        } else super.onKeyDown(keyCode, event)
    }
}
