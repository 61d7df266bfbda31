/*
 * Decides whether to offer an app update by comparing a version code from the server with the
 * installed one. If an update is due, it shows a sized custom dialog whose update button opens an
 * app store page. checkVersion is the entry point, and showUpdateDialog and openAppStore are
 * reached only through it. A preference flag read through AppPreferences links separate runs:
 * showing the dialog clears it so automatic checks stay quiet, and only a manual check that finds
 * equal versions sets it again. Automatic checks (show true) raise no toasts, while manual ones
 * toast on equal, lower or failed checks.
 */
package com.valbevan.vssmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

public class UpdateChecker {
    
    /**
     * 检查服务器版本和本地版本
     * @param context           上下文
     * @param show              是否为首页自动检测
     * @param serverVersionCode 服务器版本号
     *
     */
    public static void checkVersion(Context context, Boolean show, int serverVersionCode) {
        // Any failure here, including the package lookup throwing for an unknown package name,
        // lands in the catch below.
        try {
            // Reads the installed build's integer versionCode from the package manager, using
            // flags 0.
            int localVersionCode = context.getPackageManager()
                                          .getPackageInfo(context.getPackageName(), 0)
                                          .versionCode;
            LogHelper.i("tag_20180511", "本地版本号 : " + localVersionCode);
            
            // True means no update dialog has been shown since the flag was last reset by a manual
            // check.
            boolean isShowUpdate = AppPreferences.getInstance(context)
                                                 .isShowUpdate();
            // Example: server 12 and local 11 take this branch, where an automatic check shows the
            // dialog only while the flag is true and a manual check shows it regardless of the
            // flag.
            if (serverVersionCode > localVersionCode) {// 服务器版本高
                if (show) {// 首页自动检测
                    if (isShowUpdate) { // 尚未提醒过
                        LogHelper.i("tag_20180511", "主页自动更新 ");
                        // showUpdateDialog clears the flag, so the next automatic check against
                        // the same server code goes to the else branch below.
                        showUpdateDialog(context, serverVersionCode);
                    } else {
                        LogHelper.i("tag_20180511", "主页已经更新提醒过不再提醒 ");
                    }
                } else {
                    LogHelper.i("tag_20180511", "设置页手动更新 ");
                    showUpdateDialog(context, serverVersionCode);
                }
            } else if (localVersionCode == serverVersionCode) {// 版本一致
                // Equal versions are acted on only in manual mode; resetting the flag lets a later
                // automatic check prompt again once the server moves ahead.
                if (!show) {
                    AppPreferences.getInstance(context)
                                  .setShowUpdate(true);// 重置提醒状态
                    LogHelper.i("tag_20180511", "服务器版本和本地一样,说明更新完毕,重置提醒状态 ");
                    ToastUtils.showToastResource(R.string.update_version_new);
                }
            } else {// 服务器版本低
                // A server code lower than the local one gets the same up-to-date toast, again
                // only for manual checks.
                if (!show) {
                    LogHelper.i("tag_20180511", "版本号异常,本地的比服务器的还要高 ");
                    ToastUtils.showToastResource(R.string.update_version_new);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("tag_20180511", "捕获异常, error : " + e.toString());
            // Automatic checks fail silently; only a manual check tells the user that detection
            // failed.
            if (!show) {
                ToastUtils.showToastResource(R.string.update_version_Detection_defeat);
            }
        }
    }
    
    /**
     * Precondition: context must be an Activity, because it is cast below. The flag is cleared
     * before anything else, so the automatic reminder is used up even when the activity is
     * finishing and the dialog is never shown.
     */
    private static void showUpdateDialog(Context context, int serverVersionCode) {
        AppPreferences.getInstance(context)
                      .setShowUpdate(false);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (!((Activity) context).isFinishing()) {
            // show comes before setContentView because showing an AlertDialog installs its own
            // content layout, which would replace a view set earlier.
            dialog.show();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_update_version, null);
        dialog.setContentView(view);
        
        // 获取屏幕尺寸
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow()
                                                  .getAttributes();
        // Sizes are fractions of the default display. Example: 1080x1920 gives a height of 480 and
        // a width of (int) 769.5 = 769 pixels.
        params.height = (int) (display.getHeight() * 0.25); // 高度
        params.width = (int) (display.getWidth() * 0.7125); // 宽度
        
        dialog.getWindow()
              .setAttributes(params);
        dialog.getWindow()
              .setBackgroundDrawableResource(R.drawable.update_version);
        
        TextView contentText = (TextView) view.findViewById(R.id.content);
        Button update = (Button) view.findViewById(R.id.update);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // Builds the title from the app name plus " V." and the server code, e.g. " V.12". This
        // title is then substituted into the content format string.
        String title = context.getResources()
                              .getString(R.string.app_name) + " V." + serverVersionCode;
        String content = String.format(context.getResources()
                                              .getString(R.string.update_version_content), title);
        contentText.setText(content);
        // Outside touches do not dismiss the dialog; both buttons cancel it, and only the update
        // button goes on to the store.
        dialog.setCanceledOnTouchOutside(false);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openAppStore(context);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
    
    // 进入应用商店
    private static void openAppStore(final Context context) {
        // market: scheme URI that targets this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A pending count of 0 selects the first store package; any other value selects the
        // second.
        if (AppPreferences.getInstance(context)
                          .getPendingCount() == 0) {
            // 谷歌
            intent.setPackage("com.android.vending");
            // resolveActivity returns null when the pinned store app is not installed or cannot
            // handle the URI, which triggers the web fallback.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                // Falls back to the store's web page and clears the package, so any app that
                // handles the https link can open it.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                intent.setPackage(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    // Only reached when neither the store app nor any web handler resolves.
                    ToastUtils.showToastResource(R.string.update_version_google_alarm);
                }
            }
        } else {
            // 豌豆荚
            intent.setPackage("com.wandoujia.phoenix2");
            // Same two-step attempt for the second store: its app first, then its web page with no
            // package pinned.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                intent.setData(Uri.parse("http://www.wandoujia.com/apps/" + context.getPackageName()));
                intent.setPackage(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    // Toast shown when neither attempt for the second store resolves.
                    ToastUtils.showToastResource(R.string.update_version_alarm);
                }
            }
        }
    }
}
