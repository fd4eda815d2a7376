/*
 * Holds the JSON key names, a URL template and a built-in channel list for the radio stations, and
 * keeps the fetched channel list and the selected station in the private "Channel" preferences
 * file. Raw JSON text is saved with saveInPrefrecenc, read back with getPreference and turned into
 * a JSONArray by getJsonObject. The selected station is kept apart from the list as an int.
 * getCharSet maps a stream's encoding label onto a charset name. All members are static, and every
 * preference call needs the AppController instance to exist first.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

public class Channel {

    /**
     * Template with three %s slots that the caller fills in order: the first becomes part of the
     * host name and the other two become path segments.
     */
    public static final String ChannelsUrl = "http://%s.streamhub.example/account/users.assets/%s/json/%s/serverview.json";

    /**
     * Keys inside the "Channel" preferences file: ChannelKey holds the whole channel list as JSON
     * text, and CurrentChannelKey holds the selected station as an int.
     */
    public static final String ChannelKey = "ChannelKey";
    public static final String CurrentChannelKey = "CurrentChannelKey";

    public static final String account_id = "account_id";
    public static final String bg_image = "bg_image";
    public static final String main = "main";

    public static final String channel_name = "channel_name";
    public static final String stream_type = "stream_type";
    public static final String server_link = "server_link";
    public static final String streamid = "streamid";
    public static final String now_playing = "now_playing";
    /**
     * The constant names differ from the key text: these read the fields "thumb_360" and
     * "thumb_102" from a channel object.
     */
    public static final String radio_thumb_360 = "thumb_360";
    public static final String radio_thumb_102 = "thumb_102";
    public static final String artist_thumb_status = "artist_thumb_status";
    public static final String channel_artist_info = "channel_artist_info";
    public static final String channel_encoding = "channel_encoding";
    public static final String mountpoint = "mountpoint";
    public static final String position = "position";
    public static final String accountID = "account_id";
    public static final String longitude = "longitude";
    public static final String latitude = "latitude";
    public static final String MountPoint_ID = "MountPoint_ID";
    public enum ArtistThumbStatus{
        Show,Hide,AppIcon
    }

    /**
     * Built-in channel list in the shape getJsonObject parses: an array of category objects, each
     * with a "catagory" name and a "channels" array. The "main" category lists channel objects
     * directly, while the others wrap them in objects keyed "chunk0", "chunk1" and so on, so a
     * reader has to handle both layouts. Each channel carries server_id, server_link, stream_type,
     * bg_image, channel_name, position and main. Icecast2 entries add mountpoint, and shoutcast2
     * entries add streamid.
     */
    public static final String JSON_CHANNEL_CATAGORY = "[{\"catagory\":\"main\",\"channels\":[{\"server_id\":14,\"server_link\":\"http:\\/\\/203.0.113.10:8066\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http:\\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_banner1.jpg\",\"channel_name\":\"SugarRadio\",\"position\":14,\"main\":-1}]},{\"catagory\":\"pop\",\"channels\":[{\"chunk0\":[{\"server_id\":1,\"server_link\":\"http:\\/\\/203.0.113.11:8000\",\"stream_type\":\"icecast2\",\"mountpoint\":\"autodj\",\"bg_image\":\"http:\\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1444296128_19.jpg\",\"channel_name\":\"Robin1\",\"position\":1,\"main\":-1},{\"server_id\":2,\"server_link\":\"http:\\/\\/203.0.113.12:8130\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://lifewallpaperz.com/images/2015/view/view-02.jpg\",\"channel_name\":\"181.FM - Kickin\",\"position\":2,\"main\":-1},{\"server_id\":3,\"server_link\":\"http:\\/\\/203.0.113.13:9006\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://all4desktop.com/data_images/original/4198671-green-sea-view.jpg\",\"channel_name\":\"The Bay 96.9, 102.3, 103.2 fm\",\"position\":3,\"main\":-1}]}]},{\"catagory\":\"rock\",\"channels\":[{\"chunk0\":[{\"server_id\":4,\"server_link\":\"http: \\/\\/203.0.113.14: 7800\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //media-cdn.tripadvisor.com/media/photo-s/00/1d/4d/4d/view-from-level-7.jpg\",\"channel_name\":\"ABSOLUTELYCOUNTRYHITS\",\"position\":4,\"main\":-1},{\"server_id\":5,\"server_link\":\"http: \\/\\/203.0.113.15: 8092\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //whiteknighthotelintramuros.com/blog/wp-content/uploads/2012/04/Sunset-View.jpg\",\"channel_name\":\"WAFNFun92.7\",\"position\":5,\"main\":-1},{\"server_id\":6,\"server_link\":\"http: \\/\\/203.0.113.16: 7016\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"https: //upload.wikimedia.org/wikipedia/commons/9/9d/A_nice_view_of_Munnar.JPG\",\"channel_name\":\"PunjabiRadioUSA\",\"position\":6,\"main\":-1}]}]},{\"catagory\":\"R&B\",\"channels\":[{\"chunk0\":[{\"server_id\":7,\"server_link\":\"http: \\/\\/203.0.113.17: 2204\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //www.skylon.com/wp-content/uploads/2013/05/skylon-view.jpg\",\"channel_name\":\"RussianChristianRadio\",\"position\":7,\"main\":-1},{\"server_id\":8,\"server_link\":\"http: \\/\\/203.0.113.18: 8230\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //i.telegraph.co.uk/multimedia/archive/02448/Pinnacle_The_View__2448728k.jpg\",\"channel_name\":\"102.4FM: SPb,     Russia\",\"position\":8,\"main\":-1},{\"server_id\":9,\"server_link\":\"http: \\/\\/203.0.113.19: 8010\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //images.nationalgeographic.com/wpf/media-live/photos/000/061/cache/earth-full-view_6125_600x450.jpg\",\"channel_name\":\"DJFMUkraine\",\"position\":9,\"main\":-1}]},{\"chunk1\":[{\"server_id\":10,\"server_link\":\"http: \\/\\/203.0.113.20: 8128\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //sinhcafe.com/photo_north/Halongjunk/ParadiseCruises_Panoramic_view_halongbay_sinhcafe.jpg\",\"channel_name\":\"MiXFMUkraine\",\"position\":10,\"main\":-1}]}]},{\"catagory\":\"other\",\"channels\":[{\"chunk0\":[{\"server_id\":11,\"server_link\":\"http: \\/\\/203.0.113.21: 8083\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1435051120_radio%20mic%20620%20400.jpg\",\"channel_name\":\"Robin\",\"position\":11,\"main\":11},{\"server_id\":12,\"server_link\":\"http: \\/\\/203.0.113.22: 8117\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: //www.wallcoo.net/nature/2009_landscape_1680_desktop_05/images/Aerial%20View%20of%20Bora%20Bora%20French%20Polynesia.jpg\",\"channel_name\":\"CWRC30+Radio\",\"position\":12,\"main\":-1},{\"server_id\":13,\"server_link\":\"http: \\/\\/203.0.113.10: 8174\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1418558074_backgrounds_123.png\",\"channel_name\":\"RocknCountry\",\"position\":13,\"main\":-1}]}]}]";

    /**
     * Parses text into a JSONArray. Any exception, including one from malformed text, is printed
     * and turned into a null return, so callers must check for null.
     */
    public static JSONArray getJsonObject(String channelJson){
        try {
            return new JSONArray(channelJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the stored channel list with the given JSON text. commit() writes synchronously
     * on the calling thread, and its success flag is ignored.
     */
    public static void saveInPrefrecenc(String value) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ChannelKey, value);
        editor.commit();
    }

    /**
     * Returns "[]" when nothing has been saved yet, so on first run getJsonObject on the result
     * gives an empty array rather than null.
     */
    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Channel", Context.MODE_PRIVATE);
        return sharedPreferences.getString(ChannelKey, "[]");
    }

    /**
     * Stores the selected station id under its own key and leaves the channel list untouched.
     */
    public static void setCurrentStation(int currentStationID) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CurrentChannelKey, currentStationID);
        editor.commit();
    }

    /**
     * Returns 0 when no station has been stored, so 0 also serves as the first-run value.
     */
    public static int getCurrentStation() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Channel", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(CurrentChannelKey, 0);
    }

    /**
     * Maps an encoding label onto a charset name by exact, case-sensitive match. ISO-8859 labels
     * are lowercased, so "ISO-8859-5" gives "iso-8859-5". "UTF-8" and "utf-8" both give "utf-8".
     * "CP1250" gives "windows-1250", and likewise for the other listed CP codes. Any other label,
     * such as "cp1251" or "Utf-8", falls through to windows-1254. A null code throws
     * NullPointerException, as any switch on a null String does.
     */
    public static String getCharSet(String code) {
        String result = "windows-1254";
        switch (code) {
            case "ISO-8859-1":
            case "ISO-8859-2":
            case "ISO-8859-3":
            case "ISO-8859-4":
            case "ISO-8859-5":
            case "ISO-8859-6":
            case "ISO-8859-7":
            case "ISO-8859-8":
            case "ISO-8859-9":
            case "ISO-8859-10":
            case "ISO-8859-11":
            case "ISO-8859-13":
            case "ISO-8859-14":
            case "ISO-8859-15":
            case "ISO-8859-16":
                result = code.toLowerCase();
                break;
            case "UTF-8":
            case "utf-8":
                result = "utf-8";
                break;
            case "CP1250":
                result = "windows-1250";
                break;
            case "CP1251":
                result = "windows-1251";
                break;
            case "CP1252":
                result = "windows-1252";
                break;
            case "CP1253":
                result = "windows-1253";
                break;
            case "CP1255":
                result = "windows-1255";
                break;
            case "CP1256":
                result = "windows-1256";
                break;
            case "CP1257":
                result = "windows-1257";
                break;
            case "CP1258":
                result = "windows-1258";
                break;

        }

        return result;
    }
}
