/*
 * Plain holder for one listed app, with its name, icon string and url; AppsDbHelper fills it from
 * table columns and the adapters read it.
 */
package com.elrovik.background.changer.eraser.autobackground.newapps;

public class AppItem {

    String name;
    String icon;
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
