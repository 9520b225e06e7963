// Stand-in for Google Nearby Messages: the options of a publish.
package com.google.android.gms.nearby.messages;

/**
 * Holds only a strategy; unlike Play services' PublishOptions, this stub's builder cannot set a
 * publish callback.
 */
public final class PublishOptions {
    public static final PublishOptions DEFAULT = new Builder().build();

    private Strategy strategy = Strategy.DEFAULT;

    public Strategy getStrategy() {
        return strategy;
    }

    public static final class Builder {
        private final PublishOptions options = new PublishOptions();

        public Builder setStrategy(Strategy strategy) {
            options.strategy = strategy;
            return this;
        }

        public PublishOptions build() {
            return options;
        }
    }
}
