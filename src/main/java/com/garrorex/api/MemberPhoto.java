package com.garrorex.api;

import java.io.Serializable;

/**
 * Class containing the details of the member photo.
 */
public class MemberPhoto implements Serializable {
    public int PhotoStatus;
    public byte[] Photo;

    /**
     * Photo stays null until loaded, so callers must check it.
     */
    public MemberPhoto(){
        PhotoStatus = 0;
        Photo = null;
    }
}
