/*
 * Shows a draggable floating ball in its own WindowManager window and turns touch gestures on it
 * into translation actions. onTouchEvent first tells the TouchActionListener, then
 * FloatBallGestureDetector and FloatBallGestureListener move the window, snap it to a side edge on
 * release, and act on taps, double taps, flings and long presses. While the ball is dragged,
 * FloatBallHandler runs a node lookup at the ball's probe point once the finger has paused for 100
 * ms, and the first node it finds is translated. The listener, the handler and onDraw share
 * isMoving, nodeFound, nodeRect, ballX, ballY and floatBallState. The view must already be added
 * to a window with WindowManager.LayoutParams, because each gesture casts layoutParams to that
 * type.
 */
package com.garmedor.translate.feature.floatball

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout

import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.data.ViewNodeInfo
import com.garmedor.translate.data.ViewNodeInfoSet
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.helper.EditTextTranslateHelper
import com.garmedor.translate.helper.StateConstants
import com.garmedor.translate.helper.TaskManager
import com.garmedor.translate.service.TextRecognizeService
import com.garmedor.translate.ttad.AdConfig
import com.garmedor.translate.ttad.RewardVideoActivity
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.utils.AppUtils
import com.garmedor.translate.utils.MainThreadRunner
import com.garmedor.translate.utils.PermissionGuide
import com.garmedor.translate.utils.RapidClickChecker
import com.garmedor.translatelib.util.OverlayUtil
import com.ly.ad.manage.Logger
import com.ly.ad.manage.PrefUtil

/**
 * A FrameLayout that draws its icon by hand and receives its touches in its own overlay window;
 * every raw touch action goes to mFloatBallViewOnTouchListener before any gesture handling.
 */
class FloatBallView(

    private val mContext: Context,

    private val mFloatBallViewOnTouchListener: TouchActionListener

) : FrameLayout(mContext) {

    private val TAG = "FloatBallView"

    /**
     * This is public so that onDraw can ask whether a drag is in progress.
     */
    val listener1 = FloatBallGestureListener()
    private val gestureDetector = FloatBallGestureDetector(context, listener1)

    /**
     * Decides which background and icon onDraw paints; it starts at MODE_BOLD and reset() puts it
     * back there.
     */
    private var floatBallState = StateConstants.MODE_BOLD

    /**
     * Computed once, when the view is built; a release or fling on the right of it means the right
     * edge.
     */
    private val screenCenterX = AppUtils.getScreenWidth() / 2
    /**
     * Set to this in initState; every gesture callback returns early while it is null.
     */
    private var selfView: FloatBallView? = null
    /**
     * Created in initState, so it exists before any gesture can post MSG_FIND_NODES, MSG_VIBRATE
     * or MSG_TOGGLE_TRANSLATE to it.
     */
    private lateinit var handler: FloatBallHandler

    private var windowManager: WindowManager? = null
    /**
     * Both are reset at the start of every onDraw and reused, so no state carries over from one
     * frame to the next.
     */
    val matrixBitmap = Matrix()
    val mPaintBitmap = Paint()
    /**
     * The setter redraws. onDraw applies the value as a vertical scale only while animator is
     * running.
     */
    var scaleFloat = 1f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Created on first use by an EditText node; clearOverlay resets it only if it exists.
     */
    private var translateHelper: EditTextTranslateHelper? = null
    private lateinit var vibrator: Vibrator

    /**
     * Bounds of the node translated during the current drag; while the probe point stays inside
     * it, no new lookup is scheduled.
     */
    private var nodeRect: Rect? = null
    /**
     * The position the ball returns to when a drag ends without a long press. onDown reloads it
     * unless the ball is moving.
     */
    private var ballX = 0
    private var ballY = 0
    /**
     * Set by a long press. While it is true, onTouchEvent moves the window under the finger;
     * snapToEdge clears it.
     */
    private var isMoving = false
    private var nodeFound = false
    private var animator: ObjectAnimator? = null

    /**
     * Decoded once for each instance and drawn centred by onDraw; most of them are recycled in
     * onDetachedFromWindow.
     */
    private val circleBg: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_circle_bg)
    private val detectingBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_detecting)
    private val detectingMoveBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_detecting_move)
    private val globalIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_icon_global)
    private val clipboardIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_icon_clipboard)
    private val normalIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_icon_normal)
    private val wifiOffIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_icon_wifi_off)
    private val noPermissionIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_icon_nopermission)
    private val moveIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_icon_move)!!
    private val xhwIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.translate_icon_xhw)!!

    interface TouchActionListener {
        fun onTouchAction(action: Int)
    }

    /**
     * Long press is turned on so that onLongPress can start free movement. handleTouchUp is called
     * by onTouchEvent on UP or CANCEL, before the detector itself sees that event.
     */
    inner class FloatBallGestureDetector(
        context: Context,
        private val listener: FloatBallGestureListener
    ) : GestureDetector(context, listener) {

        init {
            setIsLongpressEnabled(true)
        }

        /**
         * 手指抬起：吸附到边缘
         */
        fun handleTouchUp(event: MotionEvent) {
            listener.snapToEdge(event)
        }
    }

    inner class FloatBallGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * True from the down of a second tap until its up; meanwhile onDown keeps the saved
         * position, snapToEdge does nothing and onLongPress does not start moving.
         */
        private var doubleTapActive = false
        private var scrolling = false
        /**
         * Set by onFling and cleared by the next onScroll that passes the fling check.
         */
        private var flinging = false
        private var lastRawX = 0
        private var lastRawY = 0

        fun isScrolling(): Boolean {
            return scrolling
        }

        /**
         * Unless the ball is being moved, loads the side from the saved x preference and the
         * height from the controller's default, for snapToEdge to restore. Returning true lets the
         * detector deliver the later scroll, fling and tap callbacks.
         */
        override fun onDown(e: MotionEvent): Boolean {
            if (selfView == null) return false

            if (!doubleTapActive) {
                doubleTapActive = false
                if (!isMoving) {
                    ballX = AppPrefs.getIntPref(AppPrefs.getPositionX(), 0)
                    ballY = FloatBallController.getDefaultState()
                }
            }
            val hasShownGuide = AppPrefs.getBooleanPref(AppPrefs.getHasShownHoldToMove(), false)
            // Until the hold-to-move guide has been shown, every touch down asks the controller to
            // change state with its long-press action.
            if (!hasShownGuide) {
                FloatBallService.getController()?.changeState(FloatBallController.getLongPressAction())
            }
            return true
        }

        /**
         * 吸附到边缘
         */
        fun snapToEdge(e: MotionEvent): Boolean {
            // The moving branch is taken after a long press or in hold-to-move mode; otherwise the
            // ball goes back to the spot saved at onDown.
            if (selfView == null) return false

            // The up of a double tap leaves the window where it is.
            if (doubleTapActive) return true

            val ballView = selfView!!
            val layoutParams = ballView.layoutParams as WindowManager.LayoutParams

            if (isMoving or FloatBallController.isHoldToMove()) {
                // The window is pinned to x 0 or the screen width, by the half of the screen where
                // the finger was lifted. y is then clamped: with status bar 60, height 100 and
                // screen 2000, y 80 gives 80 - 50 < 60, so y becomes 110; y 1900 gives 1900 + 150
                // > 2000, so y becomes 1850.
                layoutParams.x = if (e.rawX > screenCenterX) {
                    AppUtils.getScreenWidth()
                } else {
                    0
                }
                if (layoutParams.y - height / 2 < AppUtils.getStatusBarHeight()) {
                    layoutParams.y = AppUtils.getStatusBarHeight() + height / 2
                }
                if (layoutParams.y + height * 3 / 2 > AppUtils.getScreenHeight()) {
                    layoutParams.y = AppUtils.getScreenHeight() - height * 3 / 2
                }
                windowManager!!.updateViewLayout(selfView, layoutParams)
                // The y saved is the window y minus the window height, together with the current
                // screen height.
                AppPrefs.savePosition(
                    layoutParams.x,
                    layoutParams.y - layoutParams.height,
                    AppUtils.getScreenHeight()
                )
            } else {
                // Ends a plain drag: in MODE_HIGHLIGHT the controller is notified first, then the
                // window goes back to ballX's side at ballY - height, and the node state is
                // cleared so that the next drag starts a fresh lookup.
                scrolling = false
                if (getFloatBallState() == StateConstants.MODE_HIGHLIGHT) {
                    notifyServiceState()
                }
                ballView.postInvalidate()
                layoutParams.x = if (ballX > screenCenterX) {
                    AppUtils.getScreenWidth()
                } else {
                    0
                }
                layoutParams.y = ballY - layoutParams.height
                try {
                    windowManager!!.updateViewLayout(selfView, layoutParams)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                nodeFound = false
                nodeRect = null
            }

            // Drops any lookup still queued by the last scroll so that it cannot fire after
            // release.
            handler.removeMessages(MSG_FIND_NODES)
            isMoving = false
            scrolling = false

            // Hold-to-move mode lasts for a single release.
            if (FloatBallController.isHoldToMove()) {
                FloatBallController.setHoldToMove(false)
            }

            ballView.postInvalidate()
            return true
        }

        /**
         * Drags the window with the finger, then either keeps the node already translated or
         * schedules a new lookup at the ball's probe point.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (selfView == null) return false

            val ballView = selfView!!
            val layoutParams = ballView.layoutParams as WindowManager.LayoutParams

            // While global translation is on, the ball cannot be dragged.
            if (FloatBallController.isTranslating()) return true

            // fling state check
            if (e1!!.rawX.toInt() < screenCenterX && distanceX > 0 && flinging) return true
            // distanceX is the previous x minus the current x. So after a fling, a scroll on the
            // left half toward the left, or on the right half toward the right, is ignored.
            if (e1.rawX.toInt() > screenCenterX && distanceX < 0 && flinging) return true

            flinging = false
            flinging = false
            // The window is placed one view size up and left of the finger. With rawX 300 and
            // width 120, x is 180, and x never goes below 0; y never goes above the status bar
            // height.
            layoutParams.x = if (e2.rawX - width < 0) 0 else (e2.rawX - width).toInt()
            layoutParams.y = if (e2.rawY - height < AppUtils.getStatusBarHeight()) {
                AppUtils.getStatusBarHeight()
            } else {
                (e2.rawY - height).toInt()
            }

            scrolling = true
            isMoving = false
            ballView.postInvalidate()
            windowManager!!.updateViewLayout(selfView, layoutParams)

            // In hold-to-move mode a drag only moves the ball; no translation is looked up.
            if (FloatBallController.isHoldToMove()) return true

            // Probe point: BALL_SIZE right of and TOUCH_OFFSET below the window origin.
            val x = layoutParams.x + BALL_SIZE
            val y = layoutParams.y + TOUCH_OFFSET

            // When a node was already found and the probe point is still inside its rect, or no
            // rect was recorded, the current translation stays and nothing is scheduled.
            if (nodeFound) {
                if (nodeRect == null) {
                    lastRawX = e2.rawX.toInt()
                    lastRawY = e2.rawY.toInt()
                    return true
                }
                if (nodeRect?.let { ViewNodeInfoSet.containNodes(it, x, y) } == true) {
                    lastRawX = e2.rawX.toInt()
                    lastRawY = e2.rawY.toInt()
                    return true
                }
            }

            // The probe point has left the node, so the node state is dropped and the
            // overlay-clearing task is submitted.
            if (nodeFound) {
                nodeFound = false
                if (nodeRect != null) {
                    nodeRect = null
                }
                Logger.d("删除覆盖视图111111111111111")
                TaskManager.getInstance()!!.submit(TaskManager.getTaskClearOverlay(), 0)
            }

            // Each scroll replaces the pending lookup, so findEditableNodeAt runs only after the
            // finger has rested for 100 ms.
            handler.removeMessages(MSG_FIND_NODES)
            handler.obtainMessage(MSG_FIND_NODES).apply {
                arg1 = x
                arg2 = y
                handler.sendMessageDelayed(this, 100L)
            }

            lastRawX = e2.rawX.toInt()
            lastRawY = e2.rawY.toInt()
            return true
        }

        /**
         * A swipe toward the screen centre, with speed over 200 and the finger actually ending on
         * that side, dispatches the swipe action; in MODE_HIGHLIGHT, a fling only notifies the
         * controller.
         */
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (selfView == null) return false

            flinging = true
            // The saved x side; 0 is the left edge, where only a leftward fling (velocityX < -200)
            // counts, while any other saved x needs a rightward one above 200.
            val side = AppPrefs.getIntPref(AppPrefs.getPositionX(), 0)

            if (getFloatBallState() == StateConstants.MODE_HIGHLIGHT) {
                notifyServiceState()
            } else if (side == 0) {
                if (velocityX < -200 && e2.rawX < e1.rawX) {
                    FloatBallService.getController()?.dispatchAction(FloatBallController.getSwipeAction(), StateConstants.FORMAT_SUBSCRIPT)
                }
            } else if (velocityX > 200 && e2.rawX > e1.rawX) {
                FloatBallService.getController()?.dispatchAction(FloatBallController.getSwipeAction(), StateConstants.FORMAT_SUBSCRIPT)
            }
            return true
        }

        /**
         * Down marks a double tap and stops movement. Up either queues a translate toggle after
         * 100 ms, replacing any toggle already queued, or opens RewardVideoActivity.
         */
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            if (selfView == null) return false

            if (e.action == MotionEvent.ACTION_DOWN) {
                doubleTapActive = true
                isMoving = false
            } else if (e.action == MotionEvent.ACTION_UP) {
                doubleTapActive = false
                handler.removeMessages(MSG_TOGGLE_TRANSLATE)

                val rewardEnabled = PrefUtil.getBoolean(mContext, PrefUtil.KEY_SEE_REWARD_VIDEO_TRANS)
                // The toggle runs when the reward-video preference is set or AdConfig has rewards
                // turned off; in every other case the activity is shown instead.
                if (rewardEnabled || !AdConfig.isRewardEnabled) {
                    handler.sendEmptyMessageDelayed(MSG_TOGGLE_TRANSLATE, 100L)
                } else {
                    MainThreadRunner.post {
                        val rewardIntent = Intent(mContext, RewardVideoActivity::class.java)
                        // NEW_TASK is needed to start an activity from a context that is not an
                        // Activity.
                        rewardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mContext.startActivity(rewardIntent)
                    }
                    Logger.d("双击，已观看激励视频才能使用全局翻译，激励规则页面")
                }
            }
            return true
        }

        /**
         * This runs only once the double-tap timeout has passed. A tap stops a running global
         * translation and clears its overlay; otherwise it opens the menu or the permission guide.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (selfView == null) return false

            isMoving = false
            if (FloatBallController.isTranslating()) {
                FloatBallController.setTranslating(false, "")
                Logger.d("删除覆盖视图133333333333333")
                TaskManager.getInstance()!!.submit(TaskManager.getTaskClearOverlay(), 0)
            } else {
                showMenuOrPermission()
            }
            return true
        }

        /**
         * Unless part of a double tap, puts the ball into free movement, vibrates through the
         * handler, and redraws so that onDraw shows the move icon.
         */
        override fun onLongPress(e: MotionEvent?) {
            if (selfView == null) return

            if (!doubleTapActive) {
                if (getFloatBallState() == StateConstants.MODE_HIGHLIGHT) {
                    notifyServiceState()
                }
                isMoving = true
                handler.sendEmptyMessage(MSG_VIBRATE)
                postInvalidate()
            }

            super.onLongPress(e)
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * message below runs on that thread.
     */
    inner class FloatBallHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_TOGGLE_TRANSLATE) {
                val packageName = getCurrentPackageName()
                // The state flips; turning translation on is skipped for packages that
                // AppUtils.notNeedTranslate rejects, and turning it off passes an empty package
                // name.
                val newState = !FloatBallController.isTranslating()
                if (newState && AppUtils.notNeedTranslate(packageName)) return
                FloatBallController.setTranslating(newState, if (newState) packageName else "")
                if (newState) {
                    DataAnalysis.logFloatBallTranslate(mContext, packageName, AppPrefs.getSystemLanguage())
                    Logger.d("每隔200毫秒开始执行一次")
                    // The global-translate task is submitted 200 ms later from a new Handler on
                    // the current looper.
                    Handler().postDelayed(GlobalTranslateRunnable, 200L)
                } else {
                    Logger.d("删除覆盖视图000000000000000")
                    TaskManager.getInstance()!!.submit(TaskManager.getTaskClearOverlay(), 0)
                }
            } else if (msg.what == MSG_VIBRATE) {
                // The vibration is run through the view's own message queue.
                post(vibrateRunnable)
            } else if (msg.what == MSG_FIND_NODES) {
                // arg1 and arg2 carry the probe point set in onScroll.
                findEditableNodeAt(msg.arg1, msg.arg2)
            }
            // Passes every message to the base Handler after handling it.
            super.handleMessage(msg)
        }
    }

    /**
     * 开始全局翻译任务
     */
    private object GlobalTranslateRunnable : Runnable {
        /**
         * Submits the global-translate task with argument 0 each time it runs.
         */
        override fun run() {
            TaskManager.getInstance()!!.submit(TaskManager.getTaskGlobalTranslate(), 0)
        }
    }

    private val vibrateRunnable = Runnable {
        // Pattern {0, 100}: start at once, vibrate for 100 ms; repeat index -1 means the pattern
        // plays once.
        vibrator.vibrate(longArrayOf(0L, 100L), -1)
    }

    init {
        // A FrameLayout skips onDraw unless this is cleared, and the ball is drawn only in onDraw.
        setWillNotDraw(false)
        initState()
        // The view is never smaller than the circle background bitmap.
        minimumWidth = circleBg.width
        minimumHeight = circleBg.height
    }

    /**
     * 释放资源
     */
    override fun onDetachedFromWindow() {
        // The base class runs first; after these calls the recycled bitmaps cannot be drawn again.
        super.onDetachedFromWindow()
        circleBg.recycle()
        detectingBitmap.recycle()
        detectingMoveBitmap.recycle()
        globalIcon.recycle()
        normalIcon.recycle()
        wifiOffIcon.recycle()
        noPermissionIcon.recycle()
        moveIcon.recycle()
        xhwIcon.recycle()
    }

    /**
     * 初始化状态
     */
    private fun initState() {
        // ballY starts at half the screen height minus the status bar, for example 2000 / 2 - 60 =
        // 940.
        selfView = this
        handler = FloatBallHandler()
        windowManager = AppUtils.getWindowManager()
        vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        ballX = 0
        ballY = AppUtils.getScreenHeight() * 1 / 2 - AppUtils.getStatusBarHeight()
    }

    /**
     * Only when rotation is enabled, and the orientation differs from the last one seen, does this
     * refresh the service with the current mode. A null config counts as portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (FloatBallController.isRotationEnabled()) {
            if (newConfig == null || newConfig.orientation != lastOrientation) {
                lastOrientation = newConfig?.orientation ?: Configuration.ORIENTATION_PORTRAIT
                FloatBallService.refresh(FloatBallController.currentMode())
            }
        }
    }

    /**
     * Order matters: the listener hears every action, snapToEdge runs on UP or CANCEL, a
     * long-press move follows the finger, and the detector gets the event last.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        mFloatBallViewOnTouchListener.onTouchAction(action)

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            gestureDetector.handleTouchUp(event)
        }

        if (action != MotionEvent.ACTION_DOWN && isMoving) {
            val ballView = selfView!!
            val layoutParams = ballView.layoutParams as WindowManager.LayoutParams
            // While moving, the window sits dip2px(25) left of the finger and one status-bar
            // height above it.
            layoutParams.x = event.rawX.toInt() - AppUtils.dip2px(25f)
            layoutParams.y = event.rawY.toInt() - AppUtils.getStatusBarHeight()
            windowManager!!.updateViewLayout(selfView, layoutParams)
        }

        return gestureDetector.onTouchEvent(event)
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun showMenuOrPermission() {
        if (OverlayUtil.canDrawOverlay(mContext)) {
            val menuIntent = Intent(mContext, FloatBallMenuService::class.java)
            val ballView = selfView!!
            val layoutParams = ballView.layoutParams as WindowManager.LayoutParams
            menuIntent.putExtra("y", layoutParams.y)
            mContext.startService(menuIntent)
        } else if (!RapidClickChecker.isRapidClick()) {
            val permissionGuide = PermissionGuide()
            permissionGuide.show(TranslateApp.getInstance())
        }
    }

    /**
     * Sends the controller its tap action; gestures use this whenever the ball is in
     * MODE_HIGHLIGHT.
     */
    private fun notifyServiceState() {
        FloatBallService.getController()?.dispatchAction(FloatBallController.getTapAction(), StateConstants.FORMAT_SUBSCRIPT)
    }

    /**
     * Fetches the node set at (x, y), but the loop stops after the first element, so only that
     * node is translated. nodeRect keeps the first rect seen during the drag.
     */
    private fun findEditableNodeAt(x: Int, y: Int) {
        val walkTreeInfo = ViewNodeInfoSet.getInstance()
            .getInfoSet(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_PART_TRANSLATE, x, y)
        Logger.d("得到节点nodeInfos====$walkTreeInfo")
        if (walkTreeInfo == null) return

        var editTextFound = false
        var editTextNode: ViewNodeInfo? = null
        for (nodeInfo in walkTreeInfo) {
            val info = nodeInfo as ViewNodeInfo
            editTextFound = info.viewClassName == "android.widget.EditText"
            if (editTextFound) {
                editTextNode = info
            }
            nodeFound = true
            if (nodeRect == null) {
                nodeRect = info.rect
            }
            translateNode(info)
            break
        }
        // An EditText node is taken out of the set before recycleNodeInfoSet is called on the set.
        if (editTextFound && editTextNode != null) {
            walkTreeInfo.remove(editTextNode)
        }
        ViewNodeInfoSet.recycleNodeInfoSet(walkTreeInfo)
    }

    /**
     * Picks the path by the inner node's className: other nodes go to TaskManager as a
     * translate-node task; an EditText goes to the helper with AppPrefs.targetLanguage. Both paths
     * log analytics.
     */
    private fun translateNode(viewNodeInfo: ViewNodeInfo) {
        val nodeInfo = viewNodeInfo.nodeInfo!!
        if (nodeInfo.className != "android.widget.EditText") {
            TaskManager.getInstance()!!.submit(TaskManager.getTaskTranslateNode(), viewNodeInfo, 0)
            DataAnalysis.trackPartTranslate(mContext, viewNodeInfo.mPackageName, AppPrefs.getSystemLanguage())
        } else {
            if (translateHelper == null) {
                translateHelper = EditTextTranslateHelper()
            }
            val targetLanguage = AppPrefs.targetLanguage
            Logger.d("language====$targetLanguage")
            translateHelper!!.handleEditTextTranslate(viewNodeInfo, targetLanguage)
            DataAnalysis.trackInputTranslate(mContext, viewNodeInfo.mPackageName, targetLanguage)
        }
    }

    /**
     * 当前包名
     */
    fun getCurrentPackageName(): String {
        // Returns "" when the recognize service has no instance, has no active root, or has no
        // package name.
        val service = TextRecognizeService.instance ?: return ""
        val nodeInfo = service.getRootInActiveWindow() ?: return ""
        return if (nodeInfo.packageName != null) {
            nodeInfo.packageName.toString()
        } else {
            ""
        }
    }

    /**
     * 重置状态
     */
    fun reset() {
        // Also resets any EditText translation; the next redraw shows MODE_BOLD.
        clearOverlay()
        floatBallState = StateConstants.MODE_BOLD
    }

    /**
     * 重置输入框翻译
     */
    fun clearOverlay() {
        translateHelper?.reset()
    }

    /**
     * 设置状态
     */
    fun setFloatBallState(state: Int) {
        // The view is redrawn only when the state really changes.
        if (floatBallState != state) {
            floatBallState = state
            invalidate()
        }
    }

    fun getFloatBallState(): Int {
        return floatBallState
    }

    /**
     * During a drag, only the move icon (hold-to-move) or the detecting-move bitmap is drawn, plus
     * a small wifi-off badge in MODE_DEFAULT. Otherwise it draws the background, then one icon
     * chosen by state, centred: a 120 px view and a 48 px icon give an offset of 36.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        println("FloatBallView STATE is $floatBallState")
        if (canvas == null) return

        matrixBitmap.reset()
        mPaintBitmap.reset()

        if (listener1.isScrolling()) {
            if (FloatBallController.isHoldToMove()) {
                matrixBitmap.postTranslate(
                    width / 2f - moveIcon.width / 2,
                    height / 2f - moveIcon.height / 2
                )
                canvas.drawBitmap(moveIcon, matrixBitmap, mPaintBitmap)
            } else {
                matrixBitmap.postTranslate(
                    width / 2f - detectingMoveBitmap.width / 2,
                    height / 2f - detectingMoveBitmap.height / 2
                )
                canvas.drawBitmap(detectingMoveBitmap, matrixBitmap, mPaintBitmap)
            }
            if (StateConstants.MODE_DEFAULT == floatBallState) {
                matrixBitmap.reset()
                // The badge sits 10 px in from the top-right corner.
                matrixBitmap.postTranslate(
                    (width - wifiOffIcon.width - 10).toFloat(),
                    10f
                )
                canvas.drawBitmap(wifiOffIcon, matrixBitmap, mPaintBitmap)
            }
            return
        }

        if (animator?.isRunning == true) {
            // The scale is set before any translate, so it scales the background and stretches the
            // icon about the top edge.
            matrixBitmap.postScale(1f, scaleFloat)
        }

        if (floatBallState != StateConstants.MODE_HIGHLIGHT) {
            if (floatBallState == StateConstants.MODE_ITALIC) {
                // MODE_ITALIC draws at alpha 120, and the same paint is used for its icon as well.
                mPaintBitmap.alpha = 120
            }
            canvas.drawBitmap(circleBg, matrixBitmap, mPaintBitmap)
        }

        when {
            floatBallState == StateConstants.MODE_DEFAULT -> {
                matrixBitmap.postTranslate(
                    width / 2f - wifiOffIcon.width / 2,
                    height / 2f - wifiOffIcon.height / 2
                )
                canvas.drawBitmap(wifiOffIcon, matrixBitmap, mPaintBitmap)
            }
            floatBallState == StateConstants.MODE_UNDERLINE -> {
                matrixBitmap.postTranslate(
                    width / 2f - noPermissionIcon.width / 2,
                    height / 2f - noPermissionIcon.height / 2
                )
                canvas.drawBitmap(noPermissionIcon, matrixBitmap, mPaintBitmap)
            }
            floatBallState == StateConstants.MODE_ITALIC -> {
                // Priority: global icon while translating, then the move icon, then xhwIcon when
                // the normal icon is off, and finally normalIcon.
                if (FloatBallController.isTranslating()) {
                    matrixBitmap.postTranslate(
                        width / 2f - globalIcon.width / 2,
                        height / 2f - globalIcon.height / 2
                    )
                    canvas.drawBitmap(globalIcon, matrixBitmap, mPaintBitmap)
                } else if (isMoving or FloatBallController.isHoldToMove()) {
                    matrixBitmap.postTranslate(
                        width / 2f - moveIcon.width / 2,
                        height / 2f - moveIcon.height / 2
                    )
                    canvas.drawBitmap(moveIcon, matrixBitmap, mPaintBitmap)
                } else if (!FloatBallController.isNormalIcon()) {
                    matrixBitmap.postTranslate(
                        width / 2f - xhwIcon.width / 2,
                        height / 2f - xhwIcon.height / 2
                    )
                    canvas.drawBitmap(xhwIcon, matrixBitmap, mPaintBitmap)
                } else {
                    matrixBitmap.postTranslate(
                        width / 2f - normalIcon.width / 2,
                        height / 2f - normalIcon.height / 2
                    )
                    canvas.drawBitmap(normalIcon, matrixBitmap, mPaintBitmap)
                }
            }
            floatBallState == StateConstants.MODE_STRIKE -> {
                matrixBitmap.postTranslate(
                    width / 2f - clipboardIcon.width / 2,
                    height / 2f - clipboardIcon.height / 2
                )
                canvas.drawBitmap(clipboardIcon, matrixBitmap, mPaintBitmap)
            }
            else -> {
                if (FloatBallController.isTranslating()) {
                    matrixBitmap.postTranslate(
                        width / 2f - globalIcon.width / 2,
                        height / 2f - globalIcon.height / 2
                    )
                    canvas.drawBitmap(globalIcon, matrixBitmap, mPaintBitmap)
                } else if (isMoving or FloatBallController.isHoldToMove()) {
                    matrixBitmap.postTranslate(
                        width / 2f - moveIcon.width / 2,
                        height / 2f - moveIcon.height / 2
                    )
                    canvas.drawBitmap(moveIcon, matrixBitmap, mPaintBitmap)
                } else if (!FloatBallController.isNormalIcon()) {
                    matrixBitmap.postTranslate(
                        width / 2f - xhwIcon.width / 2,
                        height / 2f - xhwIcon.height / 2
                    )
                    canvas.drawBitmap(xhwIcon, matrixBitmap, mPaintBitmap)
                } else {
                    matrixBitmap.postTranslate(
                        width / 2f - normalIcon.width / 2,
                        height / 2f - normalIcon.height / 2
                    )
                    canvas.drawBitmap(normalIcon, matrixBitmap, mPaintBitmap)
                }
            }
        }
    }

    /**
     * The three message codes must differ, because FloatBallHandler tells messages apart by them
     * alone.
     */
    companion object {
        // ===== Constants =====
        private val MSG_TOGGLE_TRANSLATE = 0
        private var MSG_VIBRATE = 1
        private var MSG_FIND_NODES = 2
        /**
         * Both offsets are converted from dp once; they set the probe point used for node lookup.
         */
        val BALL_SIZE = AppUtils.dip2px(23.5f.toFloat())
        private val TOUCH_OFFSET = AppUtils.dip2px(21f.toFloat())
        /**
         * Held in the companion, so every instance shares the last orientation seen.
         */
        private var lastOrientation = Configuration.ORIENTATION_PORTRAIT
    }
}
