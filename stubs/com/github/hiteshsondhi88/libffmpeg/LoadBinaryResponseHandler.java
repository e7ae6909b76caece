// Stand-in for the ffmpeg wrapper's LoadBinaryResponseHandler: c() failure, d() success, both
// overridable no-ops; written from this app's callers.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void c() {
    }

    public void d() {
    }
}
