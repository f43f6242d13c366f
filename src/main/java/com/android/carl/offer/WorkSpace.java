/*
 * Horizontal pager: lays its children out left to right, each exactly one page wide, and scrolls
 * its own content to show one at a time. Touch moves drag the content directly. On release, a fast
 * fling moves one page, otherwise the page nearest the centre is chosen, and snapToPage animates
 * there with a Scroller advanced from computeScroll. touchScrollX mirrors the scroll position
 * across drags and animations, and currentPage is the page last snapped to; each snap first tells
 * the owning GG, which redraws the indicator.
 */
package com.android.carl.offer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 滑动的容器 横向放置页面并管理 touch
 */
public class WorkSpace extends ViewGroup {

    public WorkSpace(Context context, AttributeSet as) {
        super(context, as);
        mScroller = new Scroller(context);
    }

    /** 当前页 */
    private int currentPage = 0;


    private Scroller mScroller;


    /**
     * Start point of the next snap animation; ACTION_MOVE adds each drag step and computeScroll
     * copies each animation frame into it, keeping it in step with the scroll position.
     */
    int touchScrollX;




    /** 持有所在的 GG */

    public WorkSpace(Context context, GG ga) {
        super(context);
        parent = ga;
        mScroller = new Scroller(context);
    }

    /**
     * Set only by the GG constructor; snapToPage calls it back, so a WorkSpace built from the
     * AttributeSet constructor has no owner to notify.
     */
    private GG parent;

    public final int getCurrentPage() {
        return currentPage;
    }
    
    /**
     * 1平滑滚动
     * 2通知自己的Indicator(当然parent) 显示一次指示转化
     */
    public final void snapToPage(int whichPage) {
        // The owner is told before currentPage changes, which lets TopGa compare the target with
        // the page being left.
        parent.selectIndicator(whichPage);
        Log.e("75:snap to s", touchScrollX + "  " + currentPage + "  " + whichPage + "  " + getChildCount());
        // Scrolls by the distance to the target page's left edge over snapTime ms; e.g. pageWidth
        // 320, at x 400, snapping to page 1 gives startScroll(400, 0, -80, 0, 800).
        mScroller.startScroll(touchScrollX, 0, whichPage * pageWidth - touchScrollX, 0, snapTime);
        /** 只换了一个当前位置参数*/
        currentPage = whichPage;
    }

    public int pageWidth;

    public int pageHeight;

    /** 设置每一页的尺寸 */
    public final void setPageSize(int pageW, int pageH) {
        // Must be set before measure and layout, which both give every child exactly this size.
        pageWidth = pageW;
        pageHeight = pageH;
    }

    @Override
    public void computeScroll() {
        // Each frame while the animation runs, scrolls to the Scroller's current x and asks for
        // another redraw, which calls computeScroll again until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            int currX = mScroller.getCurrX();
            scrollTo(currX, mScroller.getCurrY());
            touchScrollX = currX;
            postInvalidate();
        }
    }

    /** 页面从左到右依次排开 */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r,int b ) {
        final int count = getChildCount();
        int left = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child i spans i*pageWidth to (i+1)*pageWidth, e.g. with 320 the third page starts at
            // 640; the l, t, r, b arguments are not used.
            child.layout(left, 0, left + pageWidth, pageHeight);
            left += pageWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /** 把自己的尺寸设置好 ，内部放出的尺寸相加的就是自己的 */
        Log.e("@@@@@@@@@@@@@@", pageWidth + "  measure  " + pageHeight);
        int widthspec = MeasureSpec.makeMeasureSpec(pageWidth,
                MeasureSpec.EXACTLY);
        int heightspec = MeasureSpec.makeMeasureSpec(pageHeight,
                MeasureSpec.EXACTLY);
        /** 累加他的尺寸 */
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
            getChildAt(i).measure(widthspec, heightspec);
        // Own width is one page per child, with one page's width when there are none; e.g. 4 pages
        // of 320 measure 1280 wide.
        setMeasuredDimension((count == 0 ? 1 : count) * pageWidth, pageHeight);
    }

    int lastTouchX = 0;

    VelocityTracker velocityTracker;

    String tag = "WORKSPCAE";
    
    int gestureCount = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int X = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops a running snap so the finger takes over from the content's
                // current position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                lastTouchX = X;
                Log.i("onTouchEvent()", "down " + lastTouchX);
            } break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
            	gestureCount++;
                Log.e("127: touch:up", " hah ");
                // Velocity in pixels per second; the tracker is recycled here, and the next event
                // obtains a new one.
                velocityTracker.computeCurrentVelocity(1000);
                final int velocityX = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                Log.e(tag, "velocityX:" + velocityX);
                //先判断是不是该转动图片
                Log.e("onTouchEvent()", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                // Positive velocity means the finger moved right, so the previous page is shown;
                // faster than 600 px/s either way moves exactly one page when a page exists in
                // that direction.
                if (velocityX > 600 && currentPage > 0) {
                    Log.e("onTouchEvent()", "go to former screen  cur_s" + currentPage);
                    Log.e(tag, "snap left");
                    snapToPage(currentPage - 1);
                } else if (velocityX < -600 && currentPage < getChildCount() - 1) {
                    Log.e("onTouchEvent()", "go to next screen  cur_s" + currentPage);
                    Log.e(tag, "snap right");
                    snapToPage(currentPage + 1);
                } else {
                    /**
                     * 超过一半就选中该页
                     */
                    int count = getChildCount();
                    /** 居中线在哪 */
                    int newTouchScrollX = getScrollX() + pageWidth / 2 ;
                    /** 那个index */
                    int index = newTouchScrollX/pageWidth;
                    // The index rounds to the nearest page, since adding half a page before
                    // dividing picks the page whose centre is closest; e.g. pageWidth 320 and
                    // scrollX 500 give (500+160)/320 = 2, then clamped to the last page so drags
                    // past either end settle on an existing page.
                    if(index > count-1) index = count -1;
                    else if(index < 0) index = 0;
                    Log.e(" snap to dest", "  " + index +"   "+ getScrollX());
                    /** 找到他 */
                    snapToPage(index);
                }
                break;
            }
            // deltaX is positive when the finger moves left, scrolling the content left towards
            // the next page; no bounds are applied while dragging.
            case MotionEvent.ACTION_MOVE: {
                /** 滑动的偏移量 */
                int deltaX = (int) (lastTouchX - event.getX());
                /** 新坐标是多少 */
                touchScrollX += deltaX;
                scrollBy(deltaX, 0);//只横向滚动
                lastTouchX = X;
                break;
            }
        }
        /** 使可见 */
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Duration in milliseconds of each snap animation.
     */
    private static final int snapTime = 800;

}
