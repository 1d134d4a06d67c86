package com.dalvotix.client.live_audio.entity;

import java.util.List;

/**
 * What the viewer may do to one user of the room: the menu of actions ("upToAdmin", "banChat",
 * "undoUpToAdmin", "undoBanChat"), each with the text shown for it.
 */
public class PermissEntity {
    private int errcode;
    private String msg;
    private List<MenuItem> menu;

    public int getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public List<MenuItem> getMenu() {
        return menu;
    }

    public static class MenuItem {
        private String action;
        private String name;

        public String getAction() {
            return action;
        }

        public String getName() {
            return name;
        }
    }
}
