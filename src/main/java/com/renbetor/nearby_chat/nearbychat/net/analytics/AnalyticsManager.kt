/*
 * Declares the parameterless analytics callbacks for chat, connection and screen events, so
 * callers can record events without depending on any particular analytics backend.
 */
package com.renbetor.nearby_chat.nearbychat.net.analytics

interface AnalyticsManager {
    fun logChatScreenCreation()
    fun logChatScreenOptionsMenuClick()
    fun logNearbyConnecting()
    fun logNearbyConnected()
    fun logConnectionFailed()
    fun logUserJoined()
    fun logUserLeaved()
    fun logChatRequest()
    fun logUserIntroducing()
    fun logMessageSent()
    fun logMessageReceived()
    fun logJoiningChat()
    fun logJoiningNearbyChat()
    fun logChatOpened()
    fun logChatJoined()
    fun logChatListRefreshed()
}
