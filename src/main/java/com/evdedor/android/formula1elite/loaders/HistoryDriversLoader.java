/*
 * Fetches one season's driver standings, turns each entry into a HistoryDriver record, and returns
 * the list to the caller. It then writes the list to the database on a background thread. No copy
 * is cached in memory, so every call sends a request. Absent fields fall back to "-" or 0, and a
 * driver without a code gets one derived from the family name.
 */
package com.evdedor.android.formula1elite.loaders;

import android.content.Context;

import com.evdedor.android.formula1elite.api.database.HistoryDriverClient;
import com.evdedor.android.formula1elite.api.database.types.HistoryDriver;
import com.evdedor.android.formula1elite.api.ergast.RemoteRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class HistoryDriversLoader {

    private static Context context;
    private static HistoryDriversLoader instance;

    private HistoryDriversLoader(Context context) {
        HistoryDriversLoader.context = context;
    }

    public static synchronized HistoryDriversLoader getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDriversLoader(context);
        }
        return instance;
    }

    /**
     * Each call is independent, so two calls for one year send two requests, and both results are
     * passed to insertAll.
     */
    public void getDrivers(OnDidLoad<HistoryDriver> onDidLoad, OnDidError onDidError, int year) {

        List<HistoryDriver> buffer = new ArrayList<>();

        RemoteRequest request = new RemoteRequest(context, year);
        request.driverStandings(
                (JSONString) -> {
                    try {
                        parseJsonData(JSONString, buffer, year);
                        onDidLoad.finished(buffer);
                        // Started only after finished returns normally. An exception there routes
                        // to the catch, reports an error and skips the insert.
                        new Thread(() -> {
                            HistoryDriverClient.getInstance(context).historyDriverDao().insertAll(buffer);
                        }).start();
                    } catch (Exception ignored) {
                        // A reply that fails to parse is an error, and nothing is written to the
                        // database.
                        onDidError.error();
                    }
                },
                (error) -> onDidError.error()
        );

    }

    private static void parseJsonData(String JSONString, List<HistoryDriver> drivers,
                                      int year) {

        JsonElement jsonElement = new JsonParser().parse(JSONString);
        int position = 1;

        // An empty StandingsLists array makes get(0) throw, so a season with no standings ends in
        // onDidError rather than an empty list.
        JsonArray driverStandings = jsonElement.getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("StandingsTable")
                .getAsJsonArray("StandingsLists")
                .get(0).getAsJsonObject().getAsJsonArray("DriverStandings");

        for (JsonElement driverData : driverStandings) {

            JsonObject driverObject = driverData.getAsJsonObject();
            JsonObject driverRawData = driverObject.getAsJsonObject("Driver");
            // Only the first team is kept. A missing or empty Constructors array makes this line
            // throw and fails the whole parse.
            JsonObject teamRawData = driverObject.getAsJsonArray("Constructors").get(0).getAsJsonObject();

            HistoryDriver historyDriver = new HistoryDriver();
            historyDriver.position = position;
            // A missing part shows as "-", for example "- Doe".
            historyDriver.name = checkStringNull(driverRawData.get("givenName")) + " " +
                    checkStringNull(driverRawData.get("familyName"));
            historyDriver.flag = checkStringNull(driverRawData.get("nationality"));
            // fixCode sees "-" when the code is absent. The family name passed in may itself be
            // "-", which gives "-" again.
            historyDriver.tag = fixCode(checkStringNull(driverRawData.get("code")), checkStringNull(driverRawData.get("familyName")));
            historyDriver.points = checkIntNull(driverObject.get("points"));
            // Drivers without a permanent number get 0.
            historyDriver.raceNumber = checkIntNull(driverRawData.get("permanentNumber"));
            historyDriver.team = checkStringNull(teamRawData.get("name"));
            historyDriver.birthday = checkStringNull(driverRawData.get("dateOfBirth"));
            historyDriver.wins = checkIntNull(driverObject.get("wins"));
            historyDriver.year = year;

            drivers.add(historyDriver);

            position++;
        }
    }

    private static String checkStringNull(JsonElement element) {
        return element == null ? "-" : element.getAsString();
    }

    private static int checkIntNull(JsonElement element) {
        return element == null ? 0 : (int) element.getAsDouble();
    }

    // Without a driver code, use the first three letters of the last name, or all of a shorter one
    private static String fixCode(String code, String lastName) {
        // A family name "Abcdef" gives "ABC", "Xy" gives "XY", and an empty name gives an empty
        // tag. Upper-casing uses the device's default locale.
        return code.equals("-") ? lastName.toUpperCase().substring(0, Math.min(3, lastName.length())) : code;
    }
}
