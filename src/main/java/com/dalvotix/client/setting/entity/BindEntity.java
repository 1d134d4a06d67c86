/*
 * Row data for a bind list. An instance is either an account marker built from a boolean, or an
 * item with resId, title, subtitle, bind state and unbind_type that is built through
 * createBindEntity.
 */
package com.dalvotix.client.setting.entity;

import java.util.Objects;

public class BindEntity {
    public boolean account = false;
    public int resId;
    public boolean bind;
    public String title;
    public String subtitle;
    public String unbind_type;

    private BindEntity(String unbind_type, int resId, String title, String subtitle, boolean bind) {
        this.resId = resId;
        this.title = title;
        this.subtitle = subtitle;
        this.bind = bind;
        this.unbind_type = unbind_type;
    }

    public BindEntity(boolean account) {
        this.account = account;
    }

    public static BindEntity createBindEntity(String unbind_type, int resId, String title, String subtitle, boolean bind) {
        return new BindEntity(unbind_type, resId, title, subtitle, bind);
    }

    public boolean isAccount() {
        return account;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two entities are equal when resId and unbind_type match. Title, subtitle, bind and
        // account are ignored, so an item whose bind state changed still equals its old copy.
        if (o == null || getClass() != o.getClass()) return false;
        BindEntity that = (BindEntity) o;
        if (resId != that.resId) return false;
        return Objects.equals(unbind_type, that.unbind_type);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects get equal hashes.
        int result = resId;
        result = 31 * result + (unbind_type != null ? unbind_type.hashCode() : 0);
        return result;
    }
}
