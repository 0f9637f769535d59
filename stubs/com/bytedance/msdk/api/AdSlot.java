// Stand-in for the GroMore ad SDK (com.bytedance.msdk) AdSlot: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

/** The request of one ad: the user and the app's media extra, which a reward's server-side check reports. */
public class AdSlot {
    final String userId;
    final String mediaExtra;

    private AdSlot(String userId, String mediaExtra) {
        this.userId = userId;
        this.mediaExtra = mediaExtra;
    }

    public static class Builder {
        private String userId = "";
        private String mediaExtra = "";

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(userId, mediaExtra);
        }
    }
}
