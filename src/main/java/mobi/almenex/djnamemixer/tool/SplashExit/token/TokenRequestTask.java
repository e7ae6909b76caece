/*
 * In the background, sends a form-encoded POST to the address in AppConfig.tag and reads the reply
 * body as JSON. If the reply's "status" is true, it saves a true flag through
 * AppConfig.saveBoolean. A failure in either step is logged and the task ends without saving. The
 * string given to execute is only logged.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.token;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.djmixertool.djname.djstudio.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

public class TokenRequestTask extends AsyncTask<String, Void, Void> {

    Context context;
    InputStream responseStream;
    int statusCode;
    JSONObject json;


    public TokenRequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Reading params[0] means execute must be given at least one argument, or this throws
        // before any request is sent.
        Log.i("Token", params[0]);

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(AppConfig.tag);
        HttpResponse response;

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // app_id comes from AppConfig.versionCode, and device_token is filled with the
            // app_name string resource.
            nameValuePairs.add(new BasicNameValuePair("app_id", AppConfig.versionCode));
            nameValuePairs.add(new BasicNameValuePair("device_token", context.getResources().getString(R.string.app_name)));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);

            // The status code is stored in the field, but the body is read whatever its value.
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("Fail bg1", e.toString());
            // A failure while sending ends the task here, before any response is read.
            return null;
        }

        try {

            StringBuilder sb;
            responseStream = response.getEntity().getContent();

            // Decodes the body as ISO-8859-1 with an 8-character buffer. readLine drops line
            // breaks, so lines are joined with no separator, which still gives valid JSON text.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    responseStream, "iso-8859-1"), 8);
            sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);
            }

            responseStream.close();

            // Throws if the body is not a JSON object. The catch below logs that, and nothing is
            // saved.
            json = new JSONObject(sb.toString());

            Log.e("token: ", " " + json);
            // getBoolean throws when "status" is missing. The outer catch logs that, and
            // nothing is saved.
            if (json != null && json.getBoolean("status")) {
                AppConfig.saveBoolean(context, "", true);
            }


        } catch (Exception e) {
            Log.e("Fail bg2", e.toString());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Only hands the null result to super, so nothing runs on the main thread once the request
        // ends.
        finishRequest(aVoid);
    }

    protected void finishRequest(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
