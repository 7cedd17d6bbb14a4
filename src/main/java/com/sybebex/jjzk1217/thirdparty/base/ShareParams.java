/*
 * Holds the content of one share: a title, an introduction, a target link, an image link, a
 * thumbnail bitmap and a share type, all filled through setters before the object is passed to a
 * sharing method.
 */
package com.sybebex.jjzk1217.thirdparty.base;

import android.graphics.Bitmap;

/**
 * 分享参数
 */
public class ShareParams {
    private int shareType;
    private String title;
    private String introduction;
    private String goToUrl;
    private String imgUrl;
    /**
     * Optional thumbnail; WeChatApi.share attaches it only when it is not null.
     */
    private Bitmap bitmap;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getGoToUrl() {
        return goToUrl;
    }

    public void setGoToUrl(String goToUrl) {
        this.goToUrl = goToUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
