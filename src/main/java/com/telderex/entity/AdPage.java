/*
 * Read-only data: the fields start false and null and have only getters.
 */
package com.telderex.entity;

/** Advert picture at the top of the float panel. */
public class AdPage {
    private boolean ad;
    private String imgURL;

    public boolean getAd() {
        return ad;
    }

    public String getImgURL() {
        return imgURL;
    }
}
