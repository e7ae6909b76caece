// Stand-in for Glide's request options (com.a.a.g.e): e() is accepted, a(int) sets the placeholder;
// written from this app's callers.
package com.a.a.g;

public class e {
    public int placeholder;

    public e e() {
        return this;
    }

    public e a(int placeholderResId) {
        placeholder = placeholderResId;
        return this;
    }
}
