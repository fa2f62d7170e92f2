package com.sytevel.modules.wear.events;

import android.graphics.Bitmap;

/**
 * Event indicating that an image has been received
 */
public class ImageReceivedEvent {
    public Bitmap bitmap;    // the image
    public String uri;       // the uri
    public String action;

    /**
     * All fields are public and mutable. The arguments are stored as given, without checks.
     */
    public ImageReceivedEvent(Bitmap bitmap, String uri, String action) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.action = action;
    }
}
