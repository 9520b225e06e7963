/*
 * Contract for models that expose a string id and a long timestamp.
 */
package com.renbetor.nearby_chat.nearbychat.models;

public interface GenericModel {

    String getId();

    long getTimeStamp();

}
