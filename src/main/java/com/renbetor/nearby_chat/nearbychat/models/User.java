package com.renbetor.nearby_chat.nearbychat.models;

/**
 * A chat member. Gson sends it as JSON, so the field names are the wire format; join tells a
 * joining user from a leaving one.
 */
public class User implements GenericModel {

    private String id;
    private String name;
    private int color;
    private boolean join;

    public User() {
    }

    public User(String id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    @Override
    public long getTimeStamp() {
        return 0;
    }
}
