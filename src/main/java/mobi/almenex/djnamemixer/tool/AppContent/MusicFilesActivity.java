/*
 * Lets the user pick the first track for MainActivity, either a built-in tone from the raw
 * resources or any audio file chosen through the system picker. Both routes end by writing
 * MainActivity.music1Path and music1Name and closing the screen. A built-in tone is copied to a
 * hidden .Ringtones folder under external storage, named after its resource id. The row index is
 * stored in EchoParams.selectedIndex so the adapter can tick it when the list is drawn again.
 * Picking row 0, "None", clears both static fields.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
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
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MusicFilesActivity extends AppCompatActivity {

    RecyclerView musicList;
    MusicListAdapter adapter;
    FloatingActionButton fab;
    RelativeLayout backLayout;
    Uri selectedUri;
    TextView nextText;

    /**
     * Parallel to trackNames: the list position indexes both arrays, and getItemCount uses this
     * one, so both must stay the same length (18 each). Entry 0 is the "None" row; its id of 0
     * makes copyRawResource write nothing.
     */
    int rawResIds[] = {0, R.raw.alone, R.raw.armywizard, R.raw.beatsmix, R.raw.discoremix, R.raw.djhakki,
            R.raw.djmixx, R.raw.djremix, R.raw.middledjsnake, R.raw.mix, R.raw.nagin, R.raw.newdjeffect,
            R.raw.nicetone, R.raw.remix, R.raw.shenai, R.raw.techno, R.raw.tiesto, R.raw.usher};

    public static String[] trackNames = {"None", "Alone", "Army Wizard", "Beats Mix", "Disco Remix", "DJ Hakki",
            "DJ Mix", "DJ Remix", "Middle DJ Snake",
            "Mix", "Naagin", "New DJ Effect", "Nice Tone", "Remix", "Shenai", "Techno", "Tiesto", "Usher"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_files);
        musicList = (RecyclerView) findViewById(R.id.musicListRV);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        nextText = (TextView) findViewById(R.id.nextTV);
        backLayout = (RelativeLayout) findViewById(R.id.back);


        adapter = new MusicListAdapter();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);

            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(adapter);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                selectedUri = data.getData();


                Ringtone r = RingtoneManager.getRingtone(this, selectedUri);

                String title = r.getTitle(this);
                try {
                    // The path comes from UriPathResolver, and the name is the text after the last
                    // slash, so "/sdcard/Music/song.mp3" gives "song.mp3". If resolving or the
                    // substring throws, for example on a null path, the exception is only logged
                    // and the activity stays open.
                    MainActivity.music1Path = UriPathResolver.getPath(getApplicationContext(), data.getData());
                    MainActivity.music1Name = MainActivity.music1Path.substring(MainActivity.music1Path.lastIndexOf("/") + 1);
                    finish();


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        // The superclass call runs for every request and result code, not only for the handled
        // picker result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param resourceId   Android Resource ID of the asset
     * @param fileName Destination path of the file called from File.getAbsolutePath()
     * @throws IOException in the event of file copy/access errors.
     */
    private void copyRawResource(int resourceId, String fileName)
            throws IOException {
        // Copies in 1024-byte chunks until read returns 0 or -1. Both streams are closed in the
        // finally block even when a read or write fails, and the IOException still reaches the
        // caller.
        OutputStream out = null;
        InputStream in = null;
        byte[] buff = new byte[1024];

        try {
            if (resourceId != 0) {
                in = getResources().openRawResource(resourceId);
                out = new FileOutputStream(fileName);
                int read = 0;

                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            }

        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Deletes only the direct children of dir and ignores each delete result. Nothing happens if
     * dir is not a directory.
     */
    private void clearDirectory(File dir) {

        if (dir.isDirectory()) {

            for (String child : dir.list()) {
                File f = new File(dir, child);
                f.delete();
            }
        }
    }



    /**
     * Binds one row per entry of trackNames, alternating the row background and showing the tick
     * only on the row stored in EchoParams.selectedIndex.
     */
    private class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.nameText.setText(trackNames[position]);
            // Odd rows are tinted and even rows are white, so row 1 "Alone" is tinted and row 0
            // "None" is white.
            if(position%2==1)
                holder.container.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            else
                holder.container.setBackgroundColor(getResources().getColor(R.color.white));

            if(EchoParams.selectedIndex==position)
                holder.tickedIcon.setVisibility(View.VISIBLE);
            else
                holder.tickedIcon.setVisibility(View.GONE);


            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The file name is the raw resource id plus ".mp3", so the same tone always
                    // maps to the same file. For row 0 the name becomes "0.mp3".
                    MainActivity.music1Path = "" + Environment
                            .getExternalStorageDirectory() + "/" + getString(R.string.app_name) +
                            "/.Ringtones" + File.separator + rawResIds[position] + ".mp3";
                    MainActivity.music1Name = trackNames[position];

                    // When the tone's file is already on disk, no directories are touched and
                    // nothing is copied.
                    if (!new File(MainActivity.music1Path).exists()) {
                        // The app folder is created before .Ringtones because mkdir makes only one
                        // level and fails if the parent is missing.
                        File appDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!appDir.exists())
                            appDir.mkdir();


                        File mediaDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones");
                        if (!mediaDir.exists())
                            mediaDir.mkdir();
                        // only the currently selected tone is kept on disk
                        if (mediaDir != null) {
                            if (mediaDir.exists())
                                clearDirectory(mediaDir);
                        }


                        // This must equal the file name built into music1Path so the exists check
                        // finds the copy next time.
                        String filename = rawResIds[position] + ".mp3";

                        try {
                            // For row 0 the copy writes nothing, but the folder has already been
                            // cleared; music1Path is then nulled further down.
                            copyRawResource(rawResIds[position], mediaDir.getAbsolutePath() + File.separator + filename);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Without a whole copy no tone is chosen.
                            new File(MainActivity.music1Path).delete();
                            MainActivity.music1Path = null;
                            MainActivity.music1Name = null;
                        }

                    }

                    // finish only schedules the close, so the lines after it still run. They store
                    // the ticked index, clear the paths for "None", and rebind the rows so the
                    // tick moves.
                    finish();
                    EchoParams.selectedIndex = position;
                    if(position==0){
                        MainActivity.music1Path = null;
                        MainActivity.music1Name = null;
                    }

                    notifyDataSetChanged();
                }


            });

        }


        @Override
        public int getItemCount() {
            return rawResIds.length;
        }

        class MusicViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout container;
            RelativeLayout playPauseLayout;
            TextView nameText;
            RelativeLayout moreLayout;
            ImageView tickedIcon;


            MusicViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.rel);
                playPauseLayout = (RelativeLayout) itemView.findViewById(R.id.playPause);
                nameText = (TextView) itemView.findViewById(R.id.pretv);
                // The font is applied once when each holder is created, not on every bind.
                nameText.setTypeface(AppConfig.getAppFont(MusicFilesActivity.this));
                moreLayout = (RelativeLayout) itemView.findViewById(R.id.more);
                tickedIcon=(ImageView)itemView.findViewById(R.id.ticked);

            }


        }
    }
}
