package com.evdedor.android.formula1elite.loaders;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evdedor.android.formula1elite.api.Driver;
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
 * Caches driver standings per year for the life of the process. The Context from the first
 * getInstance call is used for every request.
 */
public class DriversLoader {

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, List<Driver>> driversMap = new HashMap<>();
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static DriversLoader instance;

    private DriversLoader(Context context) {
        DriversLoader.context = context;
    }

    public static synchronized DriversLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DriversLoader(context);
        }
        return instance;
    }

    public void getDrivers(OnDidLoad<Driver> onDidLoad, OnDidError onDidError, int year) {

        // On a cache miss this fetches. The lock covers only queueing the request; the response is
        // handled later, outside it.
        if (!driversMap.containsKey(year)) {

            synchronized (this) {
                List<Driver> buffer = new ArrayList<>();

                RemoteRequest request = new RemoteRequest(context, year);
                request.driverStandings(
                        (JSONString) -> {
                            // The year is cached before parsing starts, because parseJsonData
                            // fills the list it finds there.
                            driversMap.put(year, buffer);
                            try {
                                parseJsonData(JSONString, year);
                                onDidLoad.finished(driversMap.get(year));
                            } catch (Exception ignored) {
                                // A reply that fails to parse is an error. Its partial list is
                                // dropped from the cache, so the next call fetches again.
                                driversMap.remove(year);
                                onDidError.error();
                            }
                        },
                        (error) -> {
                            // Nothing is cached on failure, so the next call for this year fetches
                            // again.
                            onDidError.error();
                        }
                );
            }

        } else {
            onDidLoad.finished(driversMap.get(year));
        }
    }

    private static void parseJsonData(String JSONString, int year) {

        List<Driver> drivers = driversMap.get(year);
        JsonElement jsonElement = new JsonParser().parse(JSONString);
        // 1-based position taken from the order of the response array.
        int position = 1;

        // Before a season's first race there is no standings list, and the standings stay empty.
        JsonArray standingsLists = jsonElement.getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("StandingsTable")
                .getAsJsonArray("StandingsLists");
        if (standingsLists.size() == 0) return;
        JsonArray driverStandings = standingsLists
                .get(0).getAsJsonObject().getAsJsonArray("DriverStandings");

        for (JsonElement driverData : driverStandings) {

            JsonObject driverObject = driverData.getAsJsonObject();
            JsonObject driverRawData = driverObject.getAsJsonObject("Driver");
            // Only the first listed constructor becomes the team. An empty Constructors array
            // throws and ends the parse at this driver.
            JsonObject teamRawData = driverObject.getAsJsonArray("Constructors").get(0).getAsJsonObject();

            // Every field is required. A missing code or permanentNumber makes get() return null,
            // the call throws, and the parse fails. Points are read as a double and truncated.
            drivers.add(new Driver.Builder(position)
                    .setName(driverRawData.get("givenName").getAsString()
                            + " "
                            + driverRawData.get("familyName").getAsString())
                    .setNameTag(driverRawData.get("code").getAsString())
                    .setFlag(driverRawData.get("nationality").getAsString())
                    .setPoints((int) driverObject.get("points").getAsDouble())
                    .setRaceNumber(driverRawData.get("permanentNumber").getAsInt())
                    .setTeam(teamRawData.get("name").getAsString())
                    .setBirthday(driverRawData.get("dateOfBirth").getAsString())
                    .setWins(driverObject.get("wins").getAsInt())
                    .build());

            position++;
        }
    }
}
