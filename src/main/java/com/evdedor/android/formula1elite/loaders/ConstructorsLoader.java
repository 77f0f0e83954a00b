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
                            // The year is cached before parsing starts, because parseJsonData
                            // fills the list it finds there.
                            constructorsMap.put(year, buffer);
                            try {
                                parseJsonData(JSONString, year);
                                onDidLoad.finished(constructorsMap.get(year));
                            } catch (Exception ignored) {
                                // A reply that fails to parse is an error. Its partial list is
                                // dropped from the cache, so the next call fetches again.
                                constructorsMap.remove(year);
                                onDidError.error();
                            }
                        },
                        (error) -> {
                            // Nothing is cached on a request failure either, so the next call for
                            // this year fetches again.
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

        // Only the first standings list is read. Before a season's first race there is none, and
        // the standings stay empty.
        JsonArray standingsLists = jsonElement.getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("StandingsTable")
                .getAsJsonArray("StandingsLists");
        if (standingsLists.size() == 0) return;
        JsonArray constructorStandings = standingsLists
                .get(0).getAsJsonObject().getAsJsonArray("ConstructorStandings");

        for (JsonElement standingData : constructorStandings) {
            JsonObject standingObject = standingData.getAsJsonObject();
            JsonObject constructorObject = standingObject.getAsJsonObject("Constructor");

            // get() returns null for a missing field, so the chained call throws and the parse
            // fails. Points are read as a double and truncated, so "12.5" gives 12.
            constructors.add(new Constructor.Builder(position)
                    .setName(constructorObject.get("name").getAsString())
                    .setPoints((int) standingObject.get("points").getAsDouble())
                    .setWins(standingObject.get("wins").getAsInt())
                    .setFlag(constructorObject.get("nationality").getAsString())
                    .build());

            position++;
        }
    }
}
