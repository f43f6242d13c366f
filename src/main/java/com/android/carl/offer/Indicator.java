/*
 * Renders page-position dots into a bitmap and shows it as this ImageView's image. updateDots
 * picks one of a few fixed layouts by page count: nothing for 0 pages, one dot for 1, two dots for
 * 2, and three dots for any larger count. With three dots the highlighted one marks only whether
 * the current page is first, last or in between. The state field remembers the layout last drawn,
 * so a repeat call with the same outcome returns before allocating a new bitmap.
 */
package com.android.carl.offer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 根据页数和当前页画出指示点
 */
public class Indicator extends ImageView {

    /**
     * Fixed at construction; the AttributeSet constructor leaves it 0, so updateDots returns at
     * once for such an instance.
     */
    private int pageCount;

    private int width;

    /**
     * Height in pixels of the drawn bar; every dot sits on its vertical centre, barHeight / 2f =
     * 25.
     */
    final int barHeight = 50;

    final int dotRadius = 5;
    
    public Indicator(Context context, int count, int w) {
        super(context);
        width = w;
        pageCount = count;
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Code of the layout last drawn: 1 for one page, 20 or 21 for two pages with the first or
     * second selected, 30, 31 or 32 for three or more with first, middle or last selected; -1
     * means nothing drawn yet, so the first call always draws.
     */
    private int state = -1;
    
    /**
     * 根据 WorkSpace 的位置fanying
     * @param index
     */
    public final void updateDots(int index) {

        // Returns early when the requested layout equals the one on screen; e.g. with 5 pages,
        // moving from index 1 to index 3 keeps state 31 and returns here without redrawing.
        switch (pageCount) {
        case 0:
            return;
        case 1:
            if (state == 1) return;
            break;
        case 2:
            if (index == 0) {
                if (state == 20)
                    return;
            } else {
                if (state == 21)
                    return;
            }
            break;
        default:
            if (index == 0) {
                if (state == 30)
                    return;
            } else if (index == pageCount - 1) {
                if (state == 32)
                    return;
            } else {
                if (state == 31)
                    return;
            }
            break;
        }

        /** 回收原来的图 */
        Drawable d = getDrawable();
        // Frees the previous bitmap's pixels before replacing it; the cast assumes the current
        // drawable is a BitmapDrawable, which holds while only setImageBitmap feeds this view.
        if (d != null) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null)
                b.recycle();
        }
        /** 创造出新的图 */
        Bitmap src = Bitmap.createBitmap(width, barHeight,
                Bitmap.Config.ARGB_8888);
        // The canvas spans the full screen width, so cx is the screen centre; e.g. width 320 gives
        // cx 160 and three dots at 120, 160 and 200.
        Canvas bcanvas = new Canvas(src);
        Paint p = new Paint();
        p.setAntiAlias(true);
        // The first color paints the selected dot; each branch switches to the second color before
        // drawing the other dots, so draw order decides which dot stands out.
        p.setColor(-1108972);
        /** 中心点横坐标 */
        final int cx = width / 2;
        switch (pageCount) {
        // Not reached in practice, since the first switch already returned for zero pages.
        case 0:
            
            break;
        case 1:
            bcanvas.drawCircle(cx, barHeight / 2f, dotRadius, p);
            state = 1;
            break;
        case 2:
            if (index == 0) {
                bcanvas.drawCircle(cx - 20, barHeight / 2f, dotRadius, p);
                
                p.setColor(-9079435);
                bcanvas.drawCircle(cx + 20, barHeight / 2f, dotRadius, p);
                state = 20;
            } else {
                bcanvas.drawCircle(cx + 20, barHeight / 2f, dotRadius, p);
                
                p.setColor(-9079435);
                bcanvas.drawCircle(cx - 20, barHeight / 2f, dotRadius, p);
                state = 21;
            }
            break;
        // For three or more pages only three dots are drawn, left, middle and right standing for
        // first, any inner and last page; the exact index is not shown.
        default:
            if (index == 0) {
                bcanvas.drawCircle(cx - 40, barHeight / 2f, dotRadius, p);
                
                p.setColor(-9079435);
                bcanvas.drawCircle(cx, barHeight / 2f, dotRadius, p);
                
                bcanvas.drawCircle(cx + 40, barHeight / 2f, dotRadius, p);
                state = 30;
            } else if (index == pageCount - 1) {
                
                bcanvas.drawCircle(cx + 40, barHeight / 2f, dotRadius, p);
                
                p.setColor(-9079435);
                bcanvas.drawCircle(cx - 40, barHeight / 2f, dotRadius, p);
                bcanvas.drawCircle(cx, barHeight / 2f, dotRadius, p); 
                state = 32;
            } else {
                bcanvas.drawCircle(cx, barHeight / 2f, dotRadius, p);
                
                p.setColor(-9079435);
                bcanvas.drawCircle(cx + 40, barHeight / 2f, dotRadius, p);
                bcanvas.drawCircle(cx - 40, barHeight / 2f, dotRadius, p);
                state = 31;
            }
            break;
        }
        // The next call recycles this bitmap through getDrawable before drawing a new one.
        setImageBitmap(src);

    }
}
