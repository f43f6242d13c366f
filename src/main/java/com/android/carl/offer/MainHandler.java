/*
 * Runs layout work on the main looper for MainView, keyed by msg.what. Message 100012, sent 200 ms
 * after onCreate, reads the display size, builds the TopGa over the top third and shows the first
 * app. Message 100010, sent by TopGa when its page changes, clears the SubGa and loads the
 * pictures of the app whose index is in arg1.
 */
package com.android.carl.offer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

final class MainHandler extends Handler {
    
    final MainView mainView;
    MainHandler(MainView v, Looper l) {
        super(l);
        mainView = v;
    }
    
    /**
     * 对绑定的布局进行更新
     */

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
        case 100012: 
        {/**
             * 首先获得屏幕尺寸
             */
            DisplayMetrics dm = new DisplayMetrics();
            mainView.getWindowManager().getDefaultDisplay().getMetrics(dm);
            mainView.screenWidth = dm.widthPixels;
            mainView.screenHeight = dm.heightPixels;

            // Subtracts the root layout's top offset from the screen height, so the thirds below
            // split only the space from where the layout starts.
            if (mainView.contentLayout != null)
                mainView.screenHeight -= mainView.contentLayout.getTop();
            Log.e("我获取canshu:", mainView.screenHeight + "   "
                    + mainView.screenWidth);

            /**
             * 初始化top ga
             */
            TopGa topGa = new TopGa(mainView);
            mainView.contentLayout.addView(topGa);
            topGa.setId(100011);
            // The top pager gets one third of the height, e.g. 480 gives 160; MainView.showApp
            // gives the SubGa the remaining two thirds.
            topGa.setSize(mainView.screenWidth, mainView.screenHeight * 1 / 3);
            Log.e("inflate:54:MainView", "kkkk");

            topGa.loadItems(mainView.apps);
            //全部初始化好了 显示一个吧
            mainView.showApp(0);
        }
        break;
        
        case 100010:
        {
            // 100010 is both this message code and the view id that showApp gives the SubGa.
            SubGa ga = (SubGa) mainView.contentLayout.findViewById(100010);
            ga.clearViews();
            mainView.showApp(msg.arg1);
        }
        break;
        }
    }

}
