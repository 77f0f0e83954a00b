package com.evdedor.android.formula1elite.loaders;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evdedor.android.formula1elite.api.Constructor;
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
 * Caches constructor standings per year for the life of the process. The Context from the first
 * getInstance call is used for every request.
 */
public class ConstructorsLoader {

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, List<Constructor>> constructorsMap = new HashMap<>();
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static ConstructorsLoader instance;

    private ConstructorsLoader(Context context) {
        ConstructorsLoader.context = context;
    }

    public static synchronized ConstructorsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ConstructorsLoader(context);
        }
        return instance;
    }

    public void getConstructors(OnDidLoad<Constructor> onDidLoad, OnDidError onDidError, int year) {

        // On a cache miss this fetches. The lock covers only creating and queueing the request;
        // the response is handled later, outside it.
        if (!constructorsMap.containsKey(year)) {

            synchronized (this) {
                List<Constructor> buffer = new ArrayList<>();

                RemoteRequest request = new RemoteRequest(context, year);
                request.constructorsStandings(
                        (JSONString) -> {
                            // The year is cached before parsing starts. A failed parse still
                            // leaves its list in the map, and later calls return that list without
                            // fetching again.
                            constructorsMap.put(year, buffer);
                            try {
                                parseJsonData(JSONString, year);
                                onDidLoad.finished(constructorsMap.get(year));
                            } catch (Exception ignored) {
                                // Parse errors are swallowed. The caller gets whatever was added
                                // before the failure, possibly an empty list.
                                onDidLoad.finished(constructorsMap.get(year));
                            }
                        },
                        (Any) -> {
                            // Nothing is cached on a request failure, so the next call for this
                            // year fetches again.
                            onDidError.error();
                        }
                );
            }

        } else {
            onDidLoad.finished(constructorsMap.get(year));
        }
    }

    private static void parseJsonData(String JSONString, int year) {
        List<Constructor> constructors = constructorsMap.get(year);
        JsonElement jsonElement = new JsonParser().parse(JSONString);
        // Position is the 1-based index in the response array, not a field read from the data.
        int position = 1;

        // Only the first standings list is read. An empty StandingsLists throws here, and the
        // response lambda catches it.
        JsonArray constructorStandings = jsonElement.getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("StandingsTable")
                .getAsJsonArray("StandingsLists")
                .get(0).getAsJsonObject().getAsJsonArray("ConstructorStandings");

        for (JsonElement driverData : constructorStandings) {
            JsonObject driverObject = driverData.getAsJsonObject();
            JsonObject constructorObject = driverObject.getAsJsonObject("Constructor");

            // get() returns null for a missing field, so the chained call throws and the list
            // stops at this entry. getAsInt also throws on a string such as "12.5".
            constructors.add(new Constructor.Builder(position)
                    .setName(constructorObject.get("name").getAsString())
                    .setPoints(driverObject.get("points").getAsInt())
                    .setWins(driverObject.get("wins").getAsInt())
                    .setFlag(constructorObject.get("nationality").getAsString())
                    .build());

            position++;
        }
    }
}
