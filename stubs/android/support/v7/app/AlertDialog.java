// Stand-in for the Android support library's AlertDialog: its Builder is the platform
// AlertDialog.Builder (setTitle, setMessage, setPositiveButton, setNegativeButton, show); written from this app's callers.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
