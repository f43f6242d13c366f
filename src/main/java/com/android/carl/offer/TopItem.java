/*
 * A card page for the top pager: an icon and a title in a row at the top, a description below
 * them, and a download label at the bottom right. The constructor builds the empty views; bind
 * then fills them from one AppInfo. It draws a white rounded card with a border as the background
 * at the page size, keeps the uri in url, and attaches an ItemClickListener that opens it.
 */
package com.android.carl.offer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class TopItem extends RelativeLayout {

    private ImageView icon;

    private TextView title;

    /**
     * 描述哦
     */
    private TextView description;

    private TextView actionButton;

    /**
     * Fixed ids let RelativeLayout rules refer to siblings; the description is placed below the
     * row that carries layoutId.
     */
    final int layoutId = 12345;

    final int descriptionId = 12346;

    /**
     * Set by bind; ItemClickListener reads it at click time.
     */
    String url;
    
    Context context;

    String buttonText = "去下载";

    public TopItem(Context context) {
        super(context);
        this.context = context;

        /** 首先布局主体 加上线性放置 */
        /** 标记区 */

        LinearLayout t = new LinearLayout(getContext());
        /** 设个id */
        t.setId(layoutId);
        icon = new ImageView(context);
        // The 20 px left and 10 px top padding sit inside this 80×80 box, leaving 60×70 for the
        // image.
        icon.setLayoutParams(new RelativeLayout.LayoutParams(80, 80));
        icon.setPadding(20, 10, 0, 0);
        t.addView(icon);
        title = new TextView(context);
        title.setTextColor(-16579837);
        // The title fills the rest of the row, so its centred gravity places the text in the space
        // right of the icon.
        final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        title.setTextSize(30);
        title.setPadding(0, 20, 0, 0);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        t.addView(title, ll);
        // The header row is pinned to the top; the description's BELOW rule anchors to it through
        // layoutId.
        RelativeLayout.LayoutParams rl = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(ALIGN_PARENT_TOP);
        addView(t, rl);
        /** 加入描述区 */
        description = new TextView(context);
        description.setId(descriptionId);
        description.setPadding(20, 5, 20, 5);
        rl = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(BELOW, layoutId);//描述在下面
        addView(description, rl);
        /** 加入操作区 */
        actionButton = new TextView(context);
        actionButton.setPadding(0, 0, 20, 15);
        actionButton.setTextColor(-16091);
        actionButton.setText(buttonText);
        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom-right corner, with the label's padding keeping its text 20 px from the right edge
        // and 15 px from the bottom.
        rl.addRule(ALIGN_PARENT_BOTTOM);//在底部最右边
        rl.addRule(ALIGN_PARENT_RIGHT);
        addView(actionButton, rl);

    }

    /**
     * Leaves icon, title, description and actionButton null; only the Context constructor builds
     * them, and bind needs them.
     */
    public TopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 填充数据
     */
    public final void bind(AppInfo info, int w, int h) {
        /**
         * 1在自己背后画一个带边框的圆角矩形。
         */
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The card bitmap is w × h and the rect runs from (5,5) to (w-10,h-10), e.g. 320×160 gives
        // x 5 to 310 and y 5 to 150; it is first filled white, then outlined with a 5 px stroke.
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setStrokeWidth(5);
        p.setAntiAlias(true);
        float r = 8f;
        RectF rect = new RectF(5, 5, w - 10, h - 10);
        p.setColor(Color.WHITE);//直接填充
        c.drawRoundRect(rect, r, r, p);
        p.setStyle(Paint.Style.STROKE);//画小边框
        p.setColor(-16579837);
        c.drawRoundRect(rect, r, r, p);
        setBackgroundDrawable(new BitmapDrawable(b));
        /** 我们把url 存起来 */
        url = info.getUri();
        /** 加载图标 */
        AssetManager mgr = getContext().getAssets();
        InputStream inputStream = null;
        try {
            // An icon that cannot be opened only logs the error and leaves the ImageView empty.
            inputStream = mgr.open(info.getIcon());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (inputStream != null) {
            icon.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /** 2设置标题和信息 */
        title.setText(info.getName());
        description.setText(info.getInfo());
        /** 3设置下载按钮 */
        actionButton.setOnClickListener(new ItemClickListener(this));

    }

}
