/*
 * Declares a player activity, built on the app's base activity, that receives callbacks from both
 * the real-play and talk listener interfaces.
 */
package com.valbevan.vssmobile.playview;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Because it implements both interfaces, one instance can be passed wherever either listener type
 * is expected.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    /**
     * Java starts this count at zero until code assigns it.
     */
    private int windowCount;






}
