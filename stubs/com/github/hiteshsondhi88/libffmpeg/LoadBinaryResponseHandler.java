// Stand-in for the ffmpeg wrapper's LoadBinaryResponseHandler: onFailure(), onSuccess(), both
// overridable no-ops; written from this app's callers.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onFailure() {
    }

    public void onSuccess() {
    }
}
