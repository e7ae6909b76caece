// Stand-in for material-dialogs' MaterialDialog: a plain dialog with a content TextView and a 0-100
// horizontal ProgressBar built in code; Builder(context).content(..).progress(..).cancelable(..).build()
// builds it, setContent(String) sets the content, setProgress(int) the progress; written from this app's callers.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    private final TextView content;
    private final ProgressBar bar;

    private MaterialDialog(Builder b) {
        super(b.context);
        int pad = (int) (24 * b.context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(b.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        content = new TextView(b.context);
        content.setText(b.content);
        bar = new ProgressBar(b.context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(b.indeterminate);
        bar.setMax(b.max);
        layout.addView(content);
        layout.addView(bar);
        setContentView(layout);
        setCancelable(b.cancelable);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }

    public static class Builder {
        private final Context context;
        private String content;
        private boolean indeterminate, cancelable = true;
        private int max = 100;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * showMinMax is ignored, unlike material-dialogs, which shows the progress and maximum as
         * text under the bar when it is true.
         */
        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
