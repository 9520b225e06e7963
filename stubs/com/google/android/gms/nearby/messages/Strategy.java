// Stand-in for Google Nearby Messages: how long a publication stays findable.
package com.google.android.gms.nearby.messages;

public final class Strategy {
    public static final Strategy DEFAULT = new Builder().setTtlSeconds(300).build();

    private int ttlSeconds;

    public int getTtlSeconds() {
        return ttlSeconds;
    }

    public static final class Builder {
        private final Strategy strategy = new Strategy();

        public Builder setTtlSeconds(int ttlSeconds) {
            // No range check here, unlike Nearby, which rejects a TTL outside its allowed range.
            strategy.ttlSeconds = ttlSeconds;
            return this;
        }

        public Strategy build() {
            return strategy;
        }
    }
}
