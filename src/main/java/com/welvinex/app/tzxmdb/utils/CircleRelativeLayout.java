/*
 * A RelativeLayout that paints a filled, anti-aliased circle in a configurable color behind its
 * children. The two-argument constructor reads a color and an integer alpha from the
 * CircleRelativeLayoutLayout styleable; both constructors turn drawing on so onDraw runs.
 * setColor swaps the color and repaints. The circle's diameter is the measured width, so it is
 * centered horizontally and touches the top edge.
 */
package com.welvinex.app.tzxmdb.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welvinex.app.tzxmdb.R;

public class CircleRelativeLayout extends RelativeLayout {
    private int color;

    private int[] colors;

    private int alpha;

    public CircleRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
        // ViewGroups skip onDraw by default, so without this the circle would never be painted.
        setWillNotDraw(false);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.CircleRelativeLayoutLayout);
        // The color defaults to transparent and the alpha to 100.
        color = array.getColor(R.styleable.CircleRelativeLayoutLayout_circleColor, Color.TRANSPARENT);
        alpha = array.getInteger(R.styleable.CircleRelativeLayoutLayout_circleAlpha,100);
        setColors();

        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // Integer division: a width of 101 gives center (50, 50) and radius 50. Height plays no
        // part.
        canvas.drawCircle(w / 2, w / 2, w / 2, paint);
        super.onDraw(canvas);
    }

    public void setColor(int color) {
        this.color = color;
        setColors();
        invalidate();
    }

    public void setCircleAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    // Splits the color into its red, green and blue components
    public void setColors() {
        // Example: 0xFF3366CC yields 0x33, 0x66 and 0xCC (51, 102, 204); the top alpha byte is
        // dropped.
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = color & 0x000000ff;

        colors = new int[]{red, green, blue};
    }
}
