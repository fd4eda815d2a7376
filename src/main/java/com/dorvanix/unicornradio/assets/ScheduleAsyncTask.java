/*
 * Finds the radio program airing now, on a worker thread. It picks today's list from the stored
 * schedule, takes one channel's entry by the index passed to execute, and binary-searches that
 * channel's programs by start and end time. A match comes back as that program's JSON object
 * tagged is_song false and is_schedule true. A missing match or any failure yields the object from
 * emptyJson, with both flags false. Date parse failures are also shown as a Toast posted to the
 * main looper.
 */
package com.dorvanix.unicornradio.assets;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Schedule;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAsyncTask extends AsyncTask<Integer, Void, JSONObject> {

    @Override
    protected JSONObject doInBackground(Integer... id) {
        Log.w("Timer", "scheduleAsyncTask doInBackground start");



        //Get current Day & Time
        Calendar calendar = Calendar.getInstance();
        JSONArray schedule;


        // Each weekday maps to the schedule key with the same English name. The default branch
        // falls back to Sunday, although DAY_OF_WEEK only yields the seven day constants.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {

            case Calendar.SUNDAY:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Sunday");
                break;
            case Calendar.MONDAY:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Monday");
                break;
            case Calendar.TUESDAY:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Tuesday");
                break;
            case Calendar.WEDNESDAY:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Wednesday");
                break;

            case Calendar.THURSDAY:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Thursday");
                break;
            case Calendar.FRIDAY:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Friday");
                break;
            case Calendar.SATURDAY:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Saturday");
                break;
            default:
                schedule = Schedule.getJsonObject(Schedule.getPreference(), "Sunday");
        }


        try {


            // id[0] selects a channel entry inside today's array, so the caller must pass at least
            // one index within range; otherwise the JSONException ends in emptyJson.
            JSONArray dayInfo = schedule.getJSONObject(id[0]).getJSONArray("channel_schedule");
            int currentHour = calendar.get(Calendar.HOUR);
            int currentMinute = calendar.get(Calendar.MINUTE);
            String AM_PM;


            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                AM_PM = "AM";
            } else {
                AM_PM = "PM";
            }

            // Builds a 12-hour string such as "2:05 PM" at 14:05 so that current goes through the
            // same parser as the program times. All parsed values then share the parser's default
            // date, so comparisons reduce to time of day.
            String time = String.format(Locale.US, "%d:%02d %s", currentHour, currentMinute, AM_PM);
            // When the username string resource equals "599", the time is formatted and parsed
            // with the French locale instead of US. Both this block and the parser block below
            // check the same condition, so the string and the parser always use the same locale.
            if(AppController.getInstance().getString(R.string.username).equals("599")){
                time = String.format(Locale.FRANCE,"%d:%02d %s", calendar.get(Calendar.HOUR) , calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
            }

            Log.w("Timer", "scheduleAsyncTask doInBackground monday " + time);
            SimpleDateFormat parser = new SimpleDateFormat("hh:mm a", Locale.US);
            if(AppController.getInstance().getString(R.string.username).equals("599")){
                parser = new SimpleDateFormat("hh:mm a" , Locale.FRANCE);
            }
            Date current = parser.parse(time);





            // The search assumes channel_schedule is ordered by time with non-overlapping slots.
            // An empty array gives end = -1 and middle = 0, so getJSONObject throws and the method
            // returns emptyJson.
            int start = 0;
            int end = dayInfo.length() - 1;
            int middle = (start + end) / 2;
            int counter = 0;


            JSONObject middleProgram = dayInfo.getJSONObject(middle);


            Date midSTime = parser.parse(middleProgram.getString("start_time"));
            Date midETime = parser.parse(middleProgram.getString("end_time"));



            // The loop stops once current lies between start_time and end_time, both ends
            // inclusive, or once the range empties. For example, with slots 8-10, 10-12 and 12-14
            // and current 13:00, middle is 1. Current is after both of its times, so start becomes
            // 2, and slot 2 matches.
            Log.w("Timer", "scheduleAsyncTask doInBackground start seraching");

            //Binary search to find the matching program
            while (start <= end &&
                    !(((current.after(midSTime) || current.compareTo(midSTime) == 0) && (
                            current.before(midETime) || current.compareTo(midETime) == 0)))) {
                //change start and end
                if (current.before(midSTime) || current.before(midETime)) {
                    // Current is earlier than this slot, so only lower indices can hold it.
                    end = middle - 1;
                } else if (current.after(midETime) || current.after(midSTime)) {
                    // Current is past this slot's end, so only higher indices can hold it.
                    start = middle + 1;
                }
                //update middle index
                middle = (start + end) / 2;

                //update dates
                 middleProgram = dayInfo.getJSONObject(middle);

                midSTime = parser.parse(middleProgram.getString("start_time"));
                midETime = parser.parse(middleProgram.getString("end_time"));
                counter++;
                Log.w("Timer", "scheduleAsyncTask doInBackground startTime" + middleProgram.getString("start_time"));
                Log.w("Timer", "scheduleAsyncTask doInBackground endTime" + middleProgram.getString("end_time"));
                Log.w("Timer", "scheduleAsyncTask doInBackground search #" + counter + ", start=" + start + ", end="+ end);
            }
            Log.w("Timer", "scheduleAsyncTask doInBackground end seraching");
            // An emptied range means current falls in a gap between programs or outside the day's
            // list.
            if (start > end) {
                Log.w("Timer", "scheduleAsyncTask no schedule found");
                return emptyJson();
            }

            Log.w("Timer", "scheduleAsyncTask schedule found");
            middleProgram = dayInfo.getJSONObject(middle);
            // The flags are written into the object held by dayInfo itself, and that same object
            // is returned.
            middleProgram.put("is_song", false);
            middleProgram.put("is_schedule", true);
            return middleProgram;

        } catch (JSONException e) {
            Log.w("Timer", "scheduleAsyncTask doInBackground faild Json");
            e.printStackTrace();
        } catch (ParseException e) {

            // doInBackground runs off the main thread, so the Toast is posted to a Handler on the
            // application's main looper. The stack trace is rendered into a string for the Toast
            // text.
            Handler handler =  new Handler(AppController.getInstance().getMainLooper());
            handler.post( new Runnable(){
                @Override
                public void run(){
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();

                    Toast.makeText(AppController.getInstance(), "MSG" + exceptionAsString, Toast.LENGTH_LONG).show();


                }
            });
            Log.w("Timer", "scheduleAsyncTask doInBackground faild date");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.w("Timer", "scheduleAsyncTask doInBackground faild");


        return emptyJson();
    }

    /**
     * This is the fallback result, meaning neither a song nor a scheduled program is known. Every
     * failure path of the task returns this object rather than null.
     */
    JSONObject emptyJson() {
        JSONObject jsonEmpty = new JSONObject();
        try {
            jsonEmpty.put("is_song", false);
            jsonEmpty.put("is_schedule", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonEmpty;
    }
}
