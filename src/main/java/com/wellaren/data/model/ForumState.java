/*
 * Holds per-module state that screens share through ForumCache, which creates one instance per
 * module id and fills in config and user as requests succeed. The feature checks treat a missing
 * config as every option off.
 */
package com.wellaren.data.model;

/**
 * What is known of one forum module: its config (null until loaded) and the signed-in user (null
 * for a guest).
 */
public final class ForumState {
    public final long moduleId;
    public Config config;
    public User user;

    public ForumState(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        // Only an exact "1" counts as on; "0", null or any other value reads as off.
        return config != null && "1".equals(config.allowGuestSearch);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messages);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversations);
    }

    /** The forum's settings, each "1" or "0" as the server sends them. */
    public static final class Config {
        /**
         * A key missing from the server's answer leaves its field null.
         */
        public String allowGuestPeople;
        public String allowSignUp;
        public String allowGuestSearch;
        public String restricted;
        public String messages;
        public String conversations;
    }

    public static final class User {
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
