// Stand-in for the Shumei anti-fraud SDK: create() reports a box id made once per install and kept in its own preferences.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

public final class SmAntiFraud {
    private static volatile IServerSmidCallback callback;

    private SmAntiFraud() {
    }

    public static void registerServerIdCallback(IServerSmidCallback cb) {
        callback = cb;
    }

    public static boolean create(Context context, SmOption option) {
        SharedPreferences sp = context.getSharedPreferences("smantifraud", Context.MODE_PRIVATE);
        String id = sp.getString("box_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("box_id", id).apply();
        }
        String boxId = id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(boxId));
        return true;
    }

    public interface IServerSmidCallback {
        void onSuccess(String smId);

        void onError(int errCode);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private Set<String> notCollect;

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public Set<String> getNotCollect() {
            return notCollect;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }
}
