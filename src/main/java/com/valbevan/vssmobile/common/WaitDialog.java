/*
 * Translucent wait dialog whose message can be changed from any thread. showMessage stores the
 * text and sends a message to a Handler bound to the thread that created the dialog, and the
 * handler applies the text there.
 */
package com.valbevan.vssmobile.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.MiscUtils;

public class WaitDialog extends Dialog {
    WaitHandler handler = new WaitHandler();
    TextView messageView;
    String message;

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dlg_wait);
        messageView = (TextView)findViewById(R.id.textView1);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The whole window is drawn at 70% opacity.
        params.alpha = 0.7f;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    public void showMessage(String message) {
        this.message = message;
        // The handler never checks the what value 100; any message it receives updates the text.
        MiscUtils.sendEmptyMessageSafe(handler, 100);
    }

    @SuppressLint("HandlerLeak")
    class WaitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads the field when the message is handled. Two quick calls with "A" then "B" can
            // both display "B".
            messageView.setText(message);
        }
    }
}
