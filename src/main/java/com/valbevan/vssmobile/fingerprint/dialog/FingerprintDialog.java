/*
 * Runs a custom fingerprint prompt. It starts authentication through FingerprintHelper on show and
 * turns the result messages into UI changes and a lockout state kept in AppPreferences (failure
 * count and last failure time). Each rejected finger raises the count and records the time. At
 * count 3 within a minute it hands off to an ErrorDialog with try-again; at count 5, or on a
 * platform lockout error, it shows an ErrorDialog counting down the rest of a one-minute lock. A
 * Timer drives that countdown by posting ticks to eventHandler. Success clears the stored state,
 * notifies the listener and dismisses; any dismissal stops listening. Showing the ErrorDialog
 * dismisses this prompt, and its try-again shows the prompt again.
 */
package com.valbevan.vssmobile.fingerprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.fingerprint.FingerprintHelper;
import com.valbevan.vssmobile.utils.AppPreferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 指纹识别Dialog（非系统）
 */
public class FingerprintDialog extends Dialog {
    private Context m_context;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private FingerprintHelper helper = null;
    private TextView messageText;
    private LinearLayout passwordLoginLayout;
    private ErrorDialog errorDialog;
    private Timer timer = null;
    private AppPreferences storage;
    /**
     * Seconds left in a lock; the timer task counts it down and message 1 resets it to 60.
     */
    private int secondsLeft = 60;
    private boolean showPasswordLogin = true;

    /**
     * Default size is 60% by 21% of the screen; a 1080×1920 display gives 648×403.
     */
    public FingerprintDialog(Context context) {
        super(context);
        m_context = context;
        helper = FingerprintHelper.getInstance(m_context);
        storage = AppPreferences.getInstance(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        dialogWidth = (int) ((double)screenWidth * 0.6);
        dialogHeight = (int) ((double)screenHeight * 0.21);
    }

    private int dialogWidth;
    private int dialogHeight;
    private SuccessListener successListener = null;
    private PasswordLoginListener passwordLoginListener = null;

    /**
     * Keeps only the first listener set while the field is null.
     */
    public void setSuccessListener(SuccessListener listener) {
        if (successListener == null) {
            successListener = listener;
        }
    }

    public void setPasswordLoginListener(PasswordLoginListener listener) {
        if (passwordLoginListener == null) {
            passwordLoginListener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(m_context).inflate(R.layout.layout_fingerprint, null);
        final LinearLayout cancelButton = (LinearLayout) view.findViewById(R.id.bottom_layout);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        passwordLoginLayout = (LinearLayout) view.findViewById(R.id.password_login);
        passwordLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordLoginListener != null) {
                    passwordLoginListener.onPasswordLogin();
                }
            }
        });
        messageText = (TextView) view.findViewById(R.id.fingerprint_text);
        setContentView(view);
    }

    @Override
    public void show() {
        // super.show runs first so that onCreate has created passwordLoginLayout before it is
        // used.
        super.show();
        if (!showPasswordLogin) {
            passwordLoginLayout.setVisibility(View.GONE);
            // Without the password row the height drops to 17%. The new value is stored in the
            // field, so later shows keep it.
            dialogHeight = (int) ((double)screenHeight * 0.17);
        } else {
            passwordLoginLayout.setVisibility(View.VISIBLE);
        }
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = dialogWidth;
        p.height = dialogHeight;
        window.setAttributes(p);
        window.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.shape_corner_pushset));

        // Every dismissal stops authentication, including the one caused by showing the
        // ErrorDialog; the try-again path calls show again, which restarts it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                helper.stopListening();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (helper != null) {
            helper.startListening(resultHandler);
        }
        // The stored lock is checked only while no ErrorDialog exists, so a show triggered by
        // try-again skips it. finish clears the dialog so the next check runs.
        if (errorDialog == null) {
            updateLockState();
        }
    }

    private void updateLockState() {
        // Within 60000 ms of the last failure, count 3 shows try-again and count 5 shows the
        // countdown; other counts do nothing. Once a minute has passed, the count and time are
        // reset to 0.
        long curTime = System.currentTimeMillis();
        long recordTime = storage.getFingerprintFiledTime();
        long spentTime = curTime - recordTime;
        if (spentTime < 60000L) {
            int count = storage.getFingerprintFiledCount();
            if (count == 3) {
                if (errorDialog == null) {
                    createErrorDialog();
                }
                errorDialog.setShowPasswordLogin(showPasswordLogin);
                errorDialog.show();
                errorDialog.showErrorState(count);
                return;
            }
            if (count == 5) {
                // lock 1 minute
                if (recordTime != 0) {
                    // Resumes a lock in progress; for a failure recorded 20 s ago, sLeft = 60 - 20
                    // = 40.
                    int sLeft = 60 - (int) (spentTime / 1000);
                    secondsLeft = sLeft;
                }
                if (errorDialog == null) {
                    createErrorDialog();
                }
                errorDialog.setShowPasswordLogin(showPasswordLogin);
                errorDialog.show();
                errorDialog.setCountdown(secondsLeft);
                errorDialog.showErrorState(count);
                startCountdown();
                return;
            }
        } else {
            storage.setFingerprintFiledCount(0);
            storage.setFingerprintFiledTime(0);
        }
    }

    /**
     * Cancels any earlier timer so only one countdown runs. The task runs on the Timer's own
     * thread and only posts messages, leaving view changes to eventHandler.
     */
    private void startCountdown() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                secondsLeft--;
                Message msg = new Message();
                msg.what = 0;
                msg.obj = secondsLeft;
                eventHandler.sendMessage(msg);
                if (secondsLeft == 0) {
                    eventHandler.sendEmptyMessage(1);
                    cancel();
                }
            }
        };
        // First tick after one second, then one per second; starting from 40, the ticks carry 39
        // down to 0, and at 0 message 1 follows and the task cancels itself.
        timer.schedule(task, 1000, 1000);
    }

    private void createErrorDialog() {
        errorDialog = new ErrorDialog(m_context);
        // Closing the error dialog, for example with cancel during a lock, stops the ticks.
        // Message 1 then never arrives, and the stored count and time remain for the next check.
        errorDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (null != timer) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
        errorDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Showing the error dialog closes this prompt, which through its dismiss listener
                // also stops fingerprint listening.
                dismiss();
            }
        });
        errorDialog.setTryAgainListener(new ErrorDialog.TryAgainListener() {
            @Override
            public void onTryAgain() {
                show();
            }
        });
        errorDialog.setSuccessListener(new ErrorDialog.SuccessListener() {
            @Override
            public void onSuccess() {
                // A correct password is treated like a fingerprint success, so the stored failure
                // state is cleared too.
                resultHandler.sendEmptyMessage(100);
            }
        });
        errorDialog.setPasswordLoginListener(new ErrorDialog.PasswordLoginListener() {
            @Override
            public void onPasswordLogin() {
                // Closes both dialogs and stops listening before handing over to the owner's
                // password flow.
                finish();
                if (passwordLoginListener != null) {
                    passwordLoginListener.onPasswordLogin();
                }
            }
        });
    }

    // 100-成功，101-失败，102-错误
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    storage.setFingerprintFiledCount(0);
                    storage.setFingerprintFiledTime(0);
                    if (successListener != null) {
                        successListener.onSuccess();
                    }
                    dismiss();
                    break;
                case 101:
                    // Adds one to the stored count, e.g. 2 becomes 3, and updateLockState below
                    // then opens the try-again dialog; 4 triggers nothing, and 5 starts the
                    // countdown.
                    int count = storage.getFingerprintFiledCount();
                    count++;
                    storage.setFingerprintFiledCount(count);
                    long curTime = System.currentTimeMillis();
                    storage.setFingerprintFiledTime(curTime);

                    messageText.setText(R.string.fingerprint_verification_failed);
                    Animation shake = AnimationUtils.loadAnimation(m_context, R.anim.shake);
                    messageText.setAnimation(shake);

                    Vibrator vibrator = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {0, 150};
                    // The pattern means 0 ms delay, then 150 ms of vibration; -1 means no repeat.
                    vibrator.vibrate(pattern, -1);

                    updateLockState();
                    break;
                case 102:
                    int errorId = msg.arg1;
                    if (errorId == 7) {  // 7：尝试次数过多被锁定
                        // Forcing the count to 5 with the current time makes updateLockState
                        // compute 60 - 0 = 60 seconds and start a full countdown.
                        storage.setFingerprintFiledCount(5);
                        storage.setFingerprintFiledTime(System.currentTimeMillis());
                        updateLockState();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * dialog. A tick of 0 reaches ErrorDialog.setCountdown(0), which fires try-again and shows
     * this prompt. Message 1 then restarts authentication with a fresh callback and clears the
     * stored lock.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int seconds = (int) msg.obj;
                    if (null != errorDialog) {
                        errorDialog.setCountdown(seconds);
                    }
                    break;
                case 1:
                    helper.restartListening(resultHandler);
                    if (null != messageText) {
                        messageText.setText(R.string.fingerprint_verification);
                    }

                    secondsLeft = 60;
                    storage.setFingerprintFiledCount(0);
                    storage.setFingerprintFiledTime(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts authentication with results sent to resultHandler, with no show or lock check.
     */
    public void startFingerprintListening() {
        if (helper != null) {
            helper.startListening(resultHandler);
        }
    }

    public void stopFingerprintListening() {
        if (helper != null) {
            helper.stopListening();
        }
    }

    /**
     * Read on the next show, and passed on to the ErrorDialog when one is shown.
     */
    public void setShowPasswordLogin(boolean state) {
        showPasswordLogin = state;
    }

    /**
     * Closes this prompt, stops authentication and discards the ErrorDialog, so the next show
     * checks the stored lock again.
     */
    public void finish() {
        if (isShowing()) {
            dismiss();
        }
        if (helper != null) {
            helper.stopListening();
        }
        if (null != errorDialog) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    public interface SuccessListener {
        void onSuccess();
    }

    public interface PasswordLoginListener {
        void onPasswordLogin();
    }
}
