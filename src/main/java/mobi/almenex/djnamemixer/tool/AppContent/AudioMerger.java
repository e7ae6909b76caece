/*
 * Builds and runs ffmpeg commands that mix the two tracks chosen in MainActivity's static fields
 * into an mp3 in the app's Merged folder. When trackCount is above 1, a first command joins
 * repeated copies of one track (with silence after each copy unless swapped) into a temp file in
 * the hidden .MidFolder. A second command then mixes that file with the other track. With a count
 * of 1, only the mix runs. One FfmpegListener type serves both commands: its onFinish starts the
 * mix after the join and resets trackCount to 1, so the next finish is taken as the end. The end
 * clears the selection, opens ShareActivity with outputPath and scans the app folder. The
 * constructor starts all of this, and only when MainActivity.silencePath is set.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.djmixertool.djname.djstudio.R;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import mobi.almenex.djnamemixer.tool.SplashExit.activities.ShareActivity;

public class AudioMerger {
    /**
     * Number of repetitions of the repeated track. It doubles as the stage marker, because the
     * listener sets it to 1 once the join has finished.
     */
    private int trackCount;
    private String outputPath, tempPath;
    private boolean swapped;
    /**
     * True only when a join command was built. runMix reads it to decide whether tempPath replaces
     * one of the original inputs.
     */
    private boolean mergeStarted = false;
    FFmpeg ffmpeg;
    /**
     * Holds the arguments of the join command only; the mix command is built inline in runMix.
     */
    private ArrayList<String> commandArgs = new ArrayList<>();
    MaterialDialog progressDialog;
    /**
     * Length in milliseconds of the track that is not repeated, read from its metadata. onProgress
     * treats it as the 100% mark.
     */
    int duration;
    private Context context;
    File midFolder;


    /**
     * Package-private, and it starts processing as soon as it is built, so each instance handles
     * one merge.
     */
    AudioMerger(Context context, int trackCount, boolean swapped, String outputName) {
        this.context = context;
        this.trackCount = trackCount;
        this.swapped = swapped;

        File mergedFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        if (!mergedFolder.exists()) mergedFolder.mkdirs();

        // Emptied on every construction, so temp files left by earlier runs are deleted before the
        // new one is written.
        midFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!midFolder.exists()) midFolder.mkdirs();
        if (midFolder != null && midFolder.exists())
            clearFolder(midFolder);

        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged" + "/" + outputName + ".mp3";
        // The current time in milliseconds is part of the name, so each run writes a new temp
        // file.
        tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder" + "/silenceMerged" + System.currentTimeMillis() + ".mp3";

        // Neither outcome of loading the binary is acted on, and any exception from getInstance or
        // loadBinary is caught and discarded.
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(context);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                }
            });
        } catch (Exception e) {
        }

        // Without a silence path, nothing is built, no dialog is shown and no task runs.
        if (MainActivity.silencePath != null) {
            String silencePath = MainActivity.silencePath;
            ArrayList<String> inputArgs = new ArrayList<>();
            String inputLabels;
            MediaMetadataRetriever retriever;
            // With swapped, track 1 is repeated and track 2 is the mix partner whose duration
            // is read. Otherwise track 2 plus silence is repeated and track 1 is the partner.
            if (swapped) {
                // "[0:0]" picks the first stream of input 0, which here is the first copy of track
                // 1.
                inputLabels = "[0:0]";

                inputArgs.add("-i");
                inputArgs.add(MainActivity.music1Path);

                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.music2Path));

            } else {
                inputLabels = "[0:0][1:0]";

                inputArgs.add("-i");
                inputArgs.add(MainActivity.music2Path);

                inputArgs.add("-i");
                inputArgs.add(silencePath);

                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.music1Path));
            }


            // extractMetadata returns a string of milliseconds. If it is null, parseInt throws
            // NumberFormatException and the constructor fails.
            duration = (Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (trackCount > 1) {

                // Starts at 2 because inputs 0 and 1 (track 2 and silence) were added before the
                // loop, and each unswapped pass takes two indexes.
                int inputCounter = 2;
                // The loop starts at 1 because one copy was added before it. For example,
                // trackCount 3 gives 3 inputs with swapped, or 6 without it.
                for (int i = 1; i < trackCount; i++) {
                    if (swapped) {
                        inputArgs.add("-i");
                        inputArgs.add(MainActivity.music1Path);
                        // In the swapped branch each pass adds exactly one input, so the loop
                        // index i is also that input's index.
                        inputLabels = inputLabels + "[" + i + ":0]";
                    } else {
                        inputArgs.add("-i");
                        inputArgs.add(MainActivity.music2Path);

                        inputArgs.add("-i");
                        inputArgs.add(silencePath);

                        // The operands are evaluated left to right, so the first label takes the
                        // current counter and the second takes the next. For trackCount 2, the
                        // labels are [0:0][1:0][2:0][3:0].
                        inputLabels = inputLabels + "[" + inputCounter++ + ":0]" + "[" + (inputCounter++) + ":0]";
                    }
                }


                // concatenate all inputs into the temporary file
                if (swapped) {
                    commandArgs.addAll(inputArgs);
                    commandArgs.add("-filter_complex");
                    commandArgs.add(inputLabels + "concat=n=" + trackCount + ":v=0:a=1[out]");
                    commandArgs.add("-map");
                    commandArgs.add("[out]");
                    commandArgs.add(tempPath);

                    Log.d("ffmpegCommand", "" + commandArgs);
                } else {
                    commandArgs.addAll(inputArgs);
                    commandArgs.add("-filter_complex");
                    // Each repetition contributes two segments here, so n is twice trackCount. It
                    // must equal the number of labels in inputLabels, or ffmpeg rejects the filter.
                    commandArgs.add(inputLabels + "concat=n=" + trackCount * 2 + ":v=0:a=1[out]");
                    commandArgs.add("-map");
                    commandArgs.add("[out]");
                    commandArgs.add(tempPath);

                    Log.d("ffmpegCommand", "" + commandArgs);
                }


                // Set only after the join command is complete, so a count of 1 leaves it false and
                // runMix mixes the two originals.
                mergeStarted = true;
            }

            // The dialog is built on MainActivity.instance rather than on context, so that
            // activity must still be alive. A count of 1 needs no concat and goes straight to the mix.
            progressDialog = new MaterialDialog.Builder(MainActivity.instance).content("Generating Audio")
                    .progress(false, 100, false).cancelable(false).build();


            // Chooses the join or the mix as the first stage, depending on trackCount.
            runTask();


        }


    }


    @SuppressLint("StaticFieldLeak")
    private class FfmpegTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Generating Audio");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            return runFfmpeg((String[]) objects);
        }

        protected String runFfmpeg(String... params) {

            try {

                // If another command is still running, this one is not started and the exception
                // is only printed.
                ffmpeg.execute(commandArgs.toArray(new String[commandArgs.size()]), new FfmpegListener());

            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }
            // This return value only reaches super.onPostExecute; nothing reads it.
            return "executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            finishTask((String) o);
        }

        protected void finishTask(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Shared by both the concat and mix commands. The trackCount field decides which stage just
     * finished, unless the command failed.
     */
    private class FfmpegListener extends ExecuteBinaryResponseHandler {
        /**
         * Set in onFailure and read in onFinish. Each command gets a new listener, so a failure
         * does not carry over to the next stage.
         */
        private boolean failed;

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");

            // A failed command leaves no file for the next stage or the share screen, so the
            // selection stays for another try.
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(context, "Audio could not be generated", Toast.LENGTH_SHORT).show();
                return;
            }
            // A count above 1 here means the join has just finished, so the mix runs next.
            if (trackCount > 1) {
                new SaveTask().execute(new String[]{""});
                // Set to 1 so that when the mix's listener finishes, it takes the final branch and
                // does not start another mix.
                trackCount = 1;
            } else {
                // Clears the whole selection, so a new merge needs fresh tracks and a new silence
                // path.
                MainActivity.music1Path = null;
                MainActivity.music2Path = null;
                MainActivity.music1Name = null;
                MainActivity.music2Name = null;
                MainActivity.silencePath = null;
                MainActivity.delayText = null;

                progressDialog.setProgress(100);
                progressDialog.dismiss();


                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String appName = context.getResources().getString(R.string.app_name);

                Intent intent = new Intent(MainActivity.instance, ShareActivity.class);
                intent.putExtra("path", outputPath);
                MainActivity.instance.startActivity(intent);

                // Scans the app's root folder so the new mp3 is indexed in the device's media
                // store.
                scanMedia(new File(rootPath + "/" + appName));
            }
        }

        @Override
        public void onProgress(String s) {

            // Progress lines carry text like "time=00:00:15.00 bitrate=...". The time text is cut
            // out between the two markers. Lines that lack either marker leave the bar unchanged.
            int timeStart = s.indexOf("time=");
            String timeText = s;
            int bitrateIndex = s.indexOf(" bitrate");

            if (timeStart != -1) {
                if (bitrateIndex != -1) {
                    timeText = s.substring(timeStart + 5, bitrateIndex);

                    if (timeText != "") {
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        // The time is parsed as UTC on 1970-01-01, so getTime() returns the
                        // elapsed milliseconds directly.
                        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            int beatProgress;
                            // The share of the output's duration done. For example, 00:00:15.00 of
                            // a 30000 ms output gives 50 on the 0–100 bar.
                            beatProgress = (int) (sdf1.parse("1970-01-01" + " " + timeText).getTime() * 100 / duration);
                            progressDialog.setProgress(beatProgress);
                            Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + beatProgress);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        @Override
        public void onFailure(String s) {
            // This dismisses the static LoadingDialog; progressDialog is dismissed in onFinish().
            failed = true;
            LoadingDialog.dismissProgress();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class SaveTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Saving File");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Object[] objects) {
            return runMix((String[]) objects);
        }

        protected String runMix(String... params) {
            String path1, path2;

            // With swapped, the temp file holds repeated track 1 and is mixed with track 2.
            // Without swapped, the temp file holds track 2 and silence, and is mixed with track 1.
            if (swapped && mergeStarted) {
                path1 = tempPath;
                path2 = MainActivity.music2Path;
            } else if (!swapped && mergeStarted) {
                path1 = MainActivity.music1Path;
                path2 = tempPath;
            } else {
                path1 = MainActivity.music1Path;
                path2 = MainActivity.music2Path;
            }


            try {

                // duration=shortest cuts the result to the shorter input, and volume=4 offsets the
                // loudness drop from mixing. "-y" replaces an earlier mix of the same name.
                ffmpeg.execute(new String[]{"-y", "-i", path1, "-i", path2, "-filter_complex", "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4", outputPath}, new FfmpegListener());

            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();

            }
            return "executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            finishTask((String) o);
        }

        protected void finishTask(String response) {
            super.onPostExecute(response);
        }
    }


    /**
     * Only the constructor calls this, after the dialog exists, because both tasks show
     * progressDialog in onPreExecute.
     */
    private void runTask() {
        if (trackCount > 1) {
            new FfmpegTask().execute(new String[]{""});
        } else {
            new SaveTask().execute(new String[]{""});
        }
    }

    private void scanMedia(File file) {
        // Passes the folder path with no MIME types. The completion callback does nothing.
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new ScanListener());
    }

    private class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Deletes only the direct children of the folder. The result of each delete is ignored.
     */
    private void clearFolder(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                File file = new File(dir, child);
                file.delete();
            }
        }


    }
}
