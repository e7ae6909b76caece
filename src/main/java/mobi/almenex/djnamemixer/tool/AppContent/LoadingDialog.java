/*
 * Keeps one shared, non-cancellable dialog that shows a spinning progress bar tinted with
 * colorPrimary. showProgress builds it on the first call and shows it. dismissProgress closes it
 * and clears the field, so the next showProgress builds a new one with the new context.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.djmixertool.djname.djstudio.R;

public class LoadingDialog {
    /**
     * Holds the dialog, tied to the context of the call that built it, until dismissProgress runs.
     */
    private static Dialog progressDialog = null;

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showProgress(Context context) {
        if (progressDialog == null) {
            progressDialog = new Dialog(context, R.style.TransDialog);        //  这里新建了一个DIALOG，且指定为透明

            ProgressBar progressBar = new ProgressBar(context);        //  这里新建了一个进度条
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);        //  对控件进行布局

            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);


            progressDialog.addContentView(progressBar, layoutParams);        //  添加布局
            progressDialog.setCancelable(false);        //  设置为不可取消
        }
        // A repeated call while the dialog exists shows the same dialog again rather than building
        // another.
        progressDialog.show();            //  进度条开启
    }
}
