/*
 * Static helpers for two dialog styles. showAlert builds and shows a standard alert with a fixed
 * title and an OK button. createRemindDialog inflates a custom layout and returns a dialog that
 * cannot be cancelled, which the caller must show.
 */
package com.valbevan.vssmobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

public class DialogUtils {
    public static void showAlert(Context context, int messageId) {
        // A null context returns without showing anything.
        if  (context == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.alertTitle);
            builder.setMessage(messageId);

            // The listener does nothing, so the button only closes the dialog.
            builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // The context is cast to Activity, so a non-Activity context throws a
            // ClassCastException that the catch prints. The dialog is not shown while the activity
            // is finishing.
            if (!((Activity) context).isFinishing()) {
                builder.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建自定义提示对话框.
     */
    public static Dialog createRemindDialog(Context context, int RID) {
        // 得到加载view
        View v = LayoutInflater.from(context).inflate(R.layout.remind_dialog, null);
        // 得到加载view布局容器
        TextView tvTitle = (TextView)v.findViewById(R.id.text_remind_dialog);
        // Only the inner container becomes the dialog content, filling the dialog, not the
        // inflated root view.
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_layout);
        // RID is a string resource id used as the message text.
        tvTitle.setText(RID); // 文字
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // 设置布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        loadingDialog.setCancelable(false); // 不能通过返回键取消
        return loadingDialog;
    }
}
