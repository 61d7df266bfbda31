/*
 * Shows the dialog that appears after fingerprint failures, in one of two layouts picked by
 * showErrorState: a message with a try-again button (count 3), or a lock countdown showing seconds
 * left. Its buttons report back through three listener interfaces: try again (from the cancel
 * button when it reads as try-again, or when the countdown reaches zero), password login, and
 * success after a local password check. When password login is enabled and the host activity is
 * not a VerifyActivity, it opens its own password-entry dialog. That dialog compares the input
 * with a credential from AppInfoDBManager and, on a mismatch, shows an error dialog whose retry
 * reopens entry. The views exist only after the first show, so showErrorState and setCountdown do
 * nothing before it.
 */
package com.valbevan.vssmobile.fingerprint.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.AppInfoDBManager;

/**
 * 指纹错误显示信息Dialog（非系统）
 */
public class ErrorDialog extends Dialog {
    private Context m_context;
    private TextView cancelButton;
    private TextView passwordButton;
    private TextView errorText;
    private LinearLayout errorTimeLayout;
    private TextView secondsText;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private AppInfoDBManager storage;
    private boolean showPasswordLogin = true;

    /**
     * The size is fixed here at 60% of screen width by 20% of height; a 1080×1920 display gives
     * 648×384.
     */
    public ErrorDialog(Context context) {
        super(context);
        m_context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        dialogWidth = (int) ((double)screenWidth * 0.6);
        dialogHeight = (int) ((double)screenHeight * 0.2);
        storage = AppInfoDBManager.getInstance(m_context);
    }

    /**
     * Assigned in the constructor above; having no initializers, these declarations do not
     * overwrite those values.
     */
    private int dialogWidth;
    private int dialogHeight;

    private TryAgainListener tryAgainListener;
    private SuccessListener successListener;
    private PasswordLoginListener passwordLoginListener = null;

    /**
     * Replaces any earlier listener, unlike the two setters below.
     */
    public void setTryAgainListener(TryAgainListener listener) {
        tryAgainListener = listener;
    }

    /**
     * Only the first listener set while the field is null is kept; later calls are ignored.
     */
    public void setSuccessListener(SuccessListener listener) {
        if (successListener == null) {
            successListener = listener;
        }
    }

    /**
     * Same keep-first rule as setSuccessListener.
     */
    public void setPasswordLoginListener(PasswordLoginListener listener) {
        if (passwordLoginListener == null) {
            passwordLoginListener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are inflated here, on the first show, so the view fields stay null until then.
        View view = LayoutInflater.from(m_context).inflate(R.layout.fingerprint_error_more_layout, null);
        errorText = (TextView) view.findViewById(R.id.fingerprint_error);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        passwordButton = (TextView) view.findViewById(R.id.verification_password);
        errorTimeLayout = (LinearLayout) view.findViewById(R.id.fingerprint_error_time);
        secondsText = (TextView) view.findViewById(R.id.second);

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first in every case; with password login disabled, this button
                // is labelled as cancel by show() and does nothing more.
                dismiss();
                if (showPasswordLogin) {
                    // Casts the context to Activity, so this dialog must be built with an Activity
                    // context. Inside a VerifyActivity the owner handles password login; anywhere
                    // else the inline password dialog opens.
                    String str = ((Activity) m_context).getComponentName().getClassName();
                    if (str.contains("VerifyActivity")) {
                        if (passwordLoginListener != null) {
                            passwordLoginListener.onPasswordLogin();
                        }
                    } else {
                        showPasswordDialog();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button serves as both cancel and try-again. Its current label, set by
                // showErrorState, decides whether onTryAgain fires before the dismiss.
                String tryAgain = m_context.getString(R.string.fingerprint_tryagain);
                String txt = cancelButton.getText().toString();
                if (txt.equals(tryAgain)) {
                    if (tryAgainListener != null) {
                        tryAgainListener.onTryAgain();
                    }
                }
                dismiss();
            }
        });
        setContentView(view);
    }

    @Override
    public void show() {
        // Showing, the button text and window settings are all skipped while the activity is
        // finishing.
        if (((Activity) m_context).isFinishing()) {
            return;
        }
        super.show();
        // Labels are set after super.show because the first show runs onCreate, which creates
        // passwordButton.
        if (!showPasswordLogin) {
            passwordButton.setText(R.string.alertCancel);
        } else {
            passwordButton.setText(R.string.fingerprint_account_login);
        }
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = dialogWidth;
        p.height = dialogHeight;
        window.setAttributes(p);
        window.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.shape_corner_pushset));
        // The dialog cannot be closed by the back key or an outside tap, so a button is the only
        // way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Called once per second by the owner with the seconds left. At 0 it hides the counter, fires
     * try-again and dismisses; before onCreate it does nothing, including the try-again.
     */
    public void setCountdown(int second) {
        if (null != secondsText) {
            if (secondsText.getVisibility() == View.GONE) {
                secondsText.setVisibility(View.VISIBLE);
            }
            // Concatenating with "" passes a String, so setText does not read the int as a
            // resource id.
            secondsText.setText(second + "");
            if (second == 0) {
                secondsText.setVisibility(View.GONE);
                if (null != tryAgainListener) {
                    tryAgainListener.onTryAgain();
                }
                dismiss();
            }
        }
    }

    public void showErrorState(int count) {
        if (errorText == null) {
            return; // not created: show() is skipped while the activity finishes
        }
        // Count 3 shows the message and turns the cancel button into try-again. Any other count,
        // which the owner passes as 5, shows the countdown layout instead. If password login is
        // off, the cancel button is hidden and the password button becomes cancel.
        if (count == 3) {
            errorText.setVisibility(View.VISIBLE);
            errorTimeLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.fingerprint_tryagain);
        } else {
            errorText.setVisibility(View.GONE);
            errorTimeLayout.setVisibility(View.VISIBLE);
            if (showPasswordLogin) {
                cancelButton.setText(R.string.alertCancel);
            } else {
                cancelButton.setVisibility(View.GONE);
                passwordButton.setText(R.string.alertCancel);
            }
        }
    }

    public void setShowPasswordLogin(boolean state) {
        showPasswordLogin = state;
    }

    /**
     * Shows an empty AlertDialog first, then replaces its window content with the password layout,
     * sized at 80% by 40% of the screen.
     */
    private void showPasswordDialog() {
        final AlertDialog passwordDialog = new AlertDialog.Builder(m_context).show();
        View view = LayoutInflater.from(m_context).inflate(R.layout.invalidate_password_view, null);
        Window window = passwordDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) ((double)screenWidth * 0.8);
        p.height = (int) ((double)screenHeight * 0.4);
        window.setAttributes(p);
        window.setContentView(view);
        // Clearing these focus flags lets the EditText placed in the AlertDialog window take focus
        // and bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.shape_corner_pushset));

        final EditText passwordInput = (EditText) view.findViewById(R.id.password_login);
        focusInput(passwordInput);

        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
            }
        });
        final TextView confirmView = (TextView) view.findViewById(R.id.confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the typed text with element 1 of the credentials fetched for 1. If no
                // credentials are found, the dialog just closes, with neither success nor an
                // error.
                String[] pInfo = storage.getP2pCredentials(1);
                if (pInfo != null) {
                    String pass = passwordInput.getText().toString();
                    if (pass.equals(pInfo[1])) {
                        if (successListener != null) {
                            successListener.onSuccess();
                        }
                    } else {
                        // A mismatch opens the error dialog; the entry dialog is dismissed either
                        // way, and retry builds a new one.
                        showPasswordError();
                    }
                    passwordDialog.dismiss();
                } else {
                    passwordDialog.dismiss();
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the confirm background changes with input length; the button stays
                // clickable when the field is empty.
                if (editable.length() > 0) {
                    Drawable drawable = confirmView.getBackground();
                    Drawable check = m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item_check);
                    if (drawable != check) {
                        confirmView.setBackground(check);
                    }
                } else {
                    confirmView.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_gray));
                }
            }
        });
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setCancelable(false);
    }

    /**
     * Makes the field focusable, requests focus and asks the input method service to show the
     * keyboard for it.
     */
    private void focusInput(EditText editText) {
        if(editText != null){
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText,0);
        }
    }

    /**
     * Reuses the fingerprint error layout: the countdown and cancel button are hidden, the error
     * text is replaced, and the password button becomes retry.
     */
    private void showPasswordError() {
        final AlertDialog passwordDialog = new AlertDialog.Builder(m_context).show();
        View view = LayoutInflater.from(m_context).inflate(R.layout.fingerprint_error_more_layout, null);
        Window window = passwordDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) ((double)screenWidth * 0.6);
        p.height = (int) ((double)screenHeight * 0.2);
        window.setAttributes(p);
        window.setContentView(view);
        window.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.shape_corner_pushset));

        TextView errorView = view.findViewById(R.id.fingerprint_error);
        errorView.setText(m_context.getResources().getString(R.string.password_password_error));
        LinearLayout errorTimeLayout = view.findViewById(R.id.fingerprint_error_time);
        errorTimeLayout.setVisibility(View.GONE);
        TextView cancelView = view.findViewById(R.id.cancel);
        cancelView.setVisibility(View.GONE);
        TextView retryView = view.findViewById(R.id.verification_password);
        retryView.setText(m_context.getResources().getString(R.string.password_retry));
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
                showPasswordDialog();
            }
        });
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setCancelable(false);
        passwordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consuming the back key leaves retry as the only way to close this dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public interface PasswordLoginListener {
        void onPasswordLogin();
    }

    public interface SuccessListener {
        void onSuccess();
    }

    public interface TryAgainListener {
        void onTryAgain();
    }
}
