/*
 * Lower pager that shows one app's pictures, each an asset image in its own ImageView page.
 * loadImages adds the pages and then the indicator, and resetToFirst snaps back to page 0.
 * MainView.showApp calls them in that order after setSize, and MainHandler clears the views before
 * another app is loaded.
 */
package com.android.carl.offer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SubGa extends GG {
    
    public SubGa(Context context) {
        super(context);
    }

    public SubGa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * 传进来图片路径数组，每张图作为一页加入工作区，
     * 最后设置指示器
     */
    public final void loadImages(String[] pics){
        int length = pics.length;
        Log.e("!!!!!!", "i am here"+ String.valueOf(length));
        AssetManager mgr = getContext().getAssets();
        InputStream inputStream;
        int pages = 0;
        for (int i = 0; i < length; i++) {
            ImageView v = new ImageView(getContext());
            inputStream = null;
            try {
                inputStream = mgr.open(pics[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Pictures whose asset cannot be opened are skipped, so the page count can be lower
            // than pics.length.
            if (inputStream == null) continue;
            v.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Log.e("sub ga", "push data");
            addPage(v);
            pages++;
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The indicator counts only pages actually added, not the number of paths.
        initIndicator(pages);
    }

    public final void resetToFirst() {
        // Snapping also updates the indicator through GG.selectIndicator.
        workSpace.snapToPage(0);
        
    }
    
}
