// Stand-in for the ffmpeg wrapper's ExecuteBinaryResponseHandler: onStart(), onProgress(line),
// onSuccess(output), onFailure(output), onFinish(), all overridable no-ops; written from this app's callers.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}
