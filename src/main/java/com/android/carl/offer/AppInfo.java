/*
 * Plain holder for one parsed app entry: a name, an info text, an icon asset path, the uri opened
 * when its card's label is clicked, and an array of picture asset paths. MainView.parseApps fills
 * it through the setters, TopItem.bind reads name, info, icon and uri, and SubGa.loadImages takes
 * the pics.
 */
package com.android.carl.offer;

/** 应用信息 */
public final class AppInfo {
    public final String getName() {
        return name;
    }
    public final void setName(String name) {
        this.name = name;
    }
    public final String getInfo() {
        return info;
    }
    public final void setInfo(String info) {
        this.info = info;
    }
    /** 应用名 */
    private String name;
    /** 应用信息 */
    private String info;
    
    public final String getIcon() {
        return icon;
    }
    public final void setIcon(String icon) {
        this.icon = icon;
    }
    public final String getUri() {
        return uri;
    }
    public final void setUri(String uri) {
        this.uri = uri;
    }
    public final String[] getPics() {
        return pics;
    }
    public final void setPics(String[] pics) {
        this.pics = pics;
    }
    private String icon;
    private String uri;
    private String[] pics;

}
