/*
 * Runs one form-encoded POST to the link service url from the build configuration on a background
 * thread and reads the whole reply as UTF-8 text. onPostExecute then hands the reply to the
 * callback on the main thread. Only params[0] is sent. Any IOException gives the callback an empty
 * string instead, and the connection is disconnected in all paths.
 */
package com.sylario.inst.operations;

import android.os.AsyncTask;

import com.sylario.inst.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the page url to the video link service and hands its answer to the interface
 */
public class MakePostRequest extends AsyncTask<String, Void, String> {

    private PostRequestInterface mPostRequestInterface;

    public MakePostRequest(PostRequestInterface postRequestInterface) {
        mPostRequestInterface = postRequestInterface;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BuildConfig.LINK_SERVICE_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream output = connection.getOutputStream();
            // Percent-encoding keeps characters such as & and = inside the single url field; e.g.
            // a=b&c is sent as url=a%3Db%26c.
            output.write(("url=" + URLEncoder.encode(params[0], "UTF-8")).getBytes("UTF-8"));
            output.close();

            // HttpURLConnection throws IOException here for error statuses, so those also end in
            // the empty result.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count;
            // Writes only the count bytes each read filled, since the last chunk usually fills the
            // 4096-byte buffer only in part.
            while ((count = input.read(data)) != -1) {
                result.write(data, 0, count);
            }
            input.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mPostRequestInterface.onResultLoaded(result);
    }

    public interface PostRequestInterface {
        void onResultLoaded(String json);
    }
}
