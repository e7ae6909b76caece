// Stand-in for the Android support library's AlertDialog: its Builder delegates to the platform
// AlertDialog.Builder (a title, b message, a/b positive/negative button, c show); written from this app's callers.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder a(CharSequence title) {
            setTitle(title);
            return this;
        }

        public Builder b(CharSequence message) {
            setMessage(message);
            return this;
        }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        public android.app.AlertDialog c() {
            return show();
        }
    }
}
