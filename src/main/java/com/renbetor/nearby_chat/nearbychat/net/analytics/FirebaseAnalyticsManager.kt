/*
 * Sends each chat analytics event to Firebase Analytics through one private helper. Every override
 * passes only a content label, so all events share one event name and differ only by the bundle's
 * content string. The only state is the injected FirebaseAnalytics instance, so calls need no
 * particular order.
 */
package com.renbetor.nearby_chat.nearbychat.net.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsManager(
    private val firebaseAnalytics: FirebaseAnalytics
) : AnalyticsManager {

    /**
     * eventName defaults to FirebaseAnalytics.Event.SELECT_ITEM, and no caller here overrides it.
     */
    private fun logEvent(eventName: String = FirebaseAnalytics.Event.SELECT_ITEM, content: String) {
        val bundle = Bundle().apply {
            // Each call builds a fresh Bundle whose single "content" entry carries the event
            // label.
            putString("content", content)
        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * For example, this logs SELECT_ITEM with content "ChatScreenCreation".
     */
    override fun logChatScreenCreation() = logEvent(content = "ChatScreenCreation")
    override fun logNearbyConnecting() = logEvent(content = "NearbyConnecting")
    override fun logNearbyConnected() = logEvent(content = "NearbyConnected")
    override fun logConnectionFailed() = logEvent(content = "ConnectionFailed")
    override fun logUserJoined() = logEvent(content = "UserJoined")
    override fun logUserLeaved() = logEvent(content = "UserLeaved")
    override fun logChatRequest() = logEvent(content = "ChatRequest")
    override fun logUserIntroducing() = logEvent(content = "UserIntroducing")
    override fun logChatScreenOptionsMenuClick() = logEvent(content = "ChatScreenOptionsMenuClick")
    override fun logMessageSent() = logEvent(content = "MessageSent")
    override fun logMessageReceived() = logEvent(content = "MessageReceived")
    override fun logJoiningChat() = logEvent(content = "JoiningChat")
    override fun logJoiningNearbyChat() = logEvent(content = "JoiningNearbyChat")
    override fun logChatOpened() = logEvent(content = "ChatOpened")
    override fun logChatJoined() = logEvent(content = "ChatJoined")
    /**
     * The label strings are what reports will show, so renaming one splits its history.
     */
    override fun logChatListRefreshed() = logEvent(content = "ChatListRefreshed")
}
