// Stand-in for Glide's RequestOptions: e() is accepted, placeholder(int) sets the placeholder;
// written from this app's callers.
package com.bumptech.glide.request;

public class RequestOptions {
    public int placeholderResId;

    public RequestOptions e() {
        return this;
    }

    public RequestOptions placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }
}
