/*
 * Offers a fixed set of delay lengths, each backed by a raw audio clip, and records the user's
 * choice for MainActivity. delayLabels and delayRawIds are parallel arrays, and the row position
 * indexes both. Tapping a row sets MainActivity.silencePath and delayText. If the clip is not yet
 * in the hidden .Silence folder, the row empties that folder and copies the clip there. It then
 * stores the position in EchoParams.selectedDelay, which drives the tick mark, and closes the
 * screen.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.djmixertool.djname.djstudio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

public class DelaytimeActivity extends AppCompatActivity {

    /**
     * Must keep the same length and order as delayRawIds. getItemCount uses delayRawIds.length, so
     * a shorter label array would throw when a row binds.
     */
    public static String[] delayLabels = {
            "2 Seconds",
            "5 Seconds",
            "10 Seconds",
            "15 Seconds",
            "20 Seconds",
            "30 Seconds",
            "60 Seconds"
    };

    public static int[] delayRawIds = {
            R.raw.s2,
            R.raw.s5,
            R.raw.s10,
            R.raw.s15,
            R.raw.s20,
            R.raw.s30,
            R.raw.s60
    };
    RelativeLayout backLayout;
    FloatingActionButton fab;
    TextView nextText, headingView;
    RecyclerView recyclerView;
    DelayAdapter adapter;

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. A resId of 0 writes nothing, and both
     * streams close in the finally block even when a read or write throws; the IOException still
     * reaches the caller.
     */
    private void copyRawResource(int resId, String filename) throws IOException {
        FileOutputStream fos = null;
        if (resId != 0) {
            InputStream inputStream = getResources().openRawResource(resId);
            try {
                fos = new FileOutputStream(filename);
                byte[] buff = new byte[1024];
                int i;
                while ((i = inputStream.read(buff)) > 0) {
                    fos.write(buff, 0, i);
                }
            } finally {
                inputStream.close();
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }

    /**
     * Deletes only the direct children; a subfolder with contents stays, because File.delete fails
     * on a non-empty directory and the result is not checked.
     */
    private void clearDirectory(File directory) {
        if (directory.isDirectory()) {
            for (String child : directory.list()) {
                new File(directory, child).delete();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_files);
        recyclerView = (RecyclerView) findViewById(R.id.musicListRV);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        nextText = (TextView) findViewById(R.id.nextTV);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        headingView = (TextView) findViewById(R.id.heading);
        headingView.setTypeface(AppConfig.getAppFont(this));
        headingView.setText(R.string.delaytime);
        adapter = new DelayAdapter();
        // No button is needed here; choosing happens by tapping a row.
        fab.setVisibility(View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private class DelayAdapter extends RecyclerView.Adapter {
        public DelayHolder inflateItemView(ViewGroup viewGroup, int i){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_items, null);
            return new DelayHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateItemView(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            DelayHolder holder = (DelayHolder)viewHolder;
            bindItem(holder, position);
        }

        public void bindItem(final DelayHolder holder, @SuppressLint("RecyclerView") final int position){
            holder.nameText.setText(delayLabels[position]);
            if (position % 2 == 1){
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } 
            else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Only the row matching the stored selection shows the tick; the others hide it, which
            // matters because holders are reused.
            holder.tickedIcon.setVisibility(EchoParams.selectedDelay == position ? View.VISIBLE : View.GONE);
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                private boolean fileExists(String filePath){
                    File file = new File(filePath);
                    return file.exists();
                }

                @Override
                public void onClick(View view){
                    File file;
                    // The file name is the clip's integer resource id plus ".mp3", so each delay
                    // maps to its own file name.
                    MainActivity.silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + (delayRawIds[position]) + ".mp3";
                    MainActivity.delayText = delayLabels[position];
                    // An existing copy is reused; copying only happens the first time this delay
                    // is chosen after the folder last held another clip.
                    if (!fileExists(MainActivity.silencePath)) {
                        file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!file.exists()){
                            file.mkdir();
                        }
                        file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence");
                        if (!file.exists()){
                            file.mkdir();
                        }
                        // The folder is emptied before the copy, so it holds at most the one clip
                        // just chosen.
                        if (file != null && file.exists()) {
                            clearDirectory(file);
                        }
                        String fileName = (delayRawIds[position]) + ".mp3";
                        try{
                            copyRawResource(delayRawIds[position], file.getAbsolutePath() + File.separator + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Without a whole clip no delay is chosen.
                            new File(MainActivity.silencePath).delete();
                            MainActivity.silencePath = null;
                            MainActivity.delayText = null;
                        }
                    }
                    // finish only schedules the close, so the selection below is still stored and
                    // the list refreshed.
                    finish();
                    EchoParams.selectedDelay = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return delayRawIds.length;
        }

        class DelayHolder extends RecyclerView.ViewHolder {

            RelativeLayout rowLayout, playPauseLayout, moreLayout;
            TextView nameText;
            ImageView tickedIcon;

            DelayHolder(View v) {
                super(v);
                rowLayout = (RelativeLayout) v.findViewById(R.id.rel);
                playPauseLayout = (RelativeLayout) v.findViewById(R.id.playPause);
                nameText = (TextView) v.findViewById(R.id.pretv);
                nameText.setTypeface(AppConfig.getAppFont(DelaytimeActivity.this));
                moreLayout = (RelativeLayout) v.findViewById(R.id.more);
                tickedIcon = (ImageView) v.findViewById(R.id.ticked);
            }
        }
    }
}
