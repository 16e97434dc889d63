/*
 * Draws the view's text through a horizontal rainbow gradient that slides sideways, redrawing
 * about every 100 ms. setTypee(1) builds the gradient and matrix once a width is known. onDraw
 * then shifts the gradient's local matrix and schedules the next frame. setTypee(2) swaps in a
 * plain Shader and clears the matrix, which ends the redraw loop.
 */
package com.pririrex.ftyg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class SPWYD extends androidx.appcompat.widget.AppCompatTextView {

    public Paint paint;

    public LinearGradient gradient;
    public Matrix gradientMatrix;

    public int viewWidth = 0;
    public int shimmerOffset = 0;

    public SPWYD(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SPWYD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(gradientMatrix != null)
        {
            // Moves a fifth of the width per frame. With width 500 it goes 100, 200 … 1100,
            // exceeds 1000, and drops back to 600.
            shimmerOffset += viewWidth/5;
            if(shimmerOffset > viewWidth*2)
            {
                shimmerOffset -= viewWidth;
            }
            gradientMatrix.setTranslate(shimmerOffset, 0);
            gradient.setLocalMatrix(gradientMatrix);
            // Each draw queues the next, so this runs until gradientMatrix becomes null.
            postInvalidateDelayed(100);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width is taken only once, so later resizes keep the first width.
        if(viewWidth == 0){
            viewWidth = getMeasuredWidth();
        }
    }

    @Override
    public boolean isFocused() {
        // The view always reports itself focused, whatever its real focus state.
        return true;
    }

    public void setTypee(int type) {
        if(type==1){
            // Before layout the width is 0, so type 1 only invalidates.
            if(viewWidth > 0){
                paint = getPaint();
                gradient = new LinearGradient(0, 0, viewWidth, 0, new int[]{
                        0xFFFF8100,
                        0xFFFFF901,
                        0xFF46FF03,
                        0xFF06FFB8,
                        0xFF00E8FF,
                        0xFF0296FF,
                        0xFF0214FF,
                        0xFF8200FF,
                        0xFFBE01FF,
                        0xFFFF0096,
                        0xFFFF0000
                }, null, Shader.TileMode.MIRROR);
                paint.setShader(gradient);
                gradientMatrix = new Matrix();
            }
        }else if(type==2){
            paint= getPaint();
            Shader shader = new Shader();
            paint.setShader(shader);
            // A null matrix makes onDraw skip the shift and stop rescheduling.
            gradientMatrix = null;
        }

        invalidate();
    }
}
