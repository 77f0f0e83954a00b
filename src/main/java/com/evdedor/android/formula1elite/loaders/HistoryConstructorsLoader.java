/*
 * Fetches one season's constructor standings, turns them into HistoryConstructor records, and
 * hands them to the caller. It then stores them in the database on a background thread. No
 * in-memory copy is kept, unlike the cached standings loaders, so each call sends a new request.
 * Missing fields get placeholder values instead of failing the parse.
 */
package com.evdedor.android.formula1elite.loaders;

import android.content.Context;

import com.evdedor.android.formula1elite.api.database.HistoryConstructorClient;
import com.evdedor.android.formula1elite.api.database.types.HistoryConstructor;
import com.evdedor.android.formula1elite.api.ergast.RemoteRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class HistoryConstructorsLoader {

    /**
     * Set by the first getInstance call only, and later contexts are ignored.
     */
    private static Context context;
    private static HistoryConstructorsLoader instance;

    private HistoryConstructorsLoader(Context context) {
        HistoryConstructorsLoader.context = context;
    }

    public static synchronized HistoryConstructorsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryConstructorsLoader(context);
        }
        return instance;
    }

    public void getConstructors(OnDidLoad<HistoryConstructor> onDidLoad,
                                OnDidError onDidError, int year) {

        // A fresh list per call. parseJsonData fills it, and then the callback and the database
        // insert share it.
        List<HistoryConstructor> buffer = new ArrayList<>();

        RemoteRequest request = new RemoteRequest(context, year);
        request.constructorsStandings(
                (JSONString) -> {
                    try {
                        parseJsonData(JSONString, buffer, year);
                        onDidLoad.finished(buffer);
                        // Runs only after the callback returns normally. If finished throws,
                        // control jumps to the catch, the caller also gets error(), and nothing is
                        // inserted.
                        new Thread(() -> {
                            HistoryConstructorClient.getInstance(context).historyConstructorDao().insertAll(buffer);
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

    private static void parseJsonData(String JSONString, List<HistoryConstructor> constructors,
                                      int year) {

        JsonElement jsonElement = new JsonParser().parse(JSONString);
        int position = 1;

        // Only the first standings list is read. An empty StandingsLists array makes get(0) throw,
        // so the call ends in onDidError.
        JsonArray constructorStandings = jsonElement.getAsJsonObject().getAsJsonObject("MRData")
                .getAsJsonObject("StandingsTable")
                .getAsJsonArray("StandingsLists")
                .get(0).getAsJsonObject().getAsJsonArray("ConstructorStandings");

        for (JsonElement standingData : constructorStandings) {
            JsonObject standingObject = standingData.getAsJsonObject();
            JsonObject constructorObject = standingObject.getAsJsonObject("Constructor");

            HistoryConstructor constructor = new HistoryConstructor();
            constructor.position = position;
            constructor.name = checkStringNull(constructorObject.get("name"));
            constructor.points = checkIntNull(standingObject.get("points"));
            constructor.wins = checkIntNull(standingObject.get("wins"));
            constructor.flag = checkStringNull(constructorObject.get("nationality"));
            constructor.year = year;

            constructors.add(constructor);
            position++;
        }
    }

    /**
     * A missing field becomes "-". An explicit JSON null is a JsonNull, not null, and its
     * getAsString throws.
     */
    private static String checkStringNull(JsonElement element) {
        return element == null ? "-" : element.getAsString();
    }

    /**
     * A missing field gives 0. A decimal is truncated toward zero, so "12.5" becomes 12 and "-0.5"
     * becomes 0.
     */
    private static int checkIntNull(JsonElement element) {
        return element == null ? 0 : (int) element.getAsDouble();
    }
}
