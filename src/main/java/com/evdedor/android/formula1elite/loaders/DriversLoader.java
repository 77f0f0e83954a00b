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
                            // The year is cached before parsing starts, so a list left partial by
                            // a parse failure is what later calls get, with no refetch.
                            driversMap.put(year, buffer);
                            try {
                                parseJsonData(JSONString, year);
                                onDidLoad.finished(driversMap.get(year));
                            } catch (Exception ignored) {
                                // Parse errors are swallowed. The caller gets the drivers added
                                // before the failure, possibly none.
                                onDidLoad.finished(driversMap.get(year));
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

        JsonArray driverStandings = jsonElement.getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("StandingsTable")
                .getAsJsonArray("StandingsLists")
                .get(0).getAsJsonObject().getAsJsonArray("DriverStandings");

        for (JsonElement driverData : driverStandings) {

            JsonObject driverObject = driverData.getAsJsonObject();
            JsonObject driverRawData = driverObject.getAsJsonObject("Driver");
            // Only the first listed constructor becomes the team. An empty Constructors array
            // throws and ends the parse at this driver.
            JsonObject teamRawData = driverObject.getAsJsonArray("Constructors").get(0).getAsJsonObject();

            // Every field is required. A missing code or permanentNumber makes get() return null,
            // the call throws, and the list stops here.
            drivers.add(new Driver.Builder(position)
                    .setName(driverRawData.get("givenName").getAsString()
                            + " "
                            + driverRawData.get("familyName").getAsString())
                    .setNameTag(driverRawData.get("code").getAsString())
                    .setFlag(driverRawData.get("nationality").getAsString())
                    .setPoints(driverObject.get("points").getAsInt())
                    .setRaceNumber(driverRawData.get("permanentNumber").getAsInt())
                    .setTeam(teamRawData.get("name").getAsString())
                    .setBirthday(driverRawData.get("dateOfBirth").getAsString())
                    .setWins(driverObject.get("wins").getAsInt())
                    .build());

            position++;
        }
    }
}
