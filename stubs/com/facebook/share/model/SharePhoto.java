/*
 * Stand-in for Facebook's SharePhoto. The stand-in share screen posts nothing, so the photo is not
 * kept.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    public static class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
