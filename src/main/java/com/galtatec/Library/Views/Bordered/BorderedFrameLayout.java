/*
 * FrameLayout that shows a BorderHelper frame as its background once init is called. Until then
 * the helper is null and the view behaves as a plain FrameLayout. After every layout and before
 * each draw, it hands its drawing rect to the helper so the inner fill follows the view's size.
 */
package com.galtatec.Library.Views.Bordered;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BorderedFrameLayout extends FrameLayout
{
    private BorderHelper helper;

    public BorderedFrameLayout(Context context) { this(context, null, 0); }

    public BorderedFrameLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * One radius value is copied into all eight entries, so every corner gets the same circular
     * rounding.
     */
    public void init(int backgroundColor, int borderColor, float outerRadius, float innerRadius, int borderThickness)
    {
        helper = new BorderHelper(backgroundColor, borderColor,
                new float[]{outerRadius, outerRadius, outerRadius, outerRadius, outerRadius, outerRadius, outerRadius, outerRadius},
                new float[]{innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius},
                borderThickness);

        super.setBackgroundDrawable(helper.getDrawable());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (helper != null)
        {
            Rect rect = new Rect();
            // getDrawingRect includes the scroll offset, so the rect follows the visible area.
            super.getDrawingRect(rect);
            helper.onLayout(rect);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (helper != null)
        {
            Rect rect = new Rect();
            super.getDrawingRect(rect);
            helper.onLayout(rect);
        }
    }

}
