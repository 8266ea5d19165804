/*
 * Stores the Application as a process-wide context on start, initialises MMKV and registers the
 * WeChat API, keeping the IWXAPI for getWXApi. The companion object also holds a static list of
 * live activities. BaseActivity adds to it in onCreate and removes from it in onDestroy, while
 * killActivity(Class), killAllActivity and AppExit finish entries from it. All of this state is
 * shared across the process.
 */
package com.nornezo.quyue

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList

class MApplication : Application() {
    private var instance: MApplication? = null

    override fun onCreate() {
        super.onCreate()
        // getContext uses !!, so it throws NullPointerException if called before this assignment.
        context = this
        MMKV.initialize(this)
        initWX()
    }

    private fun initWX() {
        api = WXAPIFactory.createWXAPI(
            context,
            "YOUR_WECHAT_APP_ID",
            false
        )
        api?.registerApp("YOUR_WECHAT_APP_ID")
    }



    fun getInstance(): MApplication? {
        return instance
    }


    /**
     * cmdline arguments are separated by NUL bytes, and trimming every char up to ' ' strips
     * trailing NULs along with whitespace; any failure yields null.
     */
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName: String = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        return null
    }

    companion object {
        /**
         * Starts as a synchronized LinkedList; addActivity swaps in a CopyOnWriteArrayList only if
         * this has been set to null.
         */
        private var mActivityStack: MutableList<Activity>? = Collections.synchronizedList(LinkedList<Activity>())
        private var api : IWXAPI? = null
        private var context: Application? = null

        fun getContext(): Context {
            return context!!
        }

        fun addActivity(activity: Activity) {
            if (mActivityStack == null) {
                mActivityStack = CopyOnWriteArrayList()
            }
            mActivityStack?.add(activity)
        }

        /**
         * BaseActivity.onDestroy later calls this again for the same activity, and that second
         * remove finds nothing.
         */
        fun killActivity(activity: Activity?) {
            try {
                if (activity != null) {
                    if (mActivityStack != null) {
                        mActivityStack!!.remove(activity)
                    }
                    activity.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 关闭指定类的Activity
         *
         */
        fun killActivity(cls: Class<*>) {
            // iterate over a copy, killActivity removes entries from the stack
            for (temp in mActivityStack!!.toList()) {
                // Exact class comparison, so instances of subclasses of cls are not matched.
                if (temp.javaClass == cls) {
                    killActivity(temp)
                }
            }
        }

        /**
         * 关闭所有打开的Activity
         *
         */
        fun killAllActivity() {
            val size = mActivityStack?.size
            var i = 0
            while (i < size!!) {
                if (null != mActivityStack && mActivityStack?.get(i) != null) {
                    mActivityStack?.get(i)!!.finish()
                }
                i++
            }
            // Clearing afterwards means the later onDestroy calls to killActivity find nothing
            // left to remove.
            if (mActivityStack != null) {
                mActivityStack!!.clear()
            }
        }


        /**
         * 退出应用程序，关闭所有Activity
         * @param context
         */
        fun AppExit(context: Context) {
            try {
                killAllActivity()
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.restartPackage(context.packageName)
                // Ends the process; an exception thrown earlier in the try is only printed and the
                // app keeps running.
                System.exit(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun getWXApi(): IWXAPI? {
            return api
        }

    }

}
