// Stand-in for the ffmpeg wrapper's ExecuteBinaryResponseHandler: a() start, b(String) output line,
// a(String) success, c(String) failure, b() finish, all overridable no-ops; written from this app's callers.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void a() {
    }

    public void b(String line) {
    }

    public void a(String output) {
    }

    public void c(String output) {
    }

    public void b() {
    }
}
