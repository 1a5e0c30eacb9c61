/*
 * A RelativeLayout that paints a solid bar across the left part of its width, sized by a progress
 * fraction, behind its own drawing. The bar colour comes from the layout's XML attributes, and
 * updateProgress changes the fraction and triggers a redraw.
 */
package com.tencent.huatuo.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.huatuo.R;

public class ProgressLayout extends RelativeLayout {
    private float mProgress= 0;
    private int mColor = 0;
    private Paint mPaint;
    
    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ShareButton, 0, 0);
        // The fill colour is read from the ShareButton fillColor attribute and falls back to the
        // colorPrimaryLight resource when the attribute is absent.
        mColor = attributes.getColor(R.styleable.ShareButton_fillColor, getResources().getColor(R.color.colorPrimaryLight));     
        // The TypedArray must not be used after recycle, so the colour is copied into mColor
        // first.
        attributes.recycle();
        mPaint = new Paint();
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);

    }

    public void updateProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// The progress is a fraction of the width; for example, 0.25 on a 400-pixel-wide view
    	// fills x from 0 to 100.
    	RectF rectF = new RectF(0, 0, getWidth() * mProgress, getHeight());
		// Clipping to the bar's rectangle limits later drawing on this canvas to the filled part.
		canvas.clipRect(rectF);
		canvas.drawRect(rectF, mPaint);
		
        super.onDraw(canvas);
    }


}
