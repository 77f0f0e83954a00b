/*
 * Fetches qualifying results for one round of one season, parses the JSON reply into Qualifying
 * rows and keeps each list in a static map keyed "year/round". Later calls with that key are
 * answered from memory without a request. On a miss, getResults starts a RemoteRequest. Its
 * success callback first puts an empty list in the map, then parseJsonData finds that list by key
 * and appends to it, and the listener receives the filled list.
 */
package com.evdedor.android.formula1elite.loaders;

import android.content.Context;

import com.evdedor.android.formula1elite.api.Qualifying;
import com.evdedor.android.formula1elite.api.ergast.RemoteRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QualifyingLoader {

    private static QualifyingLoader instance;
    /**
     * Static and shared with parseJsonData, which finds the list to fill by looking up the key
     * here rather than taking the list as an argument.
     */
    private static Map<String, List<Qualifying>> qualifyingMap;

    private static Context context;

    private QualifyingLoader(Context context) {

        qualifyingMap = new HashMap<>();
        QualifyingLoader.context = context;
    }

    /**
     * Only the context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized QualifyingLoader getInstance(Context context) {

        if (instance == null)
            instance = new QualifyingLoader(context);

        return instance;
    }

    public void getResults(OnDidLoad<Qualifying> listener, OnDidError error, int year, int round) {

        // Kept by season and round, so a round number of another season is fetched anew.
        String key = year + "/" + round;
        if (!qualifyingMap.containsKey(key)) {

            synchronized (this) {

                // The list exists before the request starts but enters the map only when a reply
                // arrives, so an in-flight request is not seen as stored.
                final List<Qualifying>[] results = new List[]{new ArrayList<>()};

                new RemoteRequest(context, year).qualifyingResults((String raceData) -> {

                    // The empty list must be in the map before parsing, or parseJsonData would
                    // find no list under this key.
                    qualifyingMap.put(key, results[0]);
                    try {
                        parseJsonData(raceData, key);
                        listener.finished(results[0]);
                    } catch (Exception err) {
                        // A reply that fails to parse is an error, and is not kept.
                        qualifyingMap.remove(key);
                        error.error();
                    }

                }, err -> {
                    // On a failed request nothing is stored, so the next call for the same key
                    // asks again.
                    error.error();
                }, round);
            }

        } else {

            listener.finished(qualifyingMap.get(key));
        }
    }

    private static void parseJsonData(String raceData, String key) {

        List<Qualifying> results = qualifyingMap.get(key);
        // Positions follow reply order: the first entry is 1, the next 2, and so on.
        int position = 1;

        JsonArray races = new JsonParser().parse(raceData).getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("RaceTable")
                .getAsJsonArray("Races");

        // With no races in the reply, the list stays empty but remains stored, so the listener
        // gets an empty list and later calls do not refetch.
        if (races.size() > 0) {

            JsonArray resultArray = races.get(0).getAsJsonObject().getAsJsonArray("QualifyingResults");

            for (JsonElement element : resultArray) {

                JsonObject object = element.getAsJsonObject();
                JsonObject driverObject = object.getAsJsonObject("Driver");

                String name = driverObject.get("givenName").getAsString() + " " + driverObject.get("familyName").getAsString();
                // Drivers of older seasons have no code.
                String tla =  checkStringNull(driverObject.get("code"));
                String flag = driverObject.get("nationality").getAsString();

                Qualifying item = new Qualifying(position, name, tla, flag, checkStringNull(object.get("Q1")), checkStringNull(object.get("Q2")), checkStringNull(object.get("Q3")));

                results.add(item);

                position++;
            }
        }
    }

    /**
     * Absent session times and codes are shown as "-".
     */
    private static String checkStringNull(JsonElement element) {

        return element == null ? "-" : element.getAsString();
    }
}
