// Stand-in for Google Nearby Messages: a working replacement inside this process. A publish reaches
// every subscription of every other connected client, and a later subscription while the
// publication's strategy TTL has not run out. Listeners are called on the main looper.
package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Messages {

    public PendingResult<Status> publish(GoogleApiClient client, Message message) {
        return publish(client, message, PublishOptions.DEFAULT);
    }

    public PendingResult<Status> publish(GoogleApiClient client, Message message, PublishOptions options) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(Status.NOT_CONNECTED));
        }
        long expiry = System.currentTimeMillis() + options.getStrategy().getTtlSeconds() * 1000L;
        Air.publish(new Air.Publication(client, message, expiry));
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(Status.NOT_CONNECTED));
        }
        Air.subscribe(new Air.Subscription(client, listener));
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
        // This stub reports success without checking that the client is connected or that the
        // subscription existed.
        Air.unsubscribe(client, listener);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    /**
     * What all clients of this process share: the live publications and the subscriptions.
     */
    public static final class Air {
        private static final List<Publication> publications = new ArrayList<>();
        private static final List<Subscription> subscriptions = new ArrayList<>();

        static synchronized void publish(Publication publication) {
            publications.add(publication);
            for (Subscription subscription : subscriptions) {
                deliver(publication, subscription);
            }
        }

        static synchronized void subscribe(Subscription subscription) {
            subscriptions.add(subscription);
            long now = System.currentTimeMillis();
            for (Iterator<Publication> it = publications.iterator(); it.hasNext(); ) {
                Publication publication = it.next();
                // An expired publication is removed only when a later subscribe finds it. No
                // listener is ever told that a message has gone, unlike Nearby, which calls
                // onLost.
                if (publication.expiry < now) {
                    it.remove();
                } else {
                    deliver(publication, subscription);
                }
            }
        }

        static synchronized void unsubscribe(GoogleApiClient client, MessageListener listener) {
            subscriptions.removeIf(s -> s.client == client && s.listener == listener);
        }

        /**
         * A disconnected client's subscriptions and publications end.
         */
        public static synchronized void disconnect(GoogleApiClient client) {
            subscriptions.removeIf(s -> s.client == client);
            // Removing the client's publications here also tells no subscriber that they are lost.
            publications.removeIf(p -> p.client == client);
        }

        private static void deliver(Publication publication, Subscription subscription) {
            if (publication.client == subscription.client) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean live;
                synchronized (Air.class) {
                    live = subscriptions.contains(subscription);
                }
                if (live) {
                    subscription.listener.onFound(publication.message);
                }
            });
        }

        static final class Publication {
            final GoogleApiClient client;
            final Message message;
            final long expiry;

            Publication(GoogleApiClient client, Message message, long expiry) {
                this.client = client;
                this.message = message;
                this.expiry = expiry;
            }
        }

        static final class Subscription {
            final GoogleApiClient client;
            final MessageListener listener;

            Subscription(GoogleApiClient client, MessageListener listener) {
                this.client = client;
                this.listener = listener;
            }
        }
    }
}
