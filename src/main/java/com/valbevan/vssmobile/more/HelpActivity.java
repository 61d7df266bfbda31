/*
 * Runs one layout in two modes: a scrollable list of help topics and a detail pane with one or two
 * images. Tapping a topic hides the list and shows the detail pane. It then picks a _zh or _en
 * drawable by the locale country code read in onCreate and sets the navigation title. goBack
 * undoes this, or finishes the activity when the list is already showing. The FAQ row is visible
 * and clickable only for country codes CN, TW and HK when the stored pending count equals 1.
 */
package com.valbevan.vssmobile.more;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class HelpActivity extends BaseActivity {

    private DeviceUINavigationBar navBar = null;
    private ScrollView titleScroll;
    private ScrollView detailScroll;
    private ImageView helpImage;
    private ImageView secondImage;
    private LinearLayout loginItem;
    private LinearLayout mainItem;
    private LinearLayout realplayerItem;
    private LinearLayout backplayerItem;
    private LinearLayout devmanageItem;
    private LinearLayout eventItem;
    private LinearLayout remoteItem;
    private LinearLayout mediaItem;
    private LinearLayout faqItem;
    private View faqDivider;
    private LinearLayout setBgLayout;

    /**
     * Country of the configured locale, read once in onCreate; it decides both FAQ visibility and
     * whether the _zh or _en images are loaded.
     */
    private String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        // Read before initViews, which uses countryCode immediately.
        countryCode = getResources().getConfiguration().locale.getCountry();
        initViews();
    }

    private void initViews() {
        navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_help);
        titleScroll = (ScrollView) findViewById(R.id.help_sv_title);
        detailScroll = (ScrollView) findViewById(R.id.help_sv_dateil);
        helpImage = (ImageView) findViewById(R.id.help_im);
        loginItem = (LinearLayout) findViewById(R.id.help_login);
        mainItem = (LinearLayout) findViewById(R.id.help_main);
        realplayerItem = (LinearLayout) findViewById(R.id.help_realplayer);
        backplayerItem = (LinearLayout) findViewById(R.id.help_backplayer);
        devmanageItem = (LinearLayout) findViewById(R.id.help_devmanage);
        eventItem = (LinearLayout) findViewById(R.id.help_event);
        remoteItem = (LinearLayout) findViewById(R.id.help_remote);
        mediaItem = (LinearLayout) findViewById(R.id.help_media);
        faqItem = (LinearLayout) findViewById(R.id.help_faq);
        setBgLayout = (LinearLayout) findViewById(R.id.set_bg);
        faqDivider = findViewById(R.id.help_view);
        // If getting or casting the layout params fails, the catch below repeats the FAQ
        // visibility choice without resizing setBgLayout and without touching faqDivider.
        try {
            LayoutParams params = (LayoutParams) setBgLayout.getLayoutParams();
            // When the FAQ row and its divider are visible, the background layout is 44 dp taller
            // (406 vs 362 dp).
            if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                if(AppPreferences.getInstance(getApplicationContext()).getPendingCount() == 1){
                    faqItem.setVisibility(View.VISIBLE);
                    faqDivider.setVisibility(View.VISIBLE);
                    params.height = DisplayUtils.dpToPx(getApplicationContext(), 406);
                    setBgLayout.setLayoutParams(params);
                }else{
                    params.height = DisplayUtils.dpToPx(getApplicationContext(), 362);
                    setBgLayout.setLayoutParams(params);
                    faqItem.setVisibility(View.GONE);
                    faqDivider.setVisibility(View.GONE);
                }
            }else{
                params.height = DisplayUtils.dpToPx(getApplicationContext(), 362);
                setBgLayout.setLayoutParams(params);
                faqItem.setVisibility(View.GONE);
                faqDivider.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Fallback path: only faqItem's visibility is set here, by the same country and
            // pending-count test as above.
            e.printStackTrace();
            if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                if(AppPreferences.getInstance(getApplicationContext()).getPendingCount() == 1){
                    faqItem.setVisibility(View.VISIBLE);
                }else{
                    faqItem.setVisibility(View.GONE);
                }
            }else{
                faqItem.setVisibility(View.GONE);
            }
        }

        secondImage = (ImageView) findViewById(R.id.help_im2);
        // Start in list mode; goBack tells the two modes apart by titleScroll's visibility.
        titleScroll.setVisibility(View.VISIBLE);
        detailScroll.setVisibility(View.GONE);

        // The back button's view tag goes through MiscUtils.toIntOrDefault with -1 as the
        // fallback, and goBack runs only when the result is 1.
        navBar.getBtn_left().setOnClickListener(new BackClickListener());
        loginItem.setOnClickListener(helpClickListener);
        mainItem.setOnClickListener(helpClickListener);
        realplayerItem.setOnClickListener(helpClickListener);
        backplayerItem.setOnClickListener(helpClickListener);
        devmanageItem.setOnClickListener(helpClickListener);
        eventItem.setOnClickListener(helpClickListener);
        remoteItem.setOnClickListener(helpClickListener);
        mediaItem.setOnClickListener(helpClickListener);

        // Same condition that makes the FAQ row visible, so a hidden FAQ row never gets a click
        // listener.
        if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
            if(AppPreferences.getInstance(getApplicationContext()).getPendingCount() == 1){
                faqItem.setOnClickListener(helpClickListener);
            }
        }

    }

    /**
     * One listener for every topic row; it switches on the clicked view id to choose the image and
     * title.
     */
    private OnClickListener helpClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            titleScroll.setVisibility(View.GONE);
            detailScroll.setVisibility(View.VISIBLE);
            // Hidden on every click; only the realplayer and event topics show it again with a
            // second image, so a previous topic's second image never carries over.
            secondImage.setVisibility(View.GONE);

            switch (v.getId()) {
                case R.id.help_login:
                    // CN, TW and HK get the Chinese drawable; every other country code, including
                    // an empty one, gets the English one.
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_login_zh);
                    }else{
                        helpImage.setImageResource(R.drawable.help_login_en);
                    }

                    navBar.setStrTitle(getString(R.string.sync_login));
                    break;
                case R.id.help_main:
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_main_zh);
                    }else{
                        helpImage.setImageResource(R.drawable.help_main_en);
                    }

                    navBar.setStrTitle(getString(R.string.tab_home));
                    break;
                case R.id.help_realplayer:
                    // This topic uses two stacked images, so secondImage is made visible again
                    // after being hidden above.
                    secondImage.setVisibility(View.VISIBLE);
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_realplayer_zh_frist);
                        secondImage.setImageResource(R.drawable.help_realplayer_zh_second);
                    }else{
                        helpImage.setImageResource(R.drawable.help_realplayer_en_frist);
                        secondImage.setImageResource(R.drawable.help_realplayer_en_second);
                    }

                    navBar.setStrTitle(getString(R.string.playerview_realplayer));
                    break;
                case R.id.help_backplayer:
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_backplayer_zh);
                    }else{
                        helpImage.setImageResource(R.drawable.help_backplayer_en);
                    }
                    navBar.setStrTitle(getString(R.string.playerview_backplayer));
                    break;
                case R.id.help_devmanage:
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_devmanage_zh);
                    }else{
                        helpImage.setImageResource(R.drawable.help_devmanage_en);
                    }
                    navBar.setStrTitle(getString(R.string.devmanage_devmanage));
                    break;
                case R.id.help_event:
                    secondImage.setVisibility(View.VISIBLE);
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_event_zh_frist);
                        secondImage.setImageResource(R.drawable.help_event_zh_second);
                    }else{
                        helpImage.setImageResource(R.drawable.help_event_en_frist);
                        secondImage.setImageResource(R.drawable.help_event_en_second);
                    }

                    navBar.setStrTitle(getString(R.string.tab_event));
                    break;
                case R.id.help_remote:
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_remote_zh);
                    }else{
                        helpImage.setImageResource(R.drawable.help_remote_en);
                    }
                    navBar.setStrTitle(getString(R.string.home_options_remote));
                    break;
                case R.id.help_media:
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        helpImage.setImageResource(R.drawable.help_media_zh);
                    }else{
                        helpImage.setImageResource(R.drawable.help_media_en);
                    }
                    navBar.setStrTitle(getString(R.string.tab_media));
                    break;
                // Repeats the condition under which initViews attaches this listener, so the image
                // is set whenever a FAQ click can occur.
                case R.id.help_faq:
                    if(countryCode.equals("CN")||countryCode.equals("TW")||countryCode.equals("HK")){
                        if(AppPreferences.getInstance(getApplicationContext()).getPendingCount() == 1){
                            helpImage.setImageResource(R.drawable.help);
                        }
                    }
                    navBar.setStrTitle(getString(R.string.tab_faq));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back-button handler for the navigation bar; it delegates to goBack, so the button and the
     * hardware back key behave the same.
     */
    private class BackClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            int tag = MiscUtils.toIntOrDefault(view.getTag(), -1);
            if (tag == 1) {
                goBack();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on ACTION_DOWN so that, from a detail view, back returns to the
        // topic list instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two-level back: from a detail view it restores the help title and the topic list; from the
     * list it finishes the activity.
     */
    private void goBack() {
        if (titleScroll.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            navBar.setStrTitle(getString(R.string.tab_help));
            titleScroll.setVisibility(View.VISIBLE);
            detailScroll.setVisibility(View.GONE);
        }
    }

}
