/*
 * Builds the video section's tab pager from a classify request for video categories. When the
 * response arrives, each returned tab adds its title and a child fragment, either the swipe player
 * or the normal list depending on its render type, and both lists go to UserTabAdapter before the
 * tab strip is linked. setUserVisibleHint shares the fragments list, replaying
 * onHiddenChanged(false) on the current page when this fragment becomes visible; it does nothing
 * until the response has filled the list.
 */
package com.nornezo.quyue.ui.fragment.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.ui.adapter.UserTabAdapter

import kotlinx.android.synthetic.main.fragment_video.*

import retrofit2.Call
import retrofit2.Response

class VideoFragment: BaseFragment() {

    companion object{
        val TAG: String = VideoFragment::class.java.simpleName
    }

    /**
     * titles and fragments are parallel lists, where index i of each describes the same tab, so
     * they must always grow together.
     */
    private var fragments = mutableListOf<Fragment>()
    private var titles = mutableListOf<String>()

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun initView() {
        WebRetrofitService.getInstance().classify("", "video", "1001", object : BaseCallBack<ClassifyRsp>() {
            override fun onResponse(call: Call<ClassifyRsp>, response: Response<ClassifyRsp>) {
                super.onResponse(call, response)

                val rsp = response.body()
                // On a bad status or an empty tab list the pager gets no adapter and stays blank;
                // nothing is built once the view is gone.
                if (view == null || rsp == null || rsp.statusCode != 200) return
                val defaultList = response.body()?.data?.defaultList
                if (defaultList == null || defaultList.isEmpty()) return

                // Type 7 tabs use the full-screen swipe player, the rest a normal list
                for (value: ClassifyRsp.NewsTab in defaultList){
                    titles.add(value.block_name)
                    if(value.caterender_type == 7){
                        fragments.add(VideoTikTokFragment.newInstance(value.id))
                    }else{
                        fragments.add(VideoNormalFragment.newInstance(value.caterender_type, value.id))
                    }

                }
                // Keeps every tab page alive: with 5 tabs the limit is 5, so swiping never
                // destroys a child fragment.
                viewPager.offscreenPageLimit = fragments.size

                viewPager?.adapter = UserTabAdapter(childFragmentManager, titles, fragments)
                tab.setViewPager(viewPager)
            }
        })
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && viewPager != null && fragments.size > 0){
            // currentItem indexes fragments directly, which relies on the adapter keeping the
            // list's order.
            val item: Fragment = fragments[viewPager.currentItem]
            item.onHiddenChanged(false)
        }
    }
}
