package com.renbetor.nearby_chat.nearbychat.models;

import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;

/**
 * A chat announced over Nearby. Gson sends it as JSON, so the field names are the wire format.
 */
public class Chat implements ChatModelInterface {

    private String id;
    private String name;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getUserCount() {
        return 0;
    }

    @Override
    public long getTimeStamp() {
        return 0;
    }
}
