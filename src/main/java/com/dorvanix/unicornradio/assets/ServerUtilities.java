/*
 * Network helpers that fetch JSON from the radio host. getJsonWithAPI builds the per-user asset
 * URL and hands it to getJsonParsing, which downloads the body as one string or returns null on
 * failure. checkUrlExist separately probes whether a URL can be opened, and SERVER_API_VERSION
 * turns VERSION into a number.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;

import com.dorvanix.unicornradio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class ServerUtilities {


    //Source code version
    public static final String SOURCE_CODE_VERSION = "07-2020-V1";

    //API version
    public static final String VERSION = "v6.7";

    //API requirements
    public static final String PROTOCOL = "http";
    public static final String HOST = "www";
    /**
     * The format slots are, in order: host prefix, username, API version, and JSON file name
     * without extension.
     */
    private static final String JSON_API_URL = PROTOCOL + "://%s.radiohost.example/account/users.assets/%s/json/%s/%s.json";

    /**
     * Returns true only when openStream succeeds; the stream is then closed again. Unknown hosts,
     * I/O errors and malformed URLs all return false. The call blocks on the network, so on
     * Android it must run off the main thread.
     */
    public static boolean checkUrlExist(String path) {
        try {
            //Creating a URL
            URL url = new URL(path);


            // connect to our server to create a InputStream
            InputStream inputStream;
            try {
                inputStream = url.openStream();
            } catch (UnknownHostException e) {
                System.out.println("THIS URL IS NOT VALID");
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (inputStream != null) {
                System.out.println("Its working");
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            } else
                return false;

        } //MalformedURLException is thrown if URL passed as a parameter from the user is invalid
        catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

    }


    public static String getJsonParsing(String _url) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            URLConnection connection;
            URL url = new URL(_url);

            connection = url.openConnection();
            // A connection attempt that exceeds 3000 ms surfaces as an IOException, and the method
            // then returns null.
            connection.setConnectTimeout(3000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = connection.getInputStream();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                String line;
                // readLine strips line breaks and nothing adds them back, so a multi-line body
                // arrives joined into one line. JSON parsing is unaffected by this.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
            return stringBuilder.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getJsonWithAPI(String json, Context context) {

        String username = context.getString(R.string.username);
        // The current-millis query parameter makes every request URL unique, so caches along the
        // way cannot serve a stale file.
        String cache = "?time=" + System.currentTimeMillis();
        return getJsonParsing(String.format(JSON_API_URL, HOST, username, VERSION, json) + cache);
    }

    public static float SERVER_API_VERSION() {
        // "v6.7" becomes "6.7" and then 6.7f. VERSION must keep this form, or parseFloat throws
        // NumberFormatException.
        return Float.parseFloat(ServerUtilities.VERSION.replace("v", ""));
    }
}
