/*
 * Top pager of app cards, one TopItem per AppInfo, with an indicator under them. It overrides
 * selectIndicator, which WorkSpace calls at every snap, to tell MainView through its handler which
 * app to show below.
 */
package com.android.carl.offer;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

public class TopGa extends GG {
    public TopGa(Context context) {
        super(context);
    }

    public TopGa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 此方法的执行 从workspace发起  停下来的时候
     * 1，更新自己的indicator
     * 2，发送给子ga 更新一张
     */
    @Override
    public final void selectIndicator(int n){
        Log.e("sub ga snam ", "invoke "+ n);
        // Only a real page change posts message 100010; WorkSpace calls this before updating
        // currentPage, so the comparison is against the page being left.
        if (n != workSpace.getCurrentPage()) {
            Message msg = Message.obtain();
            msg.what = 100010;
            msg.arg1 = n;
            MainView.handler.sendMessage(msg);
        }
        super.selectIndicator(n);
    }
    
    /**
     * 加载显示
     * 每一项是标题、描述和下载按钮组成的view
     */
    public final void loadItems(AppInfo[] items) {
        Log.e("TopGa  push data", "20");
        int length = items.length;
        for (int i = 0; i < length; i++) {
            TopItem ti = new TopItem(getContext());
            // width and height must already be set by setSize, since each card's background bitmap
            // is drawn at that size.
            ti.bind(items[i], width, height);
            addPage(ti);
        }
        initIndicator(length);
    }

}
