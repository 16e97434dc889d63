/*
 * Draws a millimetre ruler along the top and left edges of a SurfaceView, with one draggable
 * vertical line and one draggable horizontal line whose positions are shown in centimetres inside
 * circles. initMetrics converts millimetres and dp to pixels, builds the paints and registers the
 * view as its own surface callback. When the surface is created, the view draws once on a new
 * thread. After that, each touch step moves a bar and calls drawRuler again. drawRuler recomputes
 * maxX and maxY, which dragX and dragY use to clamp barX and barY.
 */
package com.pririrex.ftyg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.baidu.ocr.sdk.R;

public class SPWYC extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder surfaceHolder;
    // 尺子上的两个刻度之间的间距为1毫米
    public float horizontalTickSpacing;
    public float verticalTickSpacing;
    // 计量单位的尺子上的刻度长度
    public float tickLength;
    // 屏幕的高度和宽度
    public int screenWidth;
    public int screenHeight;
    public float padding;
    public float textSize;
    public Paint tickPaint; // 刻度线的画笔
    public Paint axisPaint; // 线条的画笔
    public Paint textPaint; // 画刻度值的画笔
    // 标记当前选择的数值
    public int horizontalValue;
    public int verticalValue;
    public float tickScale; // 刻度线长度缩放比例

    public Context context;

    public SPWYC(Context context) {
        super(context);
        this.context = context;
        initMetrics(context);
    }

    public SPWYC(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMetrics(context);
    }

    public SPWYC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initMetrics(context);
    }

    // 滑动条的当前坐标
    public float barX;
    public float circleRadius;
    /**
     * Pixel position of the last horizontal tick from the latest drawRuler; it stays 0 until the
     * first draw runs.
     */
    public float maxX;
    public boolean draggingX = false;
    public float lastTouchX;
    public float distanceX;
    public float maxY;
    public boolean draggingY = false;
    public float barY;
    public float lastTouchY;
    public float distanceY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, and each phase goes to both axes, so one touch near where the
        // bars cross moves both at once.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDragX(event.getX(),event.getY());
                startDragY(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                dragX(event.getX(),event.getY());
                dragY(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragX(event.getX(),event.getY());
                stopDragY(event.getX(),event.getY());
                break;
        }
        return true;
    }

    public final void startDragY(float x,float y) {
        // A touch grabs the bar only if it lands within twice padding of it; padding is 7.5 dp, so
        // within 15 dp.
        distanceY = Math.abs(y - barY);
        if (distanceY <= padding * 2) {
            lastTouchY = y;
            draggingY = true;
        }
    }

    public final void startDragX(float x,float y) {
        distanceX = Math.abs(x - barX);
        if (distanceX <= padding * 2) {
            lastTouchX = x;
            draggingX = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first frame is drawn on a new thread, while later redraws run in the touch handlers.
        // Both paths lock the same holder's canvas.
        new Thread() {
            @Override
            public void run() {
                drawFromThread(SPWYC.this);
            }
        }.start();
    }
    public static void drawFromThread(SPWYC view) {
        view.drawRuler();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public final void drawRuler() {
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            float x = 0; // 用于记录当前刻度线的x坐标
            float y = 0; // 用于记录当前刻度线的y坐标
            int i = 0;
            x = padding; // 开始坐标
            // Walks tick positions one millimetre apart from padding until the right padding is
            // reached. Ticks with i a multiple of 10 are full length and labelled i/10 cm, other
            // multiples of 5 are 0.75 long, and the rest are 0.5.
            while ((screenWidth - padding - x) > 0) {
                tickScale = 0.5f;
                // 如果i能被5整除
                if (i % 5 == 0) {
                    if ((i & 1) == 0) { // 是偶数
                        tickScale = 1.0f;
                        float width;
                        String label = String.valueOf(i / 10);
                        Rect rect = new Rect();
                        width = textPaint.measureText(label);
                        // The "0" label is not centred on its tick; it is shifted by fixed pixel
                        // offsets instead.
                        if(label.equals("0")){
                            textPaint.getTextBounds(label, 0, label.length(), rect);
                            canvas.drawText(label, 15.0f + x, tickLength
                                    + textSize / 2.0f + rect.height()-80, textPaint);
                        }else{
                            textPaint.getTextBounds(label, 0, label.length(), rect);
                            canvas.drawText(label, x - width / 2.0f, tickLength
                                    + textSize / 2.0f + rect.height(), textPaint);
                        }
                    } else { // 是奇数
                        tickScale = 0.75f;
                    }
                }
                RectF rect = new RectF();
                rect.left = x - 1.0f;
                rect.top = 0.0f;
                rect.right = x + 1.0f;
                rect.bottom = 0.0f + tickLength * tickScale;
                // The first five ticks (i 0 to 4) are skipped. Only the zero label is drawn in
                // that range.
                if(i >= 5){
                    canvas.drawRect(rect, tickPaint);
                }
                x += horizontalTickSpacing;
                ++i;
            }
            // Undoes the last increment, so maxX is the last tick position the loop visited.
            maxX = x - horizontalTickSpacing;
            i = 0;
            y = padding;
            // Same tick walk down the left edge. It stops a fixed distance above the bottom
            // padding, which leaves room for the horizontal bar's circle.
            while ((screenHeight - padding - y-160) > 0) {
                tickScale = 0.5f; // 默认刻度线短
                // 如果i能被5整除
                if (i % 5 == 0) {
                    if ((i & 1) == 0) { // 是偶数
                        tickScale = 1.0f; // 刻度线最长
                        String label = String.valueOf(i / 10);
                        //0不绘制
                        if(label.equals("0")){
                            y += verticalTickSpacing;
                            ++i;
                            continue;
                        }
                        float height;
                        Rect rect = new Rect();
                        height = textPaint.measureText(label);
                        textPaint.getTextBounds(label, 0, label.length(), rect);
                        canvas.drawText(label, tickLength
                                + textSize / 2.0f , height / 2.0f + y, textPaint);
                    } else {
                        tickScale = 0.75f; // 刻度线短
                    }
                }
                RectF rect = new RectF();
                rect.left = 0.0f;
                rect.top = y + 1.0f;
                rect.right = 0.0f + tickLength * tickScale;
                rect.bottom = y - 1.0f;
                if(i >= 5){
                    canvas.drawRect(rect, tickPaint);
                }
                y += verticalTickSpacing;
                ++i;
            }
            // Lower clamp limit for barY, taken from the last position this loop visited.
            maxY = y - verticalTickSpacing;
            drawLabels(canvas);
        }catch (Exception e){}
        finally {
            // The canvas is posted only if lockCanvas returned one. If an exception is thrown
            // after locking, the frame is still released.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public final void drawLabels(Canvas canvas) {
        // 将当前选中值的整数和小数从horizontalValue、verticalValue中分离出来
        String hIntegerLabel = String.valueOf(horizontalValue / 10);
        String hFractionLabel = String.valueOf(horizontalValue % 10);
        String vIntegerLabel = String.valueOf(verticalValue / 10);
        String vFractionLabel = String.valueOf(verticalValue % 10);
        hIntegerLabel = hIntegerLabel + "." + hFractionLabel + "cm";
        vIntegerLabel = vIntegerLabel + "." + vFractionLabel + "cm";
        Paint p= new Paint();
        p.setAntiAlias(true);
        p.setColor(context.getResources().getColor(R.color.colorAccent));// 设置颜色
        // Draws the two bar lines across the ruler. Each line is shortened at its far end to leave
        // room for the value circle drawn there.
        canvas.drawLine(barX, 0.0f, barX, screenHeight - circleRadius*2-200,axisPaint);
        canvas.drawLine(0.0f, barY, screenWidth - circleRadius*2-30, barY,axisPaint);

        // 在滑动条的下放画一个圆圈，里面写上选中的数值
        Paint circlePaint = new Paint();
        circlePaint.setColor(context.getResources().getColor(R.color.colorAccent));// 设置颜色
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        // 画水平滑动bar的下面的选择当前数值的那个小圆圈的数值
        Paint hPaint = new Paint();
        hPaint.setAntiAlias(true);
        hPaint.setColor(Color.WHITE); // 数字用白色
        hPaint.setTextSize(textSize);
        float width = hPaint.measureText(hIntegerLabel);
        Rect rect = new Rect();
        hPaint.getTextBounds(hIntegerLabel, 0, hIntegerLabel.length(), rect);
        // The circle and label for the horizontal value sit near the bottom at barX, so they
        // follow the vertical line as it moves.
        canvas.drawCircle(barX, screenHeight - circleRadius-200, circleRadius, circlePaint);
        canvas.drawText(hIntegerLabel, barX - width / 2.0f, screenHeight - circleRadius + rect.height()/2-200, hPaint);

        // The circle and label for the vertical value sit near the right edge at barY.
        canvas.drawCircle(screenWidth - circleRadius-30, barY, circleRadius, circlePaint);
        canvas.drawText(vIntegerLabel, screenWidth - circleRadius - width / 2.0f-30, barY+rect.height()/2, hPaint);
    }

    /**
     * 停止拖动水平滑动条的横坐标
     * */
    public final void stopDragX(float x,float y) {
        draggingX = false;
        // -1 marks that no drag is in progress. The next startDrag sets a real value before dragX
        // uses it.
        lastTouchX = -1;
        drawRuler(); // 每次改动了水平滑动的滑块，都要重新画
    }

    /***
     * 拖动水平的滑动条的横坐标
     **/
    public final void dragX(float x,float y) {
        if (draggingX) {
            // Moves by the finger's change since the last event, not to the finger position, so
            // the bar keeps its offset from the touch point.
            barX = barX + (x - lastTouchX);
            if (barX < padding) {
                barX = padding;
            } else if (barX > maxX) {
                barX = maxX;
            }
            // Rounds to the nearest tick; with 6.3 px per mm and padding 15, barX 78 gives (78 -
            // 15) / 6.3 = 10, shown as "1.0cm".
            horizontalValue = Math.round((barX - padding) / horizontalTickSpacing);
            lastTouchX = x;
            drawRuler(); // 每次改动了水平滑动的滑块，都要重新画;
        }
    }

    /**
     * 初始化
     * */
    public final void initMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        mDisplay.getMetrics(dm);
        // The value circle has a 30 dp radius.
        circleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
        TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2.0f, dm);
        horizontalTickSpacing = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_MM, 1.0f, dm);
        verticalTickSpacing = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_MM, 1.0f, dm);
        tickLength = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 30.0f, dm);
        textSize = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 15.0f, dm);
        // The margin before the first tick is half the label text size, which is also the limit
        // that starts a drag.
        padding  = textSize / 2;
        // Screen size comes from the default display's metrics, not from this view's measured
        // size, so the ruler assumes it fills the display.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.surfaceHolder = this.getHolder();
        // The view handles its own surface lifecycle, so surfaceCreated triggers the first draw.
        this.surfaceHolder.addCallback(this);
        tickPaint = new Paint();
        tickPaint.setColor(this.context.getResources().getColor(R.color.colorAccent));
        axisPaint = new Paint();
        axisPaint.setColor(this.context.getResources().getColor(R.color.colorAccent));
        axisPaint.setStrokeWidth(2.0f);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(this.context.getResources().getColor(R.color.colorAccent));
        // 初始化用户手指所选择的位置和数值
        barY = barX = padding;
        horizontalValue = 0;
        verticalValue = 0;
    }

    /**
     * 停止拖动垂直滑动条
     */
    public final void stopDragY(float x,float y) {
        draggingY = false;
        lastTouchY = -1;
        drawRuler(); // 每次改动了垂直滑动的滑块的位值，都要重新画
    }

    /**
     * 拖动垂直滑动条
     */
    public final void dragY(float x,float y) {
        if (draggingY) {
            barY = barY + (y - lastTouchY);
            if (barY < padding) {
                barY = padding;
            } else if (barY > maxY) {
                barY = maxY;
            }
            // Uses the same rounding as dragX, with the vertical spacing.
            verticalValue = Math.round((barY - padding) / verticalTickSpacing);
            lastTouchY = y;
            drawRuler(); // 每次改动了垂直滑动的滑块的位值，都要重新画
        }
    }
}
