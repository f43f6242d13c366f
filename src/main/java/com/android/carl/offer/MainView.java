/*
 * Activity that reads app entries from a raw resource and shows them in a vertical layout: a TopGa
 * pager of app cards above a SubGa pager of the chosen app's pictures. onCreate loads the resource
 * whose id comes in the "cpps" extra, parses it into apps, then posts a delayed message so
 * MainHandler builds the views on the main looper. When the top pager settles on another card,
 * MainHandler calls showApp with that index, which refills the lower pager.
 */
package com.android.carl.offer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * 主界面 1:2的  一张扁长一张大 1 滚动器 2自己
 */
public class MainView extends Activity {

    /**
     * Filled by parseApps; stays null when the resource text is empty, and holds the entries in
     * reverse of their order in the file.
     */
    AppInfo[] apps;

    /**
     * 用来更新组件内容
     */
    public static Handler handler;

    /**
     * 根布局
     */
    LinearLayout contentLayout;

    /**
     * Fallback sizes; MainHandler overwrites both with the display metrics before building either
     * pager.
     */
    int screenWidth = 320;

    int screenHeight = 480;

    void showApp(int i) {
        Log.e("reset Sub ga ", i + "");
        // Out-of-range indexes are only logged, leaving the current pictures in place.
        if (i < 0 || i > apps.length - 1) {
            Log.e("erro:offer main 82", "i out of bounds");
        } else {
            /**
             * 找到子ga
             */
            SubGa subGa = (SubGa) contentLayout.findViewById(100010);
            // The SubGa is created on the first call and found again by its id 100010 afterwards,
            // so later calls reuse one view; it takes the lower two thirds of the height, e.g. 480
            // gives 320.
            if (subGa == null) {
                subGa = new SubGa(this);
                subGa.setId(100010);
                contentLayout.addView(subGa);
                subGa.setSize(screenWidth, screenHeight * 2 / 3);
            }
            subGa.loadImages(apps[i].getPics());
            // Scrolls back to page 0, which also redraws the indicator for the newly loaded
            // pictures.
            subGa.resetToFirst();
        }

    }

    /**
     * 解析文本字串 数据提到很干净 填入 app的列表
     */
    private void parseApps(String content) {
        // Finds each element from "<cpp" to the next "/>" by text search rather than an XML
        // parser, and reads its attributes the same way. Each attribute is found at the first
        // occurrence of its word anywhere in the element. The value starts a fixed distance past
        // that word, skipping the word plus the two characters of =" (name is 4 + 2 = 6, uri is 3
        // + 2 = 5), and ends at the next quote that is followed by a space, so an attribute whose
        // closing quote is not followed by a space is skipped.
        String xml = content;
        Stack<AppInfo> s = new Stack<AppInfo>();
        int lastindex = -1;

        while (true) {
            int here = xml.indexOf("<cpp");
            if (here == -1)
                break;
            lastindex = here;
            here = xml.indexOf("/>");
            if (here == -1)
                break;
            // Moves past the two characters of "/>" so the element text includes its closing and
            // the next search starts after it.
            here+=2;
            String content2 = xml.substring(lastindex, here);
            AppInfo a = new AppInfo();
            /** 再次提取 */

            int lastindex2 = content2.indexOf("name");
            if (lastindex2 != -1) {
                lastindex2 += 6;
                int valueEnd = content2.indexOf("\" ", lastindex2);
                if (valueEnd != -1) {
                    Log.e("sss", "ksksksk" + content2.substring(lastindex2, valueEnd));
                    a.setName((content2.substring(lastindex2, valueEnd)));
                    Log.e("MainView 133", "找到应用名" + a.getName());
                }
            }

            lastindex2 = content2.indexOf("info");
            if (lastindex2 != -1) {
                lastindex2 += 6;
                int valueEnd = content2.indexOf("\" ", lastindex2);
                if (valueEnd != -1) {
                    Log.e("sss", "ksksksk" + content2.substring(lastindex2, valueEnd));
                    a.setInfo((content2.substring(lastindex2, valueEnd)));
                    Log.e("MainView 147", "找到info" + a.getInfo());
                }
            }

            lastindex2 = content2.indexOf("icon");
            if (lastindex2 != -1) {
                lastindex2 += 6;
                int valueEnd = content2.indexOf("\" ", lastindex2);
                if (valueEnd != -1) {
                    Log.e("sss", "ksksksk" + content2.substring(lastindex2, valueEnd));
                    a.setIcon((content2.substring(lastindex2, valueEnd)));
                    Log.e("MainView 159", "找到icon" + a.getIcon());
                }
            }

            lastindex2 = content2.indexOf("uri");
            if (lastindex2 != -1) {
                lastindex2 += 5;
                int valueEnd = content2.indexOf("\" ", lastindex2);
                if (valueEnd != -1) {
                    Log.e("sss", "ksksksk" + content2.substring(lastindex2, valueEnd));
                    a.setUri((content2.substring(lastindex2, valueEnd)));
                    Log.e("MainView 208", "找到uri" + a.getUri());
                }
            }

            lastindex2 = content2.indexOf("pics");
            if (lastindex2 != -1) {
                lastindex2 += 6;
                int valueEnd = content2.indexOf("\" ", lastindex2);
                if (valueEnd != -1) {
                    Log.e("sss", "ksksksk" + content2.substring(lastindex2, valueEnd));
                    a.setPics(splitPics(content2.substring(lastindex2, valueEnd)));
                }
            }

            s.push(a);
            // Drops the consumed element so the next indexOf calls find the following one.
            xml = xml.substring(here);
        }
        /** 得到了列表 */
        apps = new AppInfo[s.size()];
        int j = 0;
        while (!s.isEmpty()) {
            apps[j++] = (s.pop());
        }

    }

    /**
     * 
     * 读取文件，并修改内部变量 apps
     */
    private void loadConfig(int id) {
        // Reads the whole raw resource in 2048-byte chunks into memory and decodes it as GB2312
        // text. If an IOException occurs while reading or decoding, content stays empty, parsing
        // is skipped and apps is left null.
        InputStream in = getResources().openRawResource(id);
        if (in == null)
            return;
        String content = new String();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len;
        try {
            while ((len = in.read(buffer)) != -1)
                bytes.write(buffer, 0, len);
            content = bytes.toString("GB2312");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (content.length() != 0) {
            parseApps(content);
        }
    }

    /**
     * 用来解析 图片组
     */
    private static String[] splitPics(String s) {
        /** 用栈来生成数组 */
        Log.e("这是受到的pics  信息", s);
        // Splits on single spaces: every space ends a token, so two spaces in a row give an empty
        // entry and a leading space gives an empty first token. The stack reverses the order; e.g.
        // "a.png b.png c.png" yields {"c.png", "b.png", "a.png"}.
        String[] temp = null;
        Stack<String> s2 = new Stack<String>();
        int len = s.length();
        int lastIndex = 0;
        while (true) {
            int somePlace = s.indexOf(" ", lastIndex);
            if (somePlace == -1)
                break;
             s2.push(s.substring(lastIndex, somePlace));
             lastIndex = somePlace+1;
            // Stops once the last space is the final character, so a trailing space pushes no
            // empty token.
            if(lastIndex>=len) break;
        }
        if (lastIndex < len)
            s2.push(s.substring(lastIndex));
        temp = new String[s2.size()];
        int i = 0;
        while(!s2.isEmpty()) temp[i++] = s2.pop();
        return temp;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 不显示标题栏 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Bound to the main looper and kept in a static field so TopGa can post to it without
        // holding this activity.
        handler = new MainHandler(this, Looper.getMainLooper());

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(-7876870);

        setContentView(contentLayout);

        /** 开始显示主视图 */
        /**
         * 1,加载配置文件的数据到组成图片集的array 2,加载顶部的data
         */
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is missing; it is passed on to loadConfig unchanged.
            int idx = intent.getIntExtra("cpps", -1);
            loadConfig(idx);
            // MainHandler builds the pagers 200 ms later on the main looper, after onCreate has
            // returned.
            handler.sendEmptyMessageDelayed(100012, 200);
        }

    }
}
