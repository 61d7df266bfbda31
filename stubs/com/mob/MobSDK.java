// Stand-in for MobTech's com.mob.MobSDK (initialises ShareSDK; not on Maven Central). The
// ShareSDK stand-in needs no set-up, so init does nothing.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
