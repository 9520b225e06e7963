/*
 * Chat model contract that adds a display name and a user count to GenericModel.
 */
package com.renbetor.nearby_chat.nearbychat.models.tcp_model;

import com.renbetor.nearby_chat.nearbychat.models.GenericModel;

public interface ChatModelInterface extends GenericModel {

    String getName();

    int getUserCount();

}
