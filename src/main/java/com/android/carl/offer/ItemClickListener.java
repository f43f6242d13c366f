/*
 * Click handler for a TopItem's download label: it builds an ACTION_VIEW intent from the item's
 * url, read at click time, and starts it with the item's context.
 */
package com.android.carl.offer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ItemClickListener implements android.view.View.OnClickListener {
    
    ItemClickListener(TopItem t) {
        item = t;
    }
    
    final TopItem item;

    /** 打开应用的下载地址 */
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(item.url));
        item.getContext().startActivity(intent);
    }

}
