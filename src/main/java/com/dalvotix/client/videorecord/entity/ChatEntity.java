/*
 * Value holder pairing an id with content text; equality and hashing use both fields, either of
 * which may be null.
 */
package com.dalvotix.client.videorecord.entity;

public class ChatEntity {
    public String id, content;

    public ChatEntity(String id, String content) {
        this.id = id;
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatEntity that = (ChatEntity) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return content != null ? content.equals(that.content) : that.content == null;

    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, and multiplying by 31 keeps field order significant.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

}
