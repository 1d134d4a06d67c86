package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * An album on sale or bought, parsed with Gson: the sale id, the album id, title, cover, price
 * and the album's owner.
 */
public class AlbumSaleEntity implements Serializable {
    private String id;
    private int albumId;
    private String title;
    private String cover;
    private String price;
    private UserBean user;

    public String getId() {
        return id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public UserBean getUser() {
        return user;
    }

    /** The album's owner in the server's short keys: ID, NN (nickname) and I (avatar). */
    public static class UserBean implements Serializable {
        private int ID;
        private String NN;
        private String I;

        public int getID() {
            return ID;
        }

        public String getNN() {
            return NN;
        }

        public String getI() {
            return I;
        }
    }
}
