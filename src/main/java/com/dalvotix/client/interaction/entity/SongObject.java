package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

import com.dalvotix.client.model.Song;

/**
 * A song ad (content_type 2). content_id is "songId|kind", for example "123|yc". Read with Gson from the "detail" of a feed ad (InAD.getData); status 0 means withdrawn.
 */
public class SongObject implements Serializable {
    private String content_id;
    private String title;
    private String img;
    private int status = 1;
    private String user;
    public String getContent_id() {
        return content_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getStatus() {
        return status;
    }

    /** The owner's name. */
    public String getUser() {
        return user;
    }

    /**
     * The song of content_id ("id|kind", kind yc, fc or bz), or null when content_id has another
     * form.
     */
    public Song toSong() {
        if (content_id == null) {
            return null;
        }
        String[] parts = content_id.split("\\|");
        if (parts.length != 2) {
            return null;
        }
        try {
            Song song = new Song();
            song.setId(Integer.parseInt(parts[0].trim()));
            song.setType(parts[1].trim());
            song.setName(title);
            song.setSinger(user);
            song.setPhoto(img);
            return song;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
