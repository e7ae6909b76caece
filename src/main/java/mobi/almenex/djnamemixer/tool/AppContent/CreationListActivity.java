/*
 * Lists the mp3 files in the app's Merged folder on external storage, newest first, and lets the
 * user play, share, delete or rename each one from its row. loadRingtones fills the static
 * ringtoneNames list, which RingtoneAdapter reads by row position. Delete and rename change the
 * file first and then the list, and notifyDataSetChanged and updateEmptyState refresh the screen
 * after them. onResume reloads the folder, so files made in other screens show up on return. One
 * static MediaPlayer is shared by all rows: a new tap releases the previous player, back stops it
 * and onDestroy releases it.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.djmixertool.djname.djstudio.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

public class CreationListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * File names in display order, so index i is row i in the adapter. Being static it outlives
     * the activity, which is why loadRingtones clears it before each fill.
     */
    public static ArrayList<String> ringtoneNames = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout listLayout;
    /**
     * Shared by every row; null before the first tap, after onDestroy, or when MediaPlayer.create
     * could not open the file.
     */
    public static MediaPlayer player;
    FloatingActionButton newFab;
    RelativeLayout backLayout;
    TextView headingView;
    private InterstitialAd interstitialAd;
   
    /**
     * Set by loadRingtones; row play and share rebuild a file's path as mergedPath + "/" + name +
     * ".mp3".
     */
    String mergedPath;
    private ProgressDialog progressDialog;
    RingtoneAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * Result of the rename duplicate check, kept as a field between clicks of the rename button.
     */
    boolean nameExists = false;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd hh:mm:ss", Locale.getDefault());

    /**
     * Must run after setContentView, since every lookup reads the layout set there; it also
     * assigns the static listLayout.
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back);
        newFab = (FloatingActionButton) findViewById(R.id.fabNew);
        headingView = (TextView) findViewById(R.id.headingMain);
        headingView.setTypeface(AppConfig.getAppFont(this));
        listLayout = (LinearLayout) findViewById(R.id.recycleRel);
        recyclerView = (RecyclerView) findViewById(R.id.recyleToneList);
        emptyView = (TextView) findViewById(R.id.emptyView);
        emptyView.setTypeface(AppConfig.getAppFont(this));
        backLayout.setOnClickListener(this);
        newFab.setOnClickListener(this);
    }

    /**
     * Rebuilds ringtoneNames from the Merged folder. If the folder is missing or cannot be read,
     * listFiles gives null, Arrays.sort throws NullPointerException, the catch swallows it, and
     * the list stays empty because it was cleared first.
     */
    private void loadRingtones() {

        try {
            ringtoneNames.clear();
            // Example: with app name "X" this is the storage root + "/X/Merged".
            mergedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Merged";
            File mergedFiles[];

            File mergedFolder = new File(mergedPath);

            mergedFiles = mergedFolder.listFiles();
         
            // newest files first
            Arrays.sort(mergedFiles, new Comparator() {
                // Larger lastModified sorts first: for times 200 and 100 it returns -1, so the 200
                // file is listed above the 100 file; equal times keep their relative order.
                public int compareByDate(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByDate((File) o1, (File) o2);
                }
            });
            // Each name is stored as EchoParams.getNameWithoutExtension gives it; every row action
            // appends ".mp3" to it to get back to the file.
            for (File file : mergedFiles) {
                ringtoneNames.add(EchoParams.getNameWithoutExtension(file.getName()));
            }
        }
        catch (NullPointerException e) {
        }
    }

    /**
     * Shows a progress dialog while the interstitial loads. The dialog closes after 5000 ms
     * whatever happens; it closes sooner when the ad loads and is shown, or 2000 ms after a load
     * error.
     */
    private void showAd() {
        progressDialog = new ProgressDialog(CreationListActivity.this, R.style.FbAdDialogStyle);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        }, 5000L);
        interstitialAd = new InterstitialAd(CreationListActivity.this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(
                new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is shown only when the listener's ad reports it is loaded;
                        // otherwise the dialog is left for the timed dismiss.
                        if (interstitialAd != null) {
                            if (!interstitialAd.isAdLoaded())
                                return;
                            else
                                progressDialog.dismiss();
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }
        );
        interstitialAd.loadAd();
    }

    /**
     * With no files, the empty message and the new button show. With one or more, both hide, so
     * the button is only offered on an empty list.
     */
    @SuppressLint("RestrictedApi")
    public void updateEmptyState() {
        if (ringtoneNames.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            newFab.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            newFab.setVisibility(View.GONE);
        }
    }

    /**
     * Only stops playback; the player is released later in onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_list);
        // showAd runs first in onCreate, which assigns progressDialog before onDestroy can dismiss
        // it.
        showAd();
        initViews();
        // Must come after initViews and before the adapter is set, so the first layout reads a
        // filled list and mergedPath is known.
        loadRingtones();
        adapter = new RingtoneAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        updateEmptyState();
        // This shows the button even when there are files, but onResume runs after onCreate and
        // calls updateEmptyState again, so the button ends up hidden whenever the list is not
        // empty.
        newFab.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        headingView.setText(getResources().getString(R.string.ringtone_list));
        listLayout.setVisibility(View.VISIBLE);
      
    }

    /**
     * progressDialog is never null here, because onCreate always calls showAd.
     */
    @Override
    protected void onDestroy() {
        // The ad loading dialog and the player go with this screen.
        progressDialog.dismiss();
        if (player != null) {
            player.release();
            // The field is static, so it is reset to null so that no later screen or row call
            // touches the released player.
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the folder on every return to this screen, for example after MainActivity has
        // written a new mix.
        loadRingtones();
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            case R.id.fabNew:
                // Opens MainActivity to make a new mix; the list is refreshed by onResume on
                // return rather than from a result.
                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 12);
                break;
        }
    }

    /**
     * Positions index ringtoneNames directly, and getItemCount is its size, so the list and the
     * rows stay in step only while changes go through that list.
     */
    private class RingtoneAdapter extends RecyclerView.Adapter {

        public RingtoneHolder inflateItemView(ViewGroup viewGroup, int i){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ring_item, null);
            return new RingtoneHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateItemView(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            RingtoneHolder holder = (RingtoneHolder)viewHolder;
            bindItem(holder, position);
        }

        public void bindItem(final RingtoneHolder holder, @SuppressLint("RecyclerView") final int position){
            holder.nameText.setText(ringtoneNames.get(position));
            holder.playPauseLayout.setVisibility(View.VISIBLE);
            holder.tickedIcon.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            // Rows alternate colour: position 0 is white, 1 tinted, 2 white, and so on.
            if (position % 2 == 1) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            }
            else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // Example: name "mix1" gives mergedPath + "/mix1.mp3".
                    StringBuilder path = new StringBuilder();
                    path.append(mergedPath).append("/").append(ringtoneNames.get(position)).append(".mp3");
                    File audioFile = new File(path.toString());

                    Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                    fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   
                    Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(getApplicationContext(), "mobi.almenex.djnamemixer.tool.provider", audioFile) : Uri.fromFile(audioFile);
                    fileIntent.setDataAndType(fileUri, "audio/mp3");
                    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The previous clip is stopped and freed before a new player is made, so only
                    // one plays at a time.
                    if (player != null) {
                        player.reset();
                        player.release();
                    }
                    // create gives null for a file that is missing or cannot be played.
                    player = MediaPlayer.create(CreationListActivity.this, Uri.parse(path.toString()));
                    if (player != null) {
                        player.start();
                    }
                }
            });
      
            // Opens an options dialog for this row with share, delete and rename actions, each
            // bound to the captured position.
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(CreationListActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.custom);

                    TextView ringtoneName = (TextView) dialog.findViewById(R.id.ringtoneName);
                    ringtoneName.setTypeface(AppConfig.getAppFont(CreationListActivity.this));

                    RelativeLayout shareRingtone = (RelativeLayout) dialog.findViewById(R.id.shareRingtone);
                    RelativeLayout deleteRingtone = (RelativeLayout) dialog.findViewById(R.id.deleteRingtone);
                    RelativeLayout renameRingtone = (RelativeLayout) dialog.findViewById(R.id.renameRingtone);

                    ringtoneName.setText(ringtoneNames.get(position) + ".mp3");

                    shareRingtone.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(View v) {

                            Uri uri = Uri.parse(mergedPath + "/" + ringtoneNames.get(position)+".mp3");
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("audio/*");
                            // On API 22 and up the file is shared as a content URI through
                            // FileProvider, below that as a file URI; the read-grant flag lets the
                            // receiving app open the content URI.
                            Uri shareUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1?FileProvider.getUriForFile(getApplicationContext(), "mobi.almenex.djnamemixer.tool.provider", new File(uri.toString())):Uri.fromFile(new File(uri.toString()));
                            share.putExtra(Intent.EXTRA_STREAM, shareUri);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(share, "Share audio File"));
                            dialog.dismiss();
                        }
                    });

                    deleteRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            
                            // Deletion waits for confirmation; the options dialog closes at once
                            // while this one stays open.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CreationListActivity.this);
                            builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                            builder.setMessage(getResources().getString(R.string.dlg_delete_msg));
                            builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    String appName = getResources().getString(R.string.app_name);
                                    final String tempName = ringtoneNames.get(position);
                                    File file = new File(path + "/" + appName + "/Merged/" + tempName + ".mp3");
                                    // If the file cannot be deleted, the list, the media store
                                    // entry and the screen are left unchanged and no message is
                                    // shown.
                                    if (!file.delete()) {
                                        return;
                                    }

                                    // The media store entry is removed only after the file itself
                                    // is gone, then the row is dropped from the list by its
                                    // position.
                                    EchoParams.removeFromMediaStore(CreationListActivity.this, file, "audio/*");
                                    ringtoneNames.remove(position);
                                    Toast.makeText(CreationListActivity.this, getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();
                                    updateEmptyState();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                            dialog.dismiss();
                            notifyDataSetChanged();
                        }
                    });

                    renameRingtone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Dialog renameDialog = new Dialog(CreationListActivity.this);
                            renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            renameDialog.setContentView(R.layout.rename_d);
                            final EditText text = (EditText) renameDialog.findViewById(R.id.editText);
                            text.setTypeface(AppConfig.getAppFont(CreationListActivity.this));
                            Button okay = (Button) renameDialog.findViewById(R.id.okay);
                            Button cancel = (Button) renameDialog.findViewById(R.id.cancel);
                            // The field starts with the current name, without ".mp3".
                            text.setText(ringtoneNames.get(position));
                            okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //FOR EMPTY STRING!!
                                    String tempName = text.getText().toString();
                                    // Only an empty name or a single space is rejected here; other
                                    // names made of whitespace pass on.
                                    if (tempName.equals("") || tempName.equals(" ")) {
                                        text.setError(getResources().getString(R.string.error_filename));
                                        return;
                                    }

                                    //TO CHECK FOR ALREADY EXISTING NAME
                                    for (int i = 0; i <= ringtoneNames.size() - 1; i++) {
                                        if (Objects.equals(tempName, ringtoneNames.get(i))) {
                                            text.setError(getResources().getString(R.string.error_file_exist));
                                            // break stops at the first match, so nameExists ends
                                            // true exactly when some name matches; each earlier
                                            // non-matching name only resets it to false.
                                            nameExists = true;
                                            break;
                                        } else {
                                            nameExists = false;
                                        }
                                    }
                                    if (!nameExists) {
                                        //CODE FOR PERFORMING RENAME ACTION
                                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                                        String appName = getResources().getString(R.string.app_name);
                                        final String tempName2 = ringtoneNames.get(position);
                                        File oldFile = new File(path + "/" + appName + "/Merged/" + tempName2 + ".mp3");

                                        File newFile = new File(path + "/" + appName + "/Merged/" + tempName + ".mp3");
                                        // If renameTo fails, the error is shown on the field, the
                                        // dialog stays open and the list keeps the old name.
                                        if (!oldFile.renameTo(newFile)) {
                                            text.setError(getResources().getString(R.string.error_filename));
                                            return;
                                        }
                                        // The new name replaces the old one at the same position;
                                        // the list is only re-sorted on the next loadRingtones.
                                        ringtoneNames.set(position, tempName);
                                        updateEmptyState();
                                        notifyDataSetChanged();
                                        renameDialog.dismiss();
                                    }
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renameDialog.dismiss();
                                }
                            });
                            renameDialog.show();
                            // The options dialog closes once the rename dialog is on screen.
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ringtoneNames.size();
        }

        /**
         * Holds one row's views, looked up once per inflated row and reused as the list scrolls.
         */
        class RingtoneHolder extends RecyclerView.ViewHolder {

            RelativeLayout rowLayout, playPauseLayout, moreLayout;
            TextView nameText;
            ImageView tickedIcon;

            RingtoneHolder(View v) {
                super(v);
                rowLayout = (RelativeLayout) v.findViewById(R.id.rel);
                playPauseLayout = (RelativeLayout) v.findViewById(R.id.playPause);
                nameText = (TextView) v.findViewById(R.id.pretv);
                nameText.setTypeface(AppConfig.getAppFont(CreationListActivity.this));
                tickedIcon = (ImageView) v.findViewById(R.id.ticked);
                moreLayout = (RelativeLayout) v.findViewById(R.id.more);
            }
        }
    }
}
