/*
 * Draws seven weekday labels in equal-width columns, each centred horizontally in its column and
 * vertically in the view. Construction reads styled attributes first, then builds the shared Paint
 * from the resulting colour, which onDraw then uses. onMeasure supplies fixed default dimensions
 * when the parent gives only an upper bound.
 */
package com.torvidex.xcvf.xcvc.zxsa

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import app.base.data.common.util.ImageChoice
import app.city.data.DpUtils
import com.ys.clear.yjwjgl.R

class WeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Entry i is drawn in column i by onDraw, and attribute text can overwrite these entries in
     * place.
     */
    val dayNames = arrayOf("日", "一", "二", "三", "四", "五", "六")  // 可自定义显示内容

    private var textColor = Color.parseColor("#4C67FF")
    private var textSize = 16  // 单位sp
    private lateinit var paint: Paint

    init {
        readAttributes(attrs)
        // Must follow readAttributes, because initPaint copies textColor into the Paint.
        initPaint()
    }

    private fun readAttributes(attrs: AttributeSet?) {
        var str: String? = null
        context.obtainStyledAttributes(attrs, R.styleable.WeekView).apply {
            // 0: 文字颜色, 1: 文字大小, 2: 以点分隔的星期文字
            for (i in 0 until indexCount) {
                when (getIndex(i)) {
                    0 -> textColor =
                        getColor(0, textColor)
                    1 -> textSize =
                        getInteger(1, textSize)
                    2 -> str = getString(2)
                }
            }
            recycle()
        }

        if (!TextUtils.isEmpty(str)) {
            // A string of seven dot-separated names replaces the defaults; any other count keeps
            // them and returns early.
            val strArr: Array<String> = str!!.split(".").toTypedArray()
            if (strArr.size == dayNames.size) {
                strArr.copyInto(dayNames)
            } else return
        }

        textSize = ImageChoice.spToPx(context, textSize)
    }

    private fun initPaint() {
        paint = Paint().apply {
            color = textColor
            isAntiAlias = true
            textSize = DpUtils.dpToPx(16f).toFloat()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST, as with wrap_content, gets 360dp by 40dp; EXACTLY and UNSPECIFIED use the size
        // from the spec.
        setMeasuredDimension(
            if (widthSpecMode == MeasureSpec.AT_MOST) ImageChoice.dpToPx(
                context,
                360
            ) else widthSpecSize,
            if (heightSpecMode == MeasureSpec.AT_MOST) ImageChoice.dpToPx(
                context,
                40
            ) else heightSpecSize
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mWidth = width
        val mHeight = height
        // Integer division: a 700px width gives 100px columns, while 705px leaves 5px unused at
        // the right.
        val itemWidth = mWidth / 7

        for (i in dayNames.indices) {
            val dayName = dayNames[i]
            val measuredWidth = paint.measureText(dayName).toInt()
            // With 100px columns and a 40px-wide label, column 2 starts at x = 200 + 30 = 230.
            val xPos = itemWidth * i + (itemWidth - measuredWidth) / 2
            //文本高度
            val textHeight = paint.ascent() + paint.descent()
            // 垂直方向居中
            val yPos = (mHeight / 2 - textHeight / 2).toInt()
            canvas.drawText(dayName, xPos.toFloat(), yPos.toFloat(), paint)
        }
    }
}
