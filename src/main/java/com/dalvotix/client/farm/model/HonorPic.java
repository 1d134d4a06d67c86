package com.dalvotix.client.farm.model;

import java.io.Serializable;

/**
 * One honor badge picture of the list the app keeps in its honor-picture object file; image is its URL.
 */
public class HonorPic implements Serializable {
    private static final long serialVersionUID = 1L;

    private String image;

    public String getImage() {
        return image;
    }
}
