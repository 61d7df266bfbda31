/*
 * Shows the privacy policy consent screen. The text's middle phrase is a blue link that opens
 * VersionActivity in its privacy-policy-only mode, and agree and disagree buttons are handled by
 * the activity's onClick. Agreeing stores consent in AppPreferences and closes the screen.
 * Disagreeing opens a cached, non-cancelable dialog sized from the screen dimensions that init()
 * captures; it lets the user go back or exit the whole application. The back key is swallowed, so
 * the two buttons are the only ways to leave.
 */
package com.valbevan.vssmobile.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.VSSApplication;
import com.valbevan.vssmobile.utils.AppPreferences;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {


    private Button agreeButton;
    private Button disagreeButton;



    /**
     * The activity itself, kept so the anonymous span and dialog listeners can build intents,
     * dialogs and inflated views from it.
     */
    private Context m_context;
    private AlertDialog disagreeDialog;
    /**
     * Display size in pixels, read by init(); showDisagreeDialog() sizes the dialog from it, so
     * init() must run before the first disagree click, which onCreate ensures.
     */
    private int screenWidth;
    private int screenHeight;
    private AppPreferences preferenceHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacypolicy_layout);

        preferenceHelper = AppPreferences.getInstance(this);
        m_context = this;
        initViews();
        bindClickListeners();

        init();

    }

    private void initViews() {

        agreeButton = (Button) findViewById(R.id.agree);
        disagreeButton = (Button) findViewById(R.id.disagree);

        TextView textview = (TextView) findViewById(R.id.privacy_policy_content1);
        String text = getString(R.string.privacy_policy_content1) ;
        // The link phrase is padded with spaces to separate it from the surrounding sentences; its
        // padded length sets the span's end.
        String text1 = " " + getString(R.string.privacy_policy) + " ";
        String finaltext = text + text1 + getString(R.string.privacy_policy_content2);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(finaltext);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
               // A non-null TAG extra makes VersionActivity open straight on its privacy policy
               // panel and close on back.
               Intent intent = new Intent(m_context,VersionActivity.class);
                intent.putExtra("TAG","TAG");
                startActivity(intent);
            }
        };
        // indexOf finds the first occurrence, so the span covers the padded phrase right after the
        // first part. For example, a first part of 10 characters and a padded phrase of 16 give
        // start 10 and end 26.
        int start = finaltext.indexOf(text1);
        int end = start + text1.length();
        builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(builder);


    }

    private void bindClickListeners() {
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

    }

    private void init() {


        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }


    private void showDisagreeDialog() {
        // Built and configured once; later disagree clicks skip this block and only show the
        // cached dialog again.
        if (disagreeDialog == null) {
            disagreeDialog = new AlertDialog.Builder(m_context).create();
            // The dialog is shown before its window content is replaced, because AlertDialog
            // installs its own layout on first show, which would overwrite the custom view.
            // isFinishing keeps it from showing on a closing activity.
            if (!isFinishing()) {
                disagreeDialog.show();
            }
            Window window = disagreeDialog.getWindow();
            if (window != null) {
                View mView = View.inflate(m_context, R.layout.privacy_policy_disagree_layout, null);
                window.setContentView(mView);
                // 获取对话框当前的参数值
                mView.measure(0, 0);

                WindowManager.LayoutParams params = window.getAttributes();
                // The dialog is 80% by 40% of the screen, so 1080x1920 gives 864x768 pixels; the
                // int cast truncates.
                params.width = (int) (screenWidth * 0.8);
                params.height = (int) (screenHeight * 0.4);
                window.setAttributes(params);
                window.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_corner_pushset));
                TextView think_again = (TextView) mView.findViewById(R.id.think_again);
                think_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disagreeDialog.dismiss();
                    }
                });
                TextView disagree_exit = (TextView) mView.findViewById(R.id.disagree_exit);
                disagree_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exiting this way leaves the consent flag unset.
                        disagreeDialog.dismiss();
                        //无法进入app退出
                        VSSApplication.getInstance().exit();

                    }
                });

            }

            // Neither outside taps nor back close it, so the user must pick one of the two
            // options.
            disagreeDialog.setCanceledOnTouchOutside(false);
            disagreeDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            disagreeDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen cannot be left without agreeing or exiting through the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree:

                // The consent flag is stored before finish() closes the screen.
                preferenceHelper.setPrivacyPolicy(true);
                finish();


                break;
            case R.id.disagree:
                showDisagreeDialog();
                break;
            default:
                break;

        }

    }



}
