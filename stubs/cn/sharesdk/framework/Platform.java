// Stand-in for ShareSDK's Platform (see ShareSDK.java): a named platform that nobody has signed in
// to; showUser ends through ShareSDK.finish.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFO = 1;
    public static final int ACTION_SHARE = 2;

    private final String name;
    private final int id;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.set(null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub; in ShareSDK, passing true turns off sign-on through the platform's
     * installed client.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * The account argument is ignored here, while ShareSDK requests that account's user info from
     * the platform.
     */
    public void showUser(String account) {
        ShareSDK.finish(this, ACTION_USER_INFO, listener);
    }

    public static class ShareParams {
        private String url, titleUrl, siteUrl, text;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        // Nothing is sent anywhere, so the image and the kind of share are not kept.
        public void setImageUrl(String imageUrl) {
        }

        public void setShareType(int shareType) {
        }
    }
}
