/*
 * Shared base for the app's screens: onCreate inflates the subclass layout, colours the status bar
 * with ImmersionBar, runs initView, registers the activity in MApplication's static list and then
 * wires the toolbar, and onDestroy takes it off that list again. Subclasses supply the layout id,
 * initView and setToolbar. setToolbar runs only after the toolbar and its child views have been
 * looked up, so it is where the title and right-button helpers belong. The remaining helpers start
 * other activities, with optional extras or a request code, and show toasts through MUtils.
 */
package base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.app.Constants
import com.nornezo.quyue.utils.MUtils
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {
    /**
     * These toolbar child views are looked up by id in initToolbar and stay null when the layout
     * lacks them, so every helper checks them for null first.
     */
    protected var ivBack: ImageView? = null
    protected var toolbar: Toolbar? = null
    protected var tvLeft: TextView? = null
    protected var tvRight: TextView? = null
    /**
     * onCreate replaces this with the concrete subclass's simple name, so a subclass named
     * MainActivity logs as "MainActivity".
     */
    protected var TAG = "BaseActivity"

    /**
     * @return 返回layoutId
     */
    protected abstract fun getLayoutId(): Int

    abstract fun initView()

    protected abstract fun setToolbar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TAG = javaClass.simpleName
        setContentView(getLayoutId())
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F5222D)
            .fullScreen(true)
            .init()
        // initView runs before initToolbar, so toolbar, tvLeft, ivBack and tvRight are still null
        // here and subclasses must not use them inside initView.
        initView()
        // Listing the activity here lets MApplication.killActivity(Class) and killAllActivity
        // finish it later.
        MApplication.addActivity(this)
        initToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        MApplication.killActivity(this)
    }

    private fun initToolbar() {
        // If the layout has no R.id.toolbar, the safe calls below leave all three child references
        // null.
        toolbar = findViewById(R.id.toolbar)
        tvLeft = toolbar?.findViewById(R.id.tvLeft)
        ivBack = toolbar?.findViewById(R.id.back)
        tvRight = toolbar?.findViewById(R.id.tv_right)
        if (ivBack != null) {
            ivBack!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        }
        // Called last so that subclass code sees the toolbar fields already set.
        setToolbar()
    }



    protected fun setTitleShowBackNavigation(title: String, show: Boolean) {
        setBarTitle(title)
        setShowBackNavigation(show,object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        setTvRightGone()
    }
    protected fun setTitleShowBackNavigation(titleId: Int, show: Boolean) {
        setBarTitle(titleId)
        setShowBackNavigation(show,object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        setTvRightGone()
    }

    private fun setTvRightGone() {
        if (tvRight != null) {
            tvRight!!.setVisibility(View.GONE)
        }
    }

    /**
     * Unlike the two-argument forms, the caller supplies the click listener, show is always true
     * and tvRight visibility is left unchanged.
     */
    protected fun setTitleShowBackNavigation(icon: Int, titleId: String, listener: View.OnClickListener) {
        setBarTitle(titleId)
        setShowBackNavigation(icon, true, listener)
    }

    protected fun setTitleShowBackNavigation(icon: Int, titleId: Int, listener: View.OnClickListener) {
        setBarTitle(titleId)
        setShowBackNavigation(icon, true, listener)
    }

    /**
     * Each step is skipped on its own when the layout had no tv_right view.
     */
    protected fun setTvRight(title: String, listener: View.OnClickListener) {
        if (tvRight != null) {
            tvRight!!.setVisibility(View.VISIBLE)
        }
        if (tvRight != null) {
            tvRight!!.setText(title)
        }
        if (tvRight != null) {
            tvRight!!.setOnClickListener(listener)
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden tvRight takes no space in the toolbar.
     */
    protected fun setTvRight(visible: Boolean) {
        if (tvRight != null) {
            tvRight!!.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    private fun setBarTitle(stringResId: Int) {
        val text = getString(stringResId)
        setBarTitle(text)
    }

    fun setBarLeftTitle(title: String) {
        if (toolbar != null) {
            if (toolbar!!.findViewById<View>(R.id.tvLeft) != null) {
                toolbar!!.findViewById<TextView>(R.id.tvLeft).text = title
            }
        }
    }

    fun setBarMiddleTitle(title: String) {
        if (toolbar != null) {
            if (toolbar!!.findViewById<View>(R.id.tvMiddle) != null) {
                toolbar!!.findViewById<TextView>(R.id.tvMiddle).text = title
            }
        }
    }

    /**
     * Titles go into the tvLeft view, the same one setBarLeftTitle writes, so whichever call runs
     * last wins; setBarMiddleTitle targets tvMiddle instead.
     */
    private fun setBarTitle(title: String?) {
        if (toolbar != null) {
            if (toolbar!!.findViewById<View>(R.id.tvLeft) != null) {
                toolbar!!.findViewById<TextView>(R.id.tvLeft).text = title
            }
        }
    }

    private fun setShowBackNavigation(icon: Int, show: Boolean, listener: View.OnClickListener) {
    }

    private fun setShowBackNavigation(show: Boolean, listener: View.OnClickListener) {
    }

    /**
     * With finish set to true, finish() is called before startActivity; finish only marks this
     * activity to close, so the new one still starts from this context.
     */
    fun gotoActivity(c: Class<*>, finish: Boolean) {
        if (finish) {
            finish()
        }
        val intent = Intent(this, c)
        startActivity(intent)
    }

    fun gotoActivity(c: Class<*>) {
        gotoActivity(c, false)
    }

    fun gotoActivity(c: Class<*>, bundle: Bundle) {
        val intent = Intent(this, c)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Results arrive in onActivityResult under Constants.REQUEST_CODE_COMMON; use the overload
     * with requestCode to tell several launches apart.
     */
    fun gotoActivityForResult(cls: Class<*>, bundle: Bundle) {
        val intent = Intent(this, cls)
        intent.putExtras(bundle)
        startActivityForResult(intent, Constants.REQUEST_CODE_COMMON)
    }

    fun gotoActivityForResult(cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(this, cls)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    fun gotoActivityForResult(cls: Class<*>) {
        val intent = Intent(this, cls)
        startActivityForResult(intent, Constants.REQUEST_CODE_COMMON)
    }

    fun showToast(msg: String?) {
        MUtils.showToast(msg)
    }

    fun showToast(msg: Int?) {
        MUtils.showToast(msg)
    }




}
