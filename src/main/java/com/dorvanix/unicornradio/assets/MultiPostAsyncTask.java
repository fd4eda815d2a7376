/*
 * Sends one multipart/form-data POST off the main thread and reports the response on the main
 * thread through a listener. doInBackground writes each map entry as a part between boundary
 * lines, reading file fields fully from disk. It returns the response text or null, and the
 * listener's onPreExecute and onPostExecute bracket the request in that order.
 */
package com.dorvanix.unicornradio.assets;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Posts a multipart form to params' "url": every other field as text, "audio" and
 * "image_upload" as the files they name. Hands the server's answer, or null, to the listener.
 */
public class MultiPostAsyncTask extends AsyncTask<Map<String, String>, Void, String> {

    public interface MultiPostListener {
        void onPreExecute();

        void onPostExecute(String response);
    }

    /**
     * Computed once when the class loads, so every task in the process uses the same boundary
     * string.
     */
    private static final String BOUNDARY = "----MultiPostBoundary" + System.currentTimeMillis();
    private final MultiPostListener listener;

    public MultiPostAsyncTask(MultiPostListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(Map<String, String>... params) {
        // Only the first map is used; any further maps passed to execute are ignored.
        Map<String, String> fields = params[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fields.get("url")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    String name = field.getKey();
                    // The target address travels in the same map but is not sent as a form field.
                    if (name.equals("url")) {
                        continue;
                    }
                    if (name.equals("audio") || name.equals("image_upload")) {
                        // The value is a file path, and the whole file is read into memory; an
                        // unreadable path throws and ends the upload with a null result.
                        File file = new File(field.getValue());
                        writePart(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName()
                                + "\"\r\nContent-Type: application/octet-stream", Files.readAllBytes(file.toPath()));
                    } else {
                        writePart(out, "Content-Disposition: form-data; name=\"" + name + "\"", field.getValue().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // The boundary followed by two dashes closes the body; closing the stream then
                // sends it before the response code is read.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // Any 4xx or 5xx status gives null, the same as a network or file failure, so the
            // listener cannot tell these cases apart.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) response.write(buffer, 0, n);
                return response.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each part is a dash-dash boundary line, its headers, a blank line, the raw body, then a line
     * break before the next boundary.
     */
    private static void writePart(DataOutputStream out, String headers, byte[] body) throws java.io.IOException {
        out.write(("--" + BOUNDARY + "\r\n" + headers + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onPostExecute(response);
    }
}
