/*
 * Shows a bottom-style popup of QQ, WeChat, WeChat Moments and Facebook buttons and shares a
 * ShareData through ShareSDK. setShareData must be called first, because it is what attaches the
 * click listeners. A click resolves the ShareSDK platform into the platform field, attaches a
 * result listener and checks that the client app is installed. It then picks an image source: a
 * local file, a URL downloaded into that file on a background thread, or an in-memory bitmap.
 * Outcomes arrive as codes 0 (done), -1 (failed) and 1 (cancelled) on resultHandler, which shows a
 * toast and closes the popup.
 */
package com.valbevan.vssmobile.j;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.AppNameChecker;
import com.valbevan.vssmobile.event.EventImageCache;
import com.valbevan.vssmobile.s3.S3ImageLoader;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.ImageUtil;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class SharePopup {

    /**
     * Static, like popupWindow, so each new SharePopup replaces them for all instances; dismiss
     * and isShowing act on the most recently built popup.
     */
    private static Context m_context;

    private ShareData shareData;

    private final TextView qqButton, wechatButton,
            wechatMomentsButton, facebookButton;

    private static PopupWindow popupWindow;//分享PopupWindow


    /**
     * Set on each share call and then used by checkClientValid and every share helper.
     */
    private Platform platform;

    public SharePopup(Context context) {
        LogHelper.i("第三方分享", "");
        m_context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.share_popupwindow_layout, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 80));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Combined with the background drawable set above, this lets a touch outside the popup
        // close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);


        qqButton = (TextView) view.findViewById(R.id.qq_share);
        wechatButton = (TextView) view.findViewById(R.id.wechat_share);
        wechatMomentsButton = (TextView) view.findViewById(R.id.wechatmoments_share);
        facebookButton = (TextView) view.findViewById(R.id.facebook_share);
        // For a renamed app, a pending count of 0 leaves only Facebook visible, and any other
        // count hides only Facebook.
        if (AppNameChecker.isAppRenamed()){
            int count = AppPreferences.getInstance(context).getPendingCount();
            if (count==0){
                qqButton.setVisibility(View.INVISIBLE);
                wechatButton.setVisibility(View.INVISIBLE);
                wechatMomentsButton.setVisibility(View.INVISIBLE);
            }else{
                facebookButton.setVisibility(View.INVISIBLE);
            }
        }
    }



    /**
     * Listeners are attached only here, so the buttons do nothing until this has been called once.
     * Passing null makes a later click just close the popup.
     */
    public void setShareData(ShareData shareData) {
        this.shareData = shareData;

        ShareClickListener shareClickListener = new ShareClickListener();
        qqButton.setOnClickListener(shareClickListener);
        wechatButton.setOnClickListener(shareClickListener);
        wechatMomentsButton.setOnClickListener(shareClickListener);
        facebookButton.setOnClickListener(shareClickListener);
    }

    public void showAt(View view, int x, int y) {
        if (popupWindow != null) {
            // Anchors the popup below the given view, shifted by x and y pixels.
            popupWindow.showAsDropDown(view, x, y);
        }
    }

    /**
     * 点击分享按钮
     */

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (null != shareData) {
                switch (v.getId()) {
                    case R.id.qq_share:
                        share(m_context, QQ.NAME);
                        break;
                    case R.id.wechat_share:
                        share(m_context, Wechat.NAME);
                        break;
                    case R.id.wechatmoments_share:
                        share(m_context, WechatMoments.NAME);
                        break;
                    case R.id.facebook_share:
                        share(m_context, Facebook.NAME);
                        break;

                    default:
                        break;
                }
            } else {
                dismiss();
            }
        }
    }

    private void share(Context context, String platformName) {
        try {
            // The name chosen by the click selects the ShareSDK platform that all of the following
            // steps use.
            platform = ShareSDK.getPlatform(platformName);

            // The result listener is attached from a new thread, not on the calling thread.
            setActionListener();
            if (!checkClientValid(context)) {// 判断当前状态下客户端是否存在,如果没安装客户端则返回false.
                return;
            }

            // Only mode 1 leads to a share. Modes 2 and 3 fall through without sending a result
            // code.
            if (shareData.shareMode == 1) {
                // First case: a local path is set and no URL is set, so the file itself must
                // exist.
                if (!shareData.imagePath.isEmpty() && shareData.imageUrl.isEmpty()) {
                    //有路径没有URL  状态1
                    LogHelper.i("fenxiang", "开始分享  4  状态1  只有路径没有URL");
                    String imagePath = shareData.imagePath;
                    File file = new File(imagePath);
                    if ((!file.exists()) || (!file.isFile())) {// 图片不存在时，改为分享文字
                        // With no image file, the text is shared instead, or failure (-1) is
                        // reported if the text is empty too.
                        if (shareData.text.equals("")) {
                            MiscUtils.sendEmptyMessageSafe(resultHandler, -1);
                        } else {
                            shareText(shareData.text);// 调用多个平台共用的文字分享
                        }
                        return;
                    } else {// 图片存在时，执行下面的分享逻辑
                        // Matching is case-sensitive and checks anywhere in the path. "a.png.jpg"
                        // is converted, but "a.PNG" is not.
                        if (imagePath.indexOf(".png") != -1)// png 图片先转换格式
                            imagePath = ImageUtil.convertPngImage(imagePath);

                        // The platform names are distinct, so at most one of these four helpers
                        // runs.
                        if (platformName.equals(QQ.NAME))
                            shareQqImage(imagePath);
                        if (platformName.equals(Wechat.NAME))
                            shareWechatImage(imagePath);
                        if (platformName.equals(WechatMoments.NAME))
                            shareMomentsImage(imagePath);
                        if (platformName.equals(Facebook.NAME))
                            shareFacebookImage(imagePath);
                    }

                } else if (!shareData.imagePath.isEmpty() && !shareData.imageUrl.isEmpty()) {
                    // 有路径 有URL  状态2
                    LogHelper.i("fenxiang", "开始分享  4  状态2  有路径  有URL");
                    // Second case: both a path and a URL are set, and the URL is downloaded only
                    // when no file exists at the path yet.
                    String imagePath = shareData.imagePath;
                    File file = new File(imagePath);//缓存目录
                    if (file.exists() && file.isFile()) {
                        //路径下存在文件
                        LogHelper.i("fenxiang", "开始分享  5  路径下存在文件,不用下载URL 开始跳转分享");
                        if (imagePath.indexOf(".png") != -1)// png 图片先转换格式
                            imagePath = ImageUtil.convertPngImage(imagePath);


                        if (platformName.equals(QQ.NAME))
                            shareQqImage(imagePath);
                        if (platformName.equals(Wechat.NAME))
                            shareWechatImage(imagePath);
                        if (platformName.equals(WechatMoments.NAME))
                            shareMomentsImage(imagePath);
                        if (platformName.equals(Facebook.NAME))
                            shareFacebookImage(imagePath);

                    } else {
                        //不存在则下载URL并保存到本地
                        LogHelper.i("fenxiang", "开始分享  5  路径下不存在文件,开始下载URL");
                        // The download runs off the main thread. Any failure is reported as -1
                        // through resultHandler rather than by touching views.
                        new Thread() {
                            @Override
                            public void run() {

                                Bitmap bitmap = S3ImageLoader.loadBitmap(shareData.imageUrl);
                                LogHelper.i("fenxiang", "开始分享  6  下载URL结束 ");
                                // If no bitmap could be loaded, failure (-1) is reported.
                                if (bitmap != null) {
                                    EventImageCache.saveBitmap(bitmap, shareData.imagePath);
                                    LogHelper.i("fenxiang", "开始分享  7  保存URL到本地 ");

                                    // After saving, the path is resolved again through
                                    // EventImageCache, and that file must exist before anything is
                                    // shared.
                                    String imagePath = EventImageCache.getImagePath(shareData.imagePath);
                                    File file = new File(imagePath);//缓存目录
                                    if (file.exists() && file.isFile()) {
                                        if (imagePath.indexOf(".png") != -1)// png 图片先转换格式
                                            imagePath = ImageUtil.convertPngImage(imagePath);
                                        LogHelper.i("fenxiang", "开始分享  8  保存URL 本地存在图片 开始跳转分享");

                                        if (platformName.equals(QQ.NAME))
                                            shareQqImage(imagePath);
                                        if (platformName.equals(Wechat.NAME))
                                            shareWechatImage(imagePath);
                                        if (platformName.equals(WechatMoments.NAME))
                                            shareMomentsImage(imagePath);
                                        if (platformName.equals(Facebook.NAME))
                                            shareFacebookImage(imagePath);

                                    } else {
                                        LogHelper.i("fenxiang", "开始分享  8  保存URL 本地不存在图片 分享失败");
                                        MiscUtils.sendEmptyMessageSafe(resultHandler, -1);
                                    }

                                } else {
                                    MiscUtils.sendEmptyMessageSafe(resultHandler, -1);
                                }
                            }
                        }.start();
                    }
                } else if (shareData.imageBitmap != null) {
                    //无路径 无URL 直接bitmap
                    LogHelper.i("fenxiang", "开始分享  4  状态3");

                    // Third case, reached only when imagePath is empty: the bitmap is handed to
                    // ShareSDK as image data.
                    if (platformName.equals(QQ.NAME))
                        shareQqBitmap(shareData.imageBitmap);
                    if (platformName.equals(Wechat.NAME))
                        shareWechatBitmap(shareData.imageBitmap);
                    if (platformName.equals(WechatMoments.NAME))
                        shareMomentsBitmap(shareData.imageBitmap);
                    if (platformName.equals(Facebook.NAME))
                        shareFacebookBitmap(shareData.imageBitmap);

                } else {
                    // Nothing usable to share. Example: imagePath "", imageUrl "u" and imageBitmap
                    // null end here as -1.
                    MiscUtils.sendEmptyMessageSafe(resultHandler, -1);
                }
            } else if (shareData.shareMode == 2) {

            } else if (shareData.shareMode == 3) {

            }

        } catch (Exception e) {
            // An exception is only printed; no result code is sent, so no toast appears and the
            // popup stays open.
            e.printStackTrace();
        }
    }


    /**
     * Returns false and shows a "client missing" toast when the platform's app is not installed;
     * share then stops without a result code.
     */
    private boolean checkClientValid(Context context) {
        // 判断当前状态下客户端是否存在,如果没安装客户端则返回false.
        if (!platform.isClientValid()) {
            LogHelper.i("isClientValid", platform.getName() + "客户端不存在");
            String sharePackageName = context.getResources().getString(R.string.share_warning);
            // The toast is chosen by comparing literal platform names. A name outside these four
            // gives no toast but still returns false.
            if ((platform.getName()).equals("QQ")) {
                ToastUtils.showToastMessage(String.format(sharePackageName, context.getResources().getString(R.string.ssdk_qq)));

            } else if ((platform.getName()).equals("Wechat") || (platform.getName()).equals("WechatMoments")) {
                ToastUtils.showToastMessage(String.format(sharePackageName, context.getResources().getString(R.string.ssdk_wechat)));

            } else if ((platform.getName()).equals("Facebook")) {
                ToastUtils.showToastMessage(String.format(sharePackageName, context.getResources().getString(R.string.ssdk_facebook)));

            }
            return false;
        } else {
            return true;
        }
    }

    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            String name = msg.getData().getString("name");

            if (name.equals(QQ.NAME))
                shareQqBitmap(bitmap);
            if (name.equals(Wechat.NAME))
                shareWechatBitmap(bitmap);
            if (name.equals(WechatMoments.NAME))
                shareMomentsBitmap(bitmap);
            if (name.equals(Facebook.NAME))
                shareFacebookBitmap(bitmap);
        }
    };

    /**
     * The QQ and Facebook helpers set only an image path or image data; the WeChat and Moments
     * helpers also set the share type to SHARE_IMAGE.
     */
    private void shareQqImage(String imagePath) {

        Platform.ShareParams qqShareParams = new Platform.ShareParams();
        qqShareParams.setImagePath(imagePath);

        platform.share(qqShareParams);
    }

    private void shareQqBitmap(Bitmap bitmap) {
        Platform.ShareParams qqShareParams = new Platform.ShareParams();
        qqShareParams.setImageData(bitmap);

        platform.share(qqShareParams);
    }

    private void shareWechatImage(String imagePath) {

        Platform.ShareParams weixinShareParams = new Platform.ShareParams();
        weixinShareParams.setImagePath(imagePath);
        weixinShareParams.setShareType(Platform.SHARE_IMAGE);

        platform.share(weixinShareParams);

    }

    private void shareWechatBitmap(Bitmap bitmap) {

        Platform.ShareParams weixinShareParams = new Platform.ShareParams();
        weixinShareParams.setImageData(bitmap);
        weixinShareParams.setShareType(Platform.SHARE_IMAGE);
        platform.share(weixinShareParams);

    }

    private void shareMomentsImage(String imagePath) {

        Platform.ShareParams circleShareParams = new Platform.ShareParams();
        circleShareParams.setImagePath(imagePath);
        circleShareParams.setShareType(Platform.SHARE_IMAGE);

        platform.share(circleShareParams);
    }

    private void shareMomentsBitmap(Bitmap bitmap) {

        Platform.ShareParams circleShareParams = new Platform.ShareParams();
        circleShareParams.setImageData(bitmap);
        circleShareParams.setShareType(Platform.SHARE_IMAGE);

        platform.share(circleShareParams);
    }

    private void shareFacebookImage(String imagePath) {
        Platform.ShareParams facebookShareParams = new Platform.ShareParams();
        facebookShareParams.setImagePath(imagePath);
        platform.share(facebookShareParams);
    }

    private void shareFacebookBitmap(Bitmap bitmap) {
        Platform.ShareParams facebookShareParams = new Platform.ShareParams();
        facebookShareParams.setImageData(bitmap);
        platform.share(facebookShareParams);
    }


    /**
     * Shares plain text, with the text also used as the title. An empty string sends nothing.
     */
    private void shareText(String shareEventDetailTitle) {
        if (!shareEventDetailTitle.equals("")) {

            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(Platform.SHARE_TEXT);
            // The title link is a fixed URL for every text share.
            shareParams.setTitleUrl("http://www.shareapp.example");
            shareParams.setTitle(shareEventDetailTitle);
            shareParams.setText(shareEventDetailTitle);

            platform.share(shareParams);
        }
    }

    /**
     * 功能说明：设置分享回调事件
     **/
    private void setActionListener() {
        new Thread() {
            public void run() {
                if (platform != null) {
                    // Maps ShareSDK callbacks to result codes: onError gives -1, onComplete gives
                    // 0 and onCancel gives 1, each sent to resultHandler.
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onError(Platform sharedPlatform, int action, Throwable throwable) {

                            Log.d("ShareLogin", "onError ----> "
                                    + " 失败" + throwable.getStackTrace());
                            Log.d("ShareLogin", "onError ----> "
                                    + " 失败" + throwable.getMessage());
                            LogHelper.i("fenxiang", "开始分享  分享失败");
                            MiscUtils.sendEmptyMessageSafe(resultHandler, -1);
                        }

                        @Override
                        public void onComplete(Platform sharedPlatform, int action, HashMap<String, Object> result) {

                            Log.d("ShareLogin", "onComplete ----> "
                                    + " 分享成功");
                            LogHelper.i("fenxiang", "开始分享  分享成功");
                            MiscUtils.sendEmptyMessageSafe(resultHandler, 0);
                        }

                        @Override
                        public void onCancel(Platform sharedPlatform, int action) {
                            Log.d("ShareLogin", "onCancel ----> "
                                    + " 分享取消");
                            LogHelper.i("fenxiang", "开始分享  分享取消");
                            MiscUtils.sendEmptyMessageSafe(resultHandler, 1);
                        }


                    });
                }
            }

        }.start();
    }

    /**
     * Handles result codes on the looper of the thread that built this popup. Each of 0, -1 and 1
     * shows its own toast and closes the popup if it is showing; other codes are ignored.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ToastUtils.showToastResource(R.string.share_successfull);
                    if (isShowing())
                        dismiss();
                }
                break;

                case -1: {
                    ToastUtils.showToastResource(R.string.share_unsuccessful);
                    if (isShowing())
                        dismiss();
                }
                break;

                case 1: {
                    ToastUtils.showToastResource(R.string.share_cancel);
                    if (isShowing())
                        dismiss();
                }
                break;
            }
        }

    };

    /**
     * Safe to call before the popup is shown or after it has been closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns false when no popup has been built.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }
}
