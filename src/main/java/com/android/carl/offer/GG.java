/*
 * A fixed-size pager screen: a WorkSpace holding pages side by side, with a RelativeLayout over it
 * that carries the page indicator along its bottom. Callers must call setSize first, because
 * onMeasure forces both children and itself to exactly width × height. They then add pages with
 * addPage and finally call initIndicator with the page count. The WorkSpace calls selectIndicator
 * back whenever it snaps to a page, which redraws the dots, and subclasses override it to react to
 * page changes.
 */
package com.android.carl.offer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 工作幕系统 一张小屏
 * 1.上面一段工作区，横向排列的页面 可以拖动
 * 2.下面一个指示图标
 */
public class GG extends FrameLayout {

    /**
     * Screen size set by setSize; both stay 0 until then, so a measure before setSize yields a 0×0
     * view.
     */
    public int width;
    public int height;

    public GG(Context context) {
        super(context);
        workSpace = new WorkSpace(context, this);
        addView(workSpace);
        RL = new RelativeLayout(context);
        addView(RL);
    }

    public GG(Context context, AttributeSet attrs) {
        super(context, attrs);
        workSpace = new WorkSpace(context, this);
        addView(workSpace);
        RL = new RelativeLayout(context);
        addView(RL);
    }

    /**
     * Empties both the pages and the indicator overlay; the indicator field still points to the
     * removed Indicator until initIndicator replaces it.
     */
    public final void clearViews() {
        workSpace.removeAllViews();
        RL.removeAllViews();
    }

    /**
     * 更新指示器
     */
    public void selectIndicator(int i) {
        // Requires initIndicator to have run first, because indicator is only created there.
        indicator.updateDots(i);
    }

    /**
     * 必须首先设置size 决定一屏的尺寸
     */
    public final void setSize(int w, int aw) {
        width = w;
        height = aw;
        workSpace.setPageSize(w, height);
    }

    public final void addPage(View v) {

        Log.e("add in view", ",,,");
        workSpace.addView(v);
        Log.e("add in view", ",,," + workSpace.getChildCount());
    }

    public final void initIndicator(final int count) {
        Log.e("set Indicator", "78");
        // The indicator bitmap is as wide as one screen, so its dots centre on width / 2.
        indicator = new Indicator(getContext(), count, width);
        /** 并在布局中显示 */
        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        pl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RL.addView(indicator, pl);
        // Draws the first page as selected right away, so the bar shows dots before any swipe.
        indicator.updateDots(0);
    }

    /**
     * 设置各自的view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always takes exactly width × height, measuring both
        // children to that same size so the indicator overlay covers the whole pager.
        int widthspec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);
        int heightspec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY);
        workSpace.measure(widthspec, heightspec);
        RL.measure(widthspec, heightspec);
        setMeasuredDimension(width, height);
    }

    private Indicator indicator;
    public WorkSpace workSpace;
    RelativeLayout RL;
}
