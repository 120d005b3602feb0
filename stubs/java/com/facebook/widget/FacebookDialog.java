/*
 * Stand-in for the Facebook SDK 3 FacebookDialog (sign-in service, not rebuilt here).
 * The native Facebook and Messenger apps count as installed only when the setting (system
 * property) facebook.apps is true; present() then hands the post to them with an ACTION_SEND
 * intent.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * This stub answers only the facebook.apps property and ignores the context and features. The
     * SDK checks whether the installed Facebook app supports them.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return Boolean.getBoolean("facebook.apps");
    }

    public void present() {
        activity.startActivity(intent);
    }

    private abstract static class Builder<T extends Builder<T>> {
        private final Activity activity;
        private final String appPackage;
        private String link = "";
        private String name = "";
        private String caption = "";
        private String description = "";

        Builder(Activity activity, String appPackage) {
            this.activity = activity;
            this.appPackage = appPackage;
        }

        @SuppressWarnings("unchecked")
        public T setLink(String link) {
            this.link = link;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setName(String name) {
            this.name = name;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCaption(String caption) {
            this.caption = caption;
            return (T) this;
        }

        /**
         * The picture is dropped and never reaches the intent, unlike in the SDK builder, which
         * includes it in the share.
         */
        @SuppressWarnings("unchecked")
        public T setPicture(String picture) {
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setDescription(String description) {
            this.description = description;
            return (T) this;
        }

        /**
         * The fragment is ignored, so present() always starts from the activity. The SDK launches
         * from the given fragment and delivers results to it.
         */
        @SuppressWarnings("unchecked")
        public T setFragment(Fragment fragment) {
            return (T) this;
        }

        public boolean canPresent() {
            return canPresentShareDialog(activity);
        }

        public FacebookDialog build() {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(appPackage).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, name)
                    .putExtra(Intent.EXTRA_TEXT, caption + "\n" + description + "\n" + link);
            return new FacebookDialog(activity, intent);
        }
    }

    public static class MessageDialogBuilder extends Builder<MessageDialogBuilder> {
        public MessageDialogBuilder(Activity activity) {
            super(activity, "com.facebook.orca");
        }
    }

    public static class ShareDialogBuilder extends Builder<ShareDialogBuilder> {
        public ShareDialogBuilder(Activity activity) {
            super(activity, "com.facebook.katana");
        }
    }
}
