/*
 * Shows the phone-cleaning home screen, with memory and storage usage bars and buttons that open
 * the other cleaning, speed, battery, scan, uninstall and storage screens. initView fills in the
 * usage figures through updateMemoryInfo, and initData sizes the central oval, fills the top
 * container and binds every click target. Views are looked up through findCachedView, which keeps
 * a per-id map that onDestroyView empties, so lookups never return views from an earlier layout.
 * Most buttons first play the shared anim_button press animation and only open their screen once
 * that animation ends.
 */
package com.lanretec.oksd.battery2

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.loadGGNative
import app.city.data.AppUtils
import app.city.data.ClickHelper
import app.city.data.DpUtils
import app.city.data.ToastUtils
import app.city.data.MmkvUtils
import app.city.data.NumberUtils
import app.util.screenWidth
import app.util2.getAvailableStorageSize
import app.util2.getTotalStorageSize
import app.media.data.FileSizeUtils
import app.device.info.Env
import com.lanretec.oksd.battery2.MemoryInfoHelper
import app.security.scan.antian.Action as PreferenceStore
import com.lanretec.oksd.zsdw.SPWMU as OneKeyOptimizeActivity
import com.dfcx.xcvf.App
import com.lanretec.oksd.agreement.AgreementManager
import com.lanretec.oksd.xcsd.LazyFragment
import com.ys.clear.yjwjgl.R
import org.jetbrains.anko.internals.AnkoInternals

class PhoneCleanFragment : LazyFragment() {
    
    /**
     * Memory and storage figures are filled in here, before any click wiring in initData.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun initView() {
        updateMemoryInfo()
    }
    
    override fun initData() {
        // The top RelativeLayout is handed to loadGGNative as its container, using the host
        // activity.
        requireActivity().loadGGNative(findCachedView(R.id.rl_phone_clean_top) as RelativeLayout)
        // The oval is made square with each side equal to the screen width minus 44dp. For
        // example, if dpToPx(44f) gives 132 on a 1080-pixel-wide screen, both width and height
        // become 948.
        val layoutParams: ViewGroup.MarginLayoutParams = (findCachedView(R.id.cl_phone_clean_oval) as ConstraintLayout).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = screenWidth() - DpUtils.dpToPx(44f)
        layoutParams.height = screenWidth() - DpUtils.dpToPx(44f)
        (findCachedView(R.id.cl_phone_clean_oval) as ConstraintLayout).requestLayout()
        ClickHelper.bindClick(findCachedView(R.id.iv_setting) as ImageView,
            object : ClickHelper.Action {
                override fun onClick() {
                    this@PhoneCleanFragment.startActivity(Intent(this@PhoneCleanFragment.requireActivity(), AgreementManager::class.java))
                }
            })
        ClickHelper.bindClick(findCachedView(R.id.iv_phone_clean_yjyh) as ImageView,
            object : ClickHelper.Action {
                override fun onClick() {
                    this@PhoneCleanFragment.startActivity(Intent(this@PhoneCleanFragment.requireActivity(), UninstallActivity::class.java))
                }
            })
        // This button uses a separate CleanAnimStarter action built with this fragment, instead of
        // an inline object like the others.
        ClickHelper.bindClick(findCachedView(R.id.tv_phone_clean_sjjw) as TextView, CleanAnimStarter(this))
        ClickHelper.bindClick(findCachedView(R.id.tv_phone_clean_sjjs) as TextView,
            object : ClickHelper.Action {
                override fun onClick() {
                    // Navigation runs in onAnimationEnd, so the new screen opens only after the
                    // press animation has finished playing on the tapped view. The listener is
                    // attached right after the animation starts, which still happens before its
                    // end callback fires.
                    val loadAnimation: Animation = AnimationUtils.loadAnimation(this@PhoneCleanFragment.activity, R.anim.anim_button)
                    (findCachedView(R.id.tv_phone_clean_sjjs) as TextView).startAnimation(loadAnimation)
                    loadAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                        

                        override fun onAnimationStart(animation: Animation?) {
                        }
                        

                        override fun onAnimationEnd(animation: Animation?) {

                            AnkoInternals.internalStartActivity(this@PhoneCleanFragment.requireActivity(), PhoneSpeedActivity::class.java, emptyArray<Pair<String, Any?>>())

                        }
                    })
                }
            })
        ClickHelper.bindClick(findCachedView(R.id.tv_phone_clean_hdyh) as TextView,
            object : ClickHelper.Action {
                override fun onClick() {
                    val loadAnimation:Animation = AnimationUtils.loadAnimation(this@PhoneCleanFragment.activity, R.anim.anim_button)
                    (findCachedView(R.id.tv_phone_clean_hdyh) as TextView).startAnimation(loadAnimation)
                    loadAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            AnkoInternals.internalStartActivity(this@PhoneCleanFragment.requireActivity(), BatteryPrefActivity::class.java, emptyArray<Pair<String, Any?>>())

                        }
                        

                        override fun onAnimationStart(animation: Animation?) {
                        }
                        
                    })
                }
            })
        ClickHelper.bindClick(findCachedView(R.id.tv_phone_clean_bdcs) as TextView,
            object : ClickHelper.Action {
                override fun onClick() {
                    val loadAnimation: Animation = AnimationUtils.loadAnimation(this@PhoneCleanFragment.activity, R.anim.anim_button)
                    (findCachedView(R.id.tv_phone_clean_bdcs) as TextView).startAnimation(loadAnimation)
                    loadAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            // Initialise the scan engine only once
                            if (!MmkvUtils.getBoolean("isStartAntian")) {
                                PreferenceStore.initSdk(App.instance)
                                MmkvUtils.put("isStartAntian", true)
                            }
                            AnkoInternals.internalStartActivity(this@PhoneCleanFragment.requireActivity(), ScanGuideActivity::class.java, emptyArray<Pair<String, Any?>>())

                        }

                        override fun onAnimationStart(animation: Animation?) {
                        }

                    })
                }
            })
        ClickHelper.bindClick(findCachedView(R.id.tv_phone_clean_drwql) as TextView,
            object : ClickHelper.Action {
                override fun onClick() {
                    val loadAnimation:Animation = AnimationUtils.loadAnimation(this@PhoneCleanFragment.activity, R.anim.anim_button)
                    (findCachedView(R.id.tv_phone_clean_drwql) as TextView).startAnimation(loadAnimation)
                    loadAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            this@PhoneCleanFragment.startActivity(Intent(this@PhoneCleanFragment.requireActivity(), ClearRubbishLoadingActivity::class.java))
                        }

                        override fun onAnimationStart(animation: Animation?) {
                        }

                    })
                }
            })
        ClickHelper.bindClick(findCachedView(R.id.rl_phone_clean_yygl) as RelativeLayout,
            object : ClickHelper.Action {
                override fun onClick() {
                    // activity!! throws if the fragment is no longer attached when the click
                    // arrives. If hasTargetApp returns false, no screen opens and a long toast
                    // explains that the app-list permission is needed.
                    if (AppUtils.hasTargetApp(this@PhoneCleanFragment.activity!!))
                        AnkoInternals.internalStartActivity(
                            this@PhoneCleanFragment.requireActivity(),
                            OneKeyOptimizeActivity::class.java,
                            emptyArray<Pair<String, Any?>>()
                        )
                    else
                        ToastUtils.showLong("需要访问您的“应用列表权限”，用于识别不同软件以进行针对化病毒查杀，请开启权限")
                }
            })
        ClickHelper.bindClick(findCachedView(R.id.rl_phone_clean_wjfx) as RelativeLayout,
            object : ClickHelper.Action {
                override fun onClick() {

                    // Unlike the buttons above, this opens its screen at once, with no press
                    // animation.
                    AnkoInternals.internalStartActivity(this@PhoneCleanFragment.requireActivity(), StorageCleanActivity::class.java, emptyArray<Pair<String, Any?>>())

                }
            })
    }

    /**
     * Update memory and storage information display
     */
    @SuppressLint("SetTextI18n")
    fun updateMemoryInfo() {
        // Get random memory usage value
        randomValue = NumberUtils.roundTo(100 + Math.random() * 1024, 1)

        // Store to MemoryInfoHelper
        MemoryInfoHelper.getInstance().setMemoryBytes((randomValue * 1024 * 1024).toInt())

        // Calculate total memory and used memory
        val totalMemory = Env.totalMemory()
        val availableMemory = Env.availableMemory()
        // Used memory is derived as total minus available, because Env supplies only those two
        // figures.
        val usedMemory = totalMemory - availableMemory

        // Update memory information display
        val tvMemoryRunningSize: TextView = findCachedView(R.id.tv_memory_running_size) as TextView
        tvMemoryRunningSize.text = "已使用" + FileSizeUtils.formatSize(usedMemory)
        val tvTotalMemorySize: TextView = findCachedView(R.id.tv_total_memory_size) as TextView
        tvTotalMemorySize.text = "共计" + FileSizeUtils.formatSize(totalMemory)

        // Create animator to update progress bar animation
        val memAnimator =
            ValueAnimator.ofInt(0, ((usedMemory.toDouble() / totalMemory) * 100).toInt())
        memAnimator.setDuration(1000L)

        memAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // ofInt produces Int animated values, so this cast matches the animator's type.
                val value = animation.getAnimatedValue() as Int
                // This runs on every frame, but after the first frame the progress bar comes from
                // the view cache instead of findViewById.
                val pbMemoryRunningSchedule: ProgressBar =
                    findCachedView(R.id.pb_memory_running_schedule) as ProgressBar
                pbMemoryRunningSchedule.progress = value
            }
        })

        // Start animation
        memAnimator.start()

        // Get storage space information
        val totalStorage = getTotalStorageSize()
        val availableStorage = getAvailableStorageSize()

        // Update storage information display
        val usedStorage = totalStorage - availableStorage
        val tvDiskRunningSize: TextView = findCachedView(R.id.tv_disk_running_size) as TextView
        tvDiskRunningSize.text = "已运行" + FileSizeUtils.formatSize(usedStorage)
        val tvDiskRunningTotalSize: TextView =
            findCachedView(R.id.tv_disk_running_total_size) as TextView
        tvDiskRunningTotalSize.text = "共计" + FileSizeUtils.formatSize(totalStorage)

        // Update storage progress bar animation
        val storageAnimator =
            ValueAnimator.ofInt(0, ((usedStorage.toDouble() / totalStorage) * 100).toInt())
        storageAnimator.setDuration(1000L)

        storageAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.getAnimatedValue() as Int
                val pbDiskRunningSchedule: ProgressBar =
                    findCachedView(R.id.pb_disk_running_schedule) as ProgressBar
                pbDiskRunningSchedule.progress = value
            }
        })

        // Start animation
        storageAnimator.start()


    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_clean
    }

    /**
     * Holds the last random megabyte figure written by updateMemoryInfo. It starts at 0.0 until
     * that method runs.
     */
    var randomValue = 0.0
    override fun clearViewCache() {
        // The safe call makes this a no-op if no view was ever looked up, since the map is created
        // lazily.
        viewCache9?.clear()
    }
    /**
     * Maps view ids to found views for the current view hierarchy only. It is null until the first
     * lookup.
     */
    var viewCache9: kotlin.collections.HashMap<Int, View?>? = null

    // Looks up a view by id, caching the result
    override fun findCachedView(id: Int): View? {
        if (viewCache9 == null) viewCache9 = kotlin.collections.HashMap()
        // A stored null looks the same as a missing entry, so ids not found in the layout are
        // searched again on every call.
        var view = viewCache9!![id]
        if (view == null) {
            // Before the view exists or after it is destroyed, the lookup returns null and nothing
            // is cached.
            val rootView = this@PhoneCleanFragment.view ?: return null
            view = rootView.findViewById(id)
            viewCache9!![id] = view
        }
        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache here stops later lookups from returning views of the destroyed
        // layout. When the view is recreated, ids resolve again against the new root.
        clearViewCache()
    }
}
