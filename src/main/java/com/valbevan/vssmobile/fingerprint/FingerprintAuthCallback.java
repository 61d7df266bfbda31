/*
 * Relays fingerprint authentication callbacks from FingerprintManagerCompat to a Handler as
 * messages, so the receiver handles them on that handler's thread. The codes are 100 for success,
 * 101 for a rejected finger, 102 for an error with its id in arg1, and 103 for help with its id in
 * arg1. With a null handler, each callback only runs the superclass method and nothing is sent.
 */
package com.valbevan.vssmobile.fingerprint;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * 消息码：100-成功，101-失败，102-错误，103-帮助
 */
public class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
    private Handler callbackHandler = null;

    public FingerprintAuthCallback(Handler handler) {
        callbackHandler = handler;
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        Log.i("MyAuthCallback", "onAuthenticationError()  errMsgId: " + errMsgId + " errString: " + errString);
        if (null != callbackHandler) {
            // arg1 carries the platform error id; the receiving dialog treats id 7 as a lockout.
            Message msg = callbackHandler.obtainMessage(102, errMsgId, 0);
            msg.sendToTarget();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        if (null != callbackHandler) {
            Message msg = callbackHandler.obtainMessage(103, helpMsgId, 0);
            msg.sendToTarget();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        if (null != callbackHandler) {
            Message msg = callbackHandler.obtainMessage(100);
            msg.sendToTarget();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if (null != callbackHandler) {
            // Sent once per rejected finger and carries no extra data; the receiver counts these
            // to decide when to lock.
            Message msg = callbackHandler.obtainMessage(101);
            msg.sendToTarget();
        }
    }
}
