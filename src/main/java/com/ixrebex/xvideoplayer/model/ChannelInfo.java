/*
 * Data holder that extends AppVersionInfo with ten private fields for one channel entry, each
 * written through its own setter with no checks; the class itself declares no getters.
 */
package com.ixrebex.xvideoplayer.model;

import com.ixrebex.xvideoplayer.api.model.AppVersionInfo;

public class ChannelInfo extends AppVersionInfo {
    /**
     * Stored as given; no range is enforced on sortOrder, visibility or count.
     */
    private int sortOrder;
    private int visibility;
    private String linkUrl;
    private int count;
    private String title;
    private String description;
    private String category;
    private String adId;
    private String name2;
    private String imageUrl;

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
