/*
 * Holds an app version's name, size, version name and download URL; name has both accessors, size
 * only a getter and url only a setter.
 */
package com.ixrebex.xvideoplayer.api.model;

public class AppVersionInfo {

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    private String name;
    private int size;
    private String versionName = "1.5.5";
    private String url;
}
