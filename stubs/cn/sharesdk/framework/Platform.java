// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (QQ, WeChat, Facebook clients). showUser
// signs in with the account that app holds on this phone: the entry of stubs/data/signin.json
// under the platform's NAME (token, userId, userName, userIcon) fills the PlatformDb and is
// answered with onComplete; a platform with no entry answers onError. removeAccount clears the
// PlatformDb. share() checks that the parameters carry something to share (an existing image
// file, image data or text) and reports onComplete, else onError, through the listener the code
// set, once the code has set one (up to 5 s). Both answer on a thread of their own, as the real
// SDK does.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void SSOSetting(boolean disable) {
    }

    public void removeAccount(boolean removeCookie) {
        db.fill(null, null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Like the real SDK, the answer comes on a thread of its own.
     */
    public void showUser(String account) {
        new Thread() {
            public void run() {
                HashMap<String, Object> user = new HashMap<String, Object>();
                try {
                    JSONObject accounts = new JSONObject(new String(Files.readAllBytes(
                            new File(System.getProperty("user.dir"), "stubs/data/signin.json").toPath()), StandardCharsets.UTF_8));
                    JSONObject a = accounts.optJSONObject(name);
                    if (a != null) {
                        for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
                            String k = keys.next();
                            user.put(k, a.getString(k));
                        }
                        db.fill(a.getString("token"), a.getString("userId"), a.getString("userName"), a.getString("userIcon"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener == null) {
                    return;
                }
                if (user.isEmpty()) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable(name + ": no account signed in on this phone"));
                } else {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
                }
            }
        }.start();
    }

    public void share(final ShareParams params) {
        new Thread() {
            public void run() {
                // the share ends when the user comes back from the platform's app: by then the
                // listener that the code sets on a thread of its own is there
                for (int i = 0; i < 50 && listener == null; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (listener == null) {
                    return;
                }
                boolean hasContent = (params.imagePath != null && new File(params.imagePath).isFile())
                        || params.imageData != null
                        || (params.text != null && params.text.length() > 0);
                if (hasContent) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onError(Platform.this, ACTION_SHARE, new Throwable(name + ": nothing to share"));
                }
            }
        }.start();
    }

    public static class ShareParams {
        int shareType;
        String imagePath;
        Bitmap imageData;
        String title;
        String titleUrl;
        String text;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
