/*
 * Holds a media_id and a nonce as public strings, with no behavior.
 */
package com.galtatec.PhotoApp.Features.Upload.Models.GSON;

public class InitResultJSON {
    public String media_id;
    public String nonce;
}
