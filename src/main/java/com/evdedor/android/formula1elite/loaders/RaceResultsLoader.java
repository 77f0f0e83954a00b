package com.evdedor.android.formula1elite.loaders;

import android.content.Context;

import com.evdedor.android.formula1elite.api.RaceResult;
import com.evdedor.android.formula1elite.api.ergast.RemoteRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads race results per round through one shared instance and keeps each parsed list in memory,
 * keyed by season and round.
 */
public class RaceResultsLoader {

    private static RaceResultsLoader instance;
    private static Map<String, List<RaceResult>> resultsMap;

    private static Context context;

    private RaceResultsLoader(Context context) {

        resultsMap = new HashMap<>();
        RaceResultsLoader.context = context;
    }

    public static synchronized RaceResultsLoader getInstance(Context context) {

        if (instance == null)
            instance = new RaceResultsLoader(context);

        return instance;
    }

    public void getResults(OnDidLoad<RaceResult> listener, OnDidError error, int year, int round) {

        String key = year + "/" + round;
        if (!resultsMap.containsKey(key)) {

            synchronized (this) {

                final List<RaceResult>[] results = new List[]{new ArrayList<>()};

                new RemoteRequest(context, year).raceResults((String raceData) -> {

                    // Must come before parsing, since parseJsonData appends rows to the list it
                    // finds in the map under this key.
                    resultsMap.put(key, results[0]);
                    try {
                        parseJsonData(raceData, key);
                        listener.finished(results[0]);
                    } catch (Exception err) {
                        // A reply that fails to parse is an error, and is not kept.
                        resultsMap.remove(key);
                        error.error();
                    }

                }, err -> {

                    error.error();
                }, round);
            }

        } else {

            listener.finished(resultsMap.get(key));
        }
    }

    private static void parseJsonData(String raceData, String key) {

        List<RaceResult> results = resultsMap.get(key);
        // Position counts from 1 in the order the response lists results.
        int position = 1;

        JsonArray races = new JsonParser().parse(raceData).getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("RaceTable")
                .getAsJsonArray("Races");

        if (races.size() > 0) {

            // Only the first race of the response is read.
            JsonArray resultArray = races.get(0).getAsJsonObject().getAsJsonArray("Results");

            for (JsonElement element : resultArray) {

                JsonObject object = element.getAsJsonObject();
                JsonObject driverObject = object.getAsJsonObject("Driver");
                // A driver who set no lap has no FastestLap, and older seasons give no
                // permanentNumber: either is shown as "-".
                JsonObject flapObject = object.getAsJsonObject("FastestLap");

                // Grid and laps are read as whole numbers. Points are read as a double and
                // truncated, so "0.5" gives 0.
                RaceResult item = new RaceResult.Builder(position)
                        .setName(driverObject.get("givenName").getAsString() + " " + driverObject.get("familyName").getAsString())
                        .setFlag(driverObject.get("nationality").getAsString())
                        .setNumberID(driverObject.has("permanentNumber") ? driverObject.get("permanentNumber").getAsString() : "-")
                        .setGrid(object.get("grid").getAsInt())
                        .setPoints((int) object.get("points").getAsDouble())
                        .setLaps(object.get("laps").getAsInt())
                        .setStatus(object.get("status").getAsString())
                        .setFlapTime(flapObject == null ? "-" : flapObject.getAsJsonObject("Time").get("time").getAsString())
                        .setAvgSpeed(flapObject == null ? "-" : flapObject.getAsJsonObject("AverageSpeed").get("speed").getAsString())
                        .build();

                results.add(item);

                position++;
            }
        }
    }
}
