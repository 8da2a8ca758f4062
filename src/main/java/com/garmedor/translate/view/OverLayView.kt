/*
 * Draws a rounded box over a screen region and fills it with the translation of the text found
 * there. bind supplies the text, the region and the language, and retranslate or translate then
 * fills the box. translate reads the result from ObjectCache, or sends a TranslateRequest whose
 * callback stores the result, records it, sets translated and triggers a redraw. onDraw picks one
 * of three looks from translated and query: pending (tinted fill), result (white box, text shrunk
 * to fit, optional copy icon) or no result (grey box with a centred message). reset restores
 * fields and paints so the view can be reused, and detaching cancels any pending request.
 */
package com.garmedor.translate.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import com.orhanobut.logger.Logger
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.helper.ObjectCache
import com.garmedor.translate.helper.TaskManager
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.utils.AppUtils
import com.garmedor.translate.utils.TranslateRecorder
import com.garmedor.translatelib.TranslateClient
import com.garmedor.translatelib.request.TranslateRequest
import com.garmedor.translatelib.util.PrefStore

/**
 * The rect and source constructor arguments are not stored, so bounds stays null until bind is
 * called, and onDraw needs bounds to be set.
 */
class OverLayView(context: Context, rect: Rect?, query: String?, source: String?) : TextView(context) {
    private val appContext: Context = context.applicationContext
    private var query: String? = query
    /**
     * Size of the box; every shape and the text layout are measured against its width and height,
     * with the origin at the view's top-left.
     */
    private var bounds: Rect? = null
    private var languageCode: String? = null
    private var translatorKey: String? = null
    private var sourceText: String? = null
    /**
     * False while waiting for a result; set true on a cache hit, on a non-empty result, or by
     * showNoResult.
     */
    private var translated = false
    /**
     * Captured in init from the TextView's text size so that reset can undo the shrinking done in
     * onDraw.
     */
    private var defaultTextSize = 0f
    private var translateRequest: TranslateRequest? = null
    private var translator: TranslateClient? = null
    private var whitePaint: Paint? = null
    private var translatingPaint: Paint? = null
    private var strokePaint: Paint? = null
    private var textPaint: TextPaint? = null
    private var measurePaint: TextPaint? = null
    private var copyLabel: String? = null

    /**
     * Corner radius of every rounded box, 4dp converted to pixels.
     */
    private val cornerRage: Float = AppUtils.dip2px(4f).toFloat()


    /**
     * Lazy, so TranslateApp.isAdReady is read only on first access and the chosen icon stays fixed
     * after that.
     */
    private val mBitmapCopySelected:Bitmap by lazy {
        if (TranslateApp.isAdReady) BitmapFactory.decodeResource(resources,R.drawable.icon_overlayout_copy)
        else BitmapFactory.decodeResource(resources,R.drawable.icon_overlayout_copy_2)
    }

    /// 没用上
    private val mBitmapCopyUnSelected:Bitmap by lazy {
        BitmapFactory.decodeResource(resources,R.drawable.icon_copy_unselect)
    }



    /**
     * Paints a rounded fill and then a 1px stroke of the same size, so the outline sits on top of
     * the fill in every state.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!translated) {//尚未翻译
            canvas.drawRoundRect(0F, 0F, bounds!!.width().toFloat(), bounds!!.height().toFloat(), cornerRage, cornerRage, translatingPaint)
            canvas.drawRoundRect(0F, 0F, bounds!!.width().toFloat(), bounds!!.height().toFloat(), cornerRage, cornerRage, strokePaint)
        } else {//已经翻译
            // An empty query after translation is the no-result state that showNoResult sets.
            if (!TextUtils.isEmpty(query)) {//正常返回翻译结果
                canvas.drawRoundRect(0F, 0F, bounds!!.width().toFloat(), bounds!!.height().toFloat(), cornerRage, cornerRage, whitePaint)
                canvas.drawRoundRect(0F, 0F, bounds!!.width().toFloat(), bounds!!.height().toFloat(), cornerRage, cornerRage, strokePaint)
                var layout = createLayout()
                if (layout == null) {
                    Log.d("OverLayView", "没有创建结果成功")
                    return
                }
                /*
                 * 判断字符串是否超出布局的高度，如果超出高度，就缩小字体。
                 */
                while (layout!!.height > bounds?.height() as Int) {
                    // Shrinks the text by 1px per pass and rebuilds the layout until it fits the
                    // box height; for example, a 120px-tall layout in a 100px box loops until it
                    // is 100px or less. The smaller size stays on textPaint until reset.
                    textPaint!!.textSize = textPaint!!.textSize - 1
                    layout = createLayout()
                }

                canvas.save()
                canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
                layout!!.draw(canvas)
                canvas.restore()

                if(!FloatBallController.isHidden){
                    val rect = bounds
                    rect?.let { rect ->
                        var x = rect.width().toFloat() - mBitmapCopySelected.width - 10f
                        var y = rect.height().toFloat() - mBitmapCopySelected.height - 10f
                        // The icon sits 10px in from the bottom-right corner. In a 200x80 box with
                        // a 48x48 icon, x = 142 and y = 22, so it is drawn; in a 50x50 box, x = -8
                        // and the icon is skipped.
                        if(x > 0 && y > 0){
                            val bitmapPaint = Paint();
                            canvas.drawBitmap(mBitmapCopySelected,x,y,bitmapPaint)

                            val btmMatrix = Matrix()
                            btmMatrix.preTranslate(x,y)
                            btmMatrix.preScale(1F,1F)
                            canvas.drawBitmap(mBitmapCopySelected,btmMatrix, Paint())
                        }
                    }
                }

                // Runs on every draw of a result, not once per translation, so whatTranslateDone
                // is scheduled again on each redraw.
                val taskManager = TaskManager.getInstance()
                taskManager?.schedule(TaskManager.whatTranslateDone, 0)
                val count = TaskManager.successCount
                TaskManager.successCount = count + 1
                if (PrefStore.getString(appContext, "transSuccessCount") == "3") return
                // successCount goes up on every draw of a non-empty result, not once per
                // translation. When it reaches 3 the "transSuccessCount" preference is stored as
                // "3", boxes hide their copy icon, and later draws return at the check above.
                if (TaskManager.successCount == 3) {
                    PrefStore.putString(appContext, "transSuccessCount", "3")
                    FloatBallController.isHidden = true
                }
            } else {
                Logger.d("翻译失败==============")
                // Changes the shared pending and stroke paints to the no-result colours; reset
                // puts them back before the view is bound again.
                translatingPaint!!.color = AppUtils.getColor(resources, R.color.item_no_result_bg_color)
                canvas.drawRoundRect(0F, 0F, bounds!!.width().toFloat(), bounds!!.height().toFloat(), cornerRage, cornerRage, translatingPaint)
                strokePaint!!.color = AppUtils.getColor(resources, R.color.item_line_color)
                canvas.drawRoundRect(0F, 0F, bounds!!.width().toFloat(), bounds!!.height().toFloat(), cornerRage, cornerRage, strokePaint)
                textPaint!!.color = AppUtils.getColor(resources, R.color.item_no_result_text_color)
                val emptyErrorTranslation = resources.getString(R.string.translate_no_result)
                drawCenteredText(emptyErrorTranslation, Rect(0, 0, bounds!!.width(), bounds!!.height()), textPaint!!, canvas)
                // Only the colour is restored; any size reduction made by drawCenteredText stays
                // on textPaint until reset.
                textPaint!!.color = AppUtils.getColor(resources, R.color.item_font_color)//把颜色恢复出来
            }
        }

    }

    /**
     * 在Rect区域内水平垂直居中绘制文本
     *
     * @param text  要绘制的文本
     * @param rect  指定要绘制文本的区域
     * @param paint 画笔，用于控制绘制的一些属性
     */
    private fun drawCenteredText(text: String, rect: Rect, paint: Paint, canvas: Canvas) {
        // The paint passed in is changed in place, so its style, colour and text size persist
        // after the call.
        paint.style = Paint.Style.FILL
        paint.color = AppUtils.getColor(resources, R.color.item_translate_source_language_color)
        var textSize = paint.textSize
        var width = paint.measureText(text)
        // Shrinks by 1px until the measured width fits the rect. It does not stop at zero, so the
        // rect must have a positive width.
        while (width > rect.width()) {
            textSize -= 1f
            paint.textSize = textSize
            width = paint.measureText(text)
        }
        // Centres vertically by subtracting half of (top + bottom) of the text bounds from
        // centerY. With centerY 40, top -30 and bottom 8, the baseline is 40 - (-11) = 51. The
        // division is on Ints and truncates.
        val fontMetrics = Rect()
        paint.getTextBounds(text, 0, text.length, fontMetrics)
        canvas.drawText(
            text,
            rect.centerX() - width / 2,
            (rect.centerY() - (fontMetrics.top + fontMetrics.bottom) / 2).toFloat(),
            paint
        )
    }

    /**
     * Blank and digit-only text is skipped and leaves translated false, so the box stays in the
     * pending state until showNoResult or a later call.
     */
    fun translate(query: String?) {
        this.query = query
        val text = query
        Logger.d("即将需要翻译的文字:$text")
        if (TextUtils.isEmpty(text) || TextUtils.isDigitsOnly(text)) {
            return
        }
        // A cache hit sets the result without postInvalidate, so the text appears on the view's
        // next draw.
        val cache = ObjectCache[text!!]
        if (cache != null) {
            Logger.d("从缓存中获取到的翻译结果是:$cache")
            translated = true
            sourceText = cache.toString()

            TranslateRecorder.record(sourceText!!)

            return
        }
        // onResult may run off the main thread; postInvalidate is used because it can be called
        // from any thread.
        val callback: TranslateClient.Callback =
                object : TranslateClient.Callback {
                    override fun onResult(resultCode: Int, result: String?) {
                        Logger.i("覆盖层中得到的翻译结果:" + result + ";源文字source:" + text)

                        // Only the first result for a given text is cached; later results do not
                        // replace it.
                        if (null != result && null != text) {
                            if (null == ObjectCache[text]) {
                                ObjectCache.put(text, result)//这部分进缓存了
                            }
                        }
                        if (!TextUtils.isEmpty(result)) {
                            sourceText = result
                            TranslateRecorder.record(sourceText!!)

                            translated = true
                            Logger.d("刷新，开始执行onDraw()方法。。。。")
                            postInvalidate() // 收到翻译结果
                        } else {      //翻译失败:结果为空
                            val currentThread = Thread.currentThread()
                            Logger.d(
                                "翻译失败，覆盖层和进度条隐藏，" +
                                        " 线程==" + currentThread.name
                            )


                            Toast.makeText(appContext,"翻译失败",Toast.LENGTH_LONG).show()

                            // Both messages are scheduled, first whatTranslateDone and then
                            // whatTranslateEmpty, and translated stays false.
                            val taskManager = TaskManager.getInstance()
                            taskManager?.schedule(TaskManager.whatTranslateDone, 0)
                            val altTaskManager = TaskManager.getInstance()
                            altTaskManager!!.schedule(TaskManager.whatTranslateEmpty, 0)

                        }
                    }
                }

        // bind must run first, because languageCode and translatorKey are unwrapped with !!. No
        // request is sent while translator is null.
        translateRequest = TranslateRequest(text, "", languageCode!!, translatorKey!!, callback)
        translator?.translate(translateRequest!!)
    }

    /**
     * The pending request is cancelled before the view detaches, so a late callback does not act
     * on a removed box.
     */
    override fun onDetachedFromWindow() {
        if (translateRequest != null) {
            translator?.cancel(translateRequest!!)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Returns the view to its freshly built state so it can be bound to a new region; sourceText
     * is left as it is.
     */
    fun reset() {
        query = null
        bounds = null
        languageCode = null
        translatorKey = null
        translated = false
        translateRequest = null
        translatingPaint!!.color = AppUtils.getColor(resources, R.color.item_translating_color)
        // Alpha is set after color because setting the colour also replaces the alpha.
        translatingPaint!!.alpha = 153
        whitePaint!!.alpha = 250
        strokePaint!!.color = AppUtils.getColor(resources, R.color.item_rect_color)
        textPaint!!.textSize = defaultTextSize
    }


    /**
     * bind does not change translated or sourceText; call reset first when reusing the view.
     */
    fun bind(query: String?, rect: Rect?, languageCode: String?) {
        this.query = query
        bounds = rect
        this.languageCode = languageCode
        translatorKey = AppPrefs.systemLanguage
        // A click listener is attached only while the copy icon is shown; otherwise any earlier
        // listener is removed.
        if(!FloatBallController.isHidden){
            setOnClickListener{
                if (translated) {
                    val recorder: TranslateRecorder = TranslateRecorder()
                    // Passes 0 when the box's top is below mid-screen and 1 otherwise; with a
                    // screen height of 2000, a top of 1200 gives 0. The listener reads rect from
                    // this bind call, not from the current bounds.
                    recorder.show(TranslateApp.getAppContext(),sourceText ?: "NONE", if (rect!!.top > AppUtils.getScreenHeight() / 2) 0 else 1)
                }
            }
        }else{
            setOnClickListener(null)
        }
    }


    /** An empty result: the box shows the no-result text instead of waiting. */
    fun showNoResult() {
        // Does nothing once a result or a no-result state is already showing, so a late empty
        // signal cannot erase a translation.
        if (translated) return
        query = null
        translated = true
        postInvalidate()
    }

    fun retranslate() {
        // The client is created lazily on the first retranslate and reused for later requests.
        if (translator == null) translator = TranslateClient.create(context)
        translate(query)
    }

    private fun initTranslatingPaint() {
        translatingPaint = Paint()
        translatingPaint!!.color = AppUtils.getColor(resources, R.color.item_translating_color)
        translatingPaint!!.alpha = 153
        translatingPaint!!.style = Paint.Style.FILL
    }

    private fun initWhitePaint() {
        whitePaint = Paint()
        whitePaint!!.color = AppUtils.getColor(resources, R.color.white)
        whitePaint!!.alpha = 250
        whitePaint!!.setTextAlign(Paint.Align.LEFT)
    }

    private fun initStrokePaint() {
        strokePaint = Paint()
        strokePaint!!.color = AppUtils.getColor(resources, R.color.item_rect_color)
        strokePaint!!.isAntiAlias = true
        strokePaint!!.style = Paint.Style.STROKE
        strokePaint!!.strokeWidth = 1f
    }

    private fun initTextPaint() {
        textPaint = TextPaint()
        textPaint!!.style = Paint.Style.FILL
        // Starts from the TextView's own text size; onDraw and drawCenteredText shrink it later.
        textPaint!!.textSize = textSize
        textPaint!!.isAntiAlias = true
        textPaint!!.color = AppUtils.getColor(resources, R.color.item_font_color)
    }

    private fun initMeasurePaint() {
        measurePaint = TextPaint()
        measurePaint!!.style = Paint.Style.STROKE
        measurePaint!!.textSize = 60f
        measurePaint!!.setAntiAlias(true)
        measurePaint!!.color = AppUtils.getColor(resources, R.color.black)
        copyLabel = "复制"
    }

    init {
        // Must run before any draw, because onDraw and reset unwrap these paints with !!.
        defaultTextSize = textSize
        initTranslatingPaint()
        initWhitePaint()
        initStrokePaint()
        initTextPaint()
        initMeasurePaint()
        setPadding(10, 10, 10, 10)
    }

    /**
     * The text is wrapped to the full box width. On the Builder path, overflowing text is
     * ellipsized at the end; the catch returns null, which makes onDraw skip the text.
     */
    private fun createLayout(): StaticLayout? {
        if (AppUtils.isAndroidL) {
            return StaticLayout(
                sourceText, textPaint, bounds?.width() as Int,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true
            )
        } else {
            try {
                return StaticLayout.Builder.obtain(
                    sourceText, 0, sourceText!!.length, textPaint, bounds?.width() as Int
                )
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .build()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("OverLayView", e.message!!)
            }
        }
        return null
    }


}
