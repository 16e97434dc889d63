/*
 * A vertical alphabet index bar that turns a touch's y position into one of the LETTERS slots.
 * During a press or drag it tells the listener about each new letter, records the selection and
 * shows that letter in an optional overlay TextView. On release it clears the selection and hides
 * the overlay. onDraw reads selectedIndex to draw the matching letter in bold. The listener must
 * be set for touches to change the selection, while the overlay is optional.
 */
package com.ui.widget

import com.ys.clear.yjwjgl.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class LetterIndexView : View {
    /**
     * Set on press and cleared on release; onDraw only uses it to fill with a transparent colour.
     */
    @JvmField
    var touching = false

    @JvmField
    val paint: Paint = Paint()

    /**
     * 选中的字母索引。
     */
    @JvmField
    var selectedIndex: Int = -1

    /**
     * 返回触摸事件的处理结果。
     *
     * 此方法处理触摸事件，包括按下、移动和抬起事件。
     *
     * @param event 触摸事件对象。
     * @return 返回触摸事件的处理结果。
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y
        val oldSelected: Int = selectedIndex
        val listener = this.listener
        // Slot index from the touch position, e.g. height 440, y 100: 100/440*22 = 5, so "F".
        // Truncation sends a small negative y such as -5 to slot 0, and y at or past the height
        // goes out of range.
        val c = (y / this.height * LETTERS.size).toInt()

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                // A press only acts when a listener exists and the slot differs from the current
                // selection.
                if (oldSelected != c && listener != null) {
                    if (c >= 0 && c < LETTERS.size) {
                        listener.onLetterChanged(LETTERS[c])
                        selectedIndex = c
                        invalidate()
                        if (overlay != null) {
                            overlay!!.visibility = VISIBLE
                            overlay!!.text = LETTERS[c]
                        }
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Reacts only on crossing into a new slot, so the listener hears each letter once
                // per drag.
                if (oldSelected != c) {
                    if (listener != null) {
                        if (c >= 0 && c < LETTERS.size) {
                            listener.onLetterChanged(LETTERS[c])
                            selectedIndex = c
                            invalidate()
                            if (overlay != null) {
                                overlay!!.visibility = VISIBLE
                                overlay!!.text = LETTERS[c]
                            }
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                touching = false
                selectedIndex = -1
                invalidate()
                if (overlay != null) {
                    overlay!!.visibility = GONE
                }
            }

            else -> {}
        }
        // Consuming every event keeps the move and release events of the gesture coming to this
        // view.
        return true
    }

    /**
     * 绘制字母列表。
     *
     * @param canvas 用于绘制的画布对象。
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (touching) {
            canvas.drawColor(Color.TRANSPARENT)
        }

        val height = this.height
        val width = this.width

        // Integer division: height 440 gives 20 per letter, and any remainder is left blank at the
        // bottom.
        val singleHeight = height / LETTERS.size

        for (i in LETTERS.indices) {
            // Paint is rebuilt on every pass because the reset below clears text size, colour and
            // bold.
            paint.isAntiAlias = true
            paint.textSize = this.resources.getDimension(R.dimen.pad_h6)
            paint.setColor(Color.parseColor("#666666"))

            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#666666"))
                paint.isFakeBoldText = true
            }

            // x 坐标等于中间-字符串宽度的一半。
            val xPos: Float = width / 2 - paint.measureText(LETTERS[i]) / 2
            // Baseline at the bottom of slot i, e.g. slot 0 draws at y 20 when the slot height is
            // 20.
            val yPos: Float = (singleHeight * i + singleHeight).toFloat()
            canvas.drawText(LETTERS[i], xPos, yPos, paint)
            paint.reset() // 重置画笔
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Not reached through the normal dispatch, because dispatchTouchEvent above never calls
        // super.
        return super.onTouchEvent(event)
    }

    /**
     * 设置字母改变监听器。
     *
     * @param listener OnLetterChangedListener 接口实现
     */
    fun setOnLetterChangedListener(listener: OnLetterChangedListener?) {
        // Read once at the start of each dispatched event.
        this.listener = listener
    }


    @JvmField
    var listener: OnLetterChangedListener? = null

    /**
     * 当字母改变时的回调接口。
     */
    interface OnLetterChangedListener {
        fun onLetterChanged(letter: String)
    }

    @JvmField
    var overlay: TextView? = null

    /**
     * 设置字母覆盖视图。
     *
     * @param overlay TextView 覆盖视图
     */
    fun setOverlay(overlay: TextView?) {
        this.overlay = overlay
    }


    companion object {
        /**
         * 字母列表
         */
        @JvmField
        val LETTERS: Array<String> = arrayOf(
            "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R",
            "S", "T", "W", "X", "Y", "Z"
        )
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context?) : super(context)
}
