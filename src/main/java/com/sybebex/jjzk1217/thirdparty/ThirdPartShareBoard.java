package com.sybebex.jjzk1217.thirdparty;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonObject;
import com.sybebex.jjzk1217.MainActivity;
import com.sybebex.jjzk1217.common.GenericActivityInitWare;
import com.sybebex.jjzk1217.factory.BeanFactoryUtils;
import com.sybebex.jjzk1217.thirdparty.ali.AliApi;
import com.sybebex.jjzk1217.thirdparty.base.ShareParams;
import com.sybebex.jjzk1217.thirdparty.shareboard.ShareBoard;
import com.sybebex.jjzk1217.thirdparty.shareboard.ShareBoardlistener;
import com.sybebex.jjzk1217.thirdparty.shareboard.SnsPlatform;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatApi;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatMoments;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity-bound share board that offers WeChat and WeChat Moments targets. showBoardView copies
 * one share request's JSON fields into instance fields. It may start a background image download,
 * then builds the ShareBoard once and shows it. When a platform is tapped, the listener packs the
 * current field values into ShareParams and passes them to the matching API bean, which is fetched
 * lazily from the bean factory. The activity comes from initActivity. destroyActivity drops both
 * the activity and the board so the next request builds a fresh board.
 */
public class ThirdPartShareBoard implements GenericActivityInitWare {
    /**
     * These fields hold the most recent request and are read only when a platform is clicked, not
     * when the board is shown.
     */
    private String title;
    private String introduction;
    private String imgUrl;
    /**
     * The background download writes this field. A new request without imgUrl leaves the previous
     * image here, and a click before a download finishes sends whatever this holds at that moment.
     */
    private Bitmap bitImg;
    private String goToUrl;
    private int type;
    private int callers;
    private int shareType;

    public static ThirdPartShareBoard instance;
    private Activity activity;
    private AliApi aliApi;
    private WeChatApi weChatApi;
    private WeChatMoments weChatMoments;
    private ShareBoard mShareBoard;
    /**
     * The two platform names, in this order, become the board's entries when it is first built.
     */
    private List<String> platforms = new ArrayList<String>(Arrays.asList(WeChatApi.Name, WeChatMoments.Name));
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, String platform_name) {
            // A new ShareParams is built on each click, so it reflects the fields from the latest
            // showBoardView.
            ShareParams shareParams = new ShareParams();
            // The type sent is always 3, whatever shareType value the JSON carried.
            shareParams.setShareType(3);
            shareParams.setTitle(title);
            shareParams.setIntroduction(introduction);
            shareParams.setGoToUrl(goToUrl);
            shareParams.setImgUrl(imgUrl);
            shareParams.setBitmap(bitImg);

            // Platform names other than these two are ignored.
            if (platform_name.equals(WeChatApi.Name)) {
                getWeChatApi().share(shareParams);
            } else if (platform_name.equals(WeChatMoments.Name)) {
                getWeChatMoments().share(shareParams);
            }
        }
    };

    public static ThirdPartShareBoard getInstance() {
        if (null == instance) {
            instance = new ThirdPartShareBoard();
        }
        return instance;
    }

    public AliApi getAli(){
        if (null == aliApi) {
            // DefaultBeanFactory.init registers nothing under "aliApi". While the lookup returns
            // null, it is repeated on every call.
            aliApi = BeanFactoryUtils.getBeanFactory().getBean("aliApi", AliApi.class);
        }
        return aliApi;
    }

    public WeChatApi getWeChatApi() {
        if (null == weChatApi) {
            // The result is cached once it is non-null. If init has not yet run, this returns null
            // and the next call tries again.
            weChatApi = BeanFactoryUtils.getBeanFactory().getBean("weChatApi", WeChatApi.class);
        }
        return weChatApi;
    }

    public WeChatMoments getWeChatMoments() {
        if (null == weChatMoments) {
            weChatMoments = BeanFactoryUtils.getBeanFactory().getBean("weChatMoments", WeChatMoments.class);
        }
        return weChatMoments;
    }

    public void showBoardView(final JsonObject jsonData) {
        // Gson returns null for a missing member, so title, introduction, type, shareType, goToUrl
        // and callers are all required. If one is missing, the chained getAs call throws before
        // the board is shown.
        this.title = jsonData.get("title").getAsString();
        this.introduction = jsonData.get("introduction").getAsString();
        this.type = jsonData.get("type").getAsInt();
        this.shareType = jsonData.get("shareType").getAsInt();
        this.goToUrl = jsonData.get("goToUrl").getAsString();
        this.callers = jsonData.get("callers").getAsInt();
        // imgUrl is optional, and the download starts only when that key is present.
        if (null != jsonData.get("imgUrl")) {
            // The download runs on a separate thread because Android rejects network access on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A malformed URL raises MalformedURLException, which is an IOException
                        // and is caught below.
                        URL url = new URL(jsonData.get("imgUrl").getAsString());
                        Bitmap bit = BitmapFactory.decodeStream(url.openStream());
                        // If decoding fails, bitImg keeps its previous value.
                        if (bit == null)
                            return;
                        // The image is scaled to 120 by 150 pixels with filtering. The full-size
                        // source is then recycled to release its pixel memory.
                        Bitmap mBit = Bitmap.createScaledBitmap(bit, 120, 150, true);
                        bit.recycle();
                        bitImg = mBit;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
        // The board is built only once per activity, using the activity from initActivity, and is
        // reused on later calls.
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(activity);

            if (platforms != null) {
                for (String name : platforms) {
                    SnsPlatform platform = createSnsPlatform(name);
                    mShareBoard.addPlatform(platform);
                }
            }
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }
        mShareBoard.show();
    }

    /**
     * Maps a platform name to the board's label key and icon resource names. For
     * WeChatMoments.Name, the keyword becomes the circle text key and both icons become the prefix
     * plus "wxcircle". An unrecognized name keeps itself as the keyword and gets empty icon names.
     */
    public static SnsPlatform createSnsPlatform(String platform_name) {
        String keyword = platform_name;

        String iconNamePrefix = "jiguang_socialize_";
        String iconName = "";
        String grayIconName = "";
        if (platform_name.equals(WeChatApi.Name)) {
            keyword = "jiguang_socialize_text_weixin_key";
            iconName = iconNamePrefix + "wechat";
            grayIconName = iconNamePrefix + "wechat";
        } else if (platform_name.equals(WeChatMoments.Name)) {
            keyword = "jiguang_socialize_text_weixin_circle_key";
            iconName = iconNamePrefix + "wxcircle";
            grayIconName = iconNamePrefix + "wxcircle";
        }

        return ShareBoard.createSnsPlatform(keyword, platform_name, iconName,
                grayIconName, 0);
    }

    @Override
    public void initActivity(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void destroyActivity() {
        activity = null;
        // Clearing the board makes the next showBoardView build a new one for the current
        // activity, instead of reusing a board bound to the destroyed activity.
        mShareBoard = null;
    }
}
