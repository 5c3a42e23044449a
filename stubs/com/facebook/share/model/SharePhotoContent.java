/*
 * Stand-in for Facebook's SharePhotoContent. The stand-in share screen posts nothing, so the
 * photos are not kept.
 */
package com.facebook.share.model;

public class SharePhotoContent {
    public static class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
