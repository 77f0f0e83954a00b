/*
 * Loads the race calendar of one season into Schedule rows, checked in this order: the static map
 * keyed by year, then a JSON file in the app's files directory, then a remote request. A remote
 * reply is parsed first and written to that file only if parsing succeeds, so once the file exists
 * the season is never requested again. As in the other loaders, the empty list goes into the map
 * before parseJsonData runs, because parseJsonData appends to the list it finds there.
 */
package com.evdedor.android.formula1elite.loaders;

import android.content.Context;

import com.evdedor.android.formula1elite.api.Schedule;
import com.evdedor.android.formula1elite.api.ergast.RemoteRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleLoader {

    private static Context context;
    private static ScheduleLoader instance;
    /**
     * Keyed by season year; a present key means that season was parsed, or is being parsed, and
     * its list can be handed out.
     */
    private static Map<Integer, List<Schedule>> scheduleMap;

    private ScheduleLoader(Context context) {

        scheduleMap = new HashMap<>();
        ScheduleLoader.context = context;
    }

    public static synchronized ScheduleLoader getInstance(Context context) {


        if (instance == null)
            instance = new ScheduleLoader(context);

        return instance;
    }

    public void getSchedules(OnDidLoad<Schedule> listener, OnDidError error, int year) {

        if (!scheduleMap.containsKey(year)) {

            synchronized (this) {

                final List<Schedule>[] schedule = new List[]{new ArrayList<>()};
                // For year 2018, for example, the file is "2018-schedule.json" in the app's files
                // directory.
                final File backupFile = new File(context.getFilesDir(), year + "-schedule.json");

                if (!backupFile.exists()) {

                    new RemoteRequest(context, year).circuitsListing((String scheduleData) -> {

                        // Put first because parseJsonData looks up this list by year to fill it.
                        scheduleMap.put(year, schedule[0]);

                        try {

                            parseJsonData(scheduleData, year);
                            // Saved once it parses, so a reply that fails to parse is neither
                            // kept on disk nor in memory, and the next load fetches again.
                            storeBackup(scheduleData, backupFile);
                            listener.finished(schedule[0]);
                        } catch (Exception err) {
                            scheduleMap.remove(year);
                            error.error();
                        }

                    }, err -> {

                        // A failed request stores nothing in memory or on disk, so the next call
                        // retries.
                        error.error();
                    });

                } else {

                    // Unlike the remote path, this path has no try block, so a parse exception
                    // goes to the caller of getSchedules and the error listener is not called.
                    scheduleMap.put(year, schedule[0]);
                    String scheduleData = loadBackup(backupFile);

                    parseJsonData(scheduleData, year);
                    listener.finished(scheduleMap.get(year));
                }
            }

        } else {

            listener.finished(scheduleMap.get(year));
        }
    }

    private static void parseJsonData(String scheduleData, int year) {

        List<Schedule> schedule = scheduleMap.get(year);
        // Each race is numbered by its place in the reply, starting at 1.
        int position = 1;

        JsonArray races = new JsonParser().parse(scheduleData).getAsJsonObject().getAsJsonObject("MRData").getAsJsonObject("RaceTable").getAsJsonArray("Races");

        for (JsonElement element : races) {

            JsonObject object = element.getAsJsonObject();
            JsonObject circuitObject = object.getAsJsonObject("Circuit");
            JsonObject locationObject = circuitObject.getAsJsonObject("Location");

            // Every race needs a date and Circuit.Location with lat and long; a missing field
            // throws and the parse fails. Older seasons give no start time: midnight UTC is used.
            Schedule item = new Schedule.Builder(position)
                    .setCountry(locationObject.get("country").getAsString())
                    .setDate(object.get("date").getAsString())
                    .setCircuitname(circuitObject.get("circuitName").getAsString())
                    .setLatitude(locationObject.get("lat").getAsDouble())
                    .setLongitude(locationObject.get("long").getAsDouble())
                    .setRaceName(object.get("raceName").getAsString())
                    .setTime(object.has("time") ? object.get("time").getAsString() : "00:00:00Z")
                    .setLocality(locationObject.get("locality").getAsString())
                    .build();

            schedule.add(item);

            position++;
        }
    }

    private static void storeBackup(String data, File backupFile) {

        // The write runs on its own thread, so the listener is called without waiting for the
        // file. An IOException is only printed.
        new Thread(() -> {

            try (FileOutputStream writer = new FileOutputStream(backupFile)) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                // loadBackup reads the file back with that same default.
                writer.write(data.getBytes());
            } catch (IOException err) {
                err.printStackTrace();
            }

        }).start();
    }

    private static String loadBackup(File backupFile) {

        StringBuilder scheduleData = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new FileReader(backupFile))) {

            String currentLine = null;
            // readLine drops line breaks, so lines are joined with nothing between them. Line
            // breaks between JSON tokens are only whitespace, so the parse is unaffected by this.
            while ((currentLine = reader.readLine()) != null) {
                scheduleData.append(currentLine);
            }

        } catch (IOException err) {
            // On a read error, whatever was read so far is returned, which may be the empty
            // string.
            err.printStackTrace();
        }

        return scheduleData.toString();
    }
}
