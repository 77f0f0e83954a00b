/*
 * Holds one process-wide Room database, named history_drivers, whose only table stores
 * HistoryDriver rows and is reached through historyDriverDao(). getInstance creates it on the
 * first call and returns that same object afterwards.
 */
package com.evdedor.android.formula1elite.api.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evdedor.android.formula1elite.api.database.types.HistoryDriver;
import com.evdedor.android.formula1elite.api.database.types.HistoryDriverDao;

/**
 * Past seasons' driver standings, one database for the whole process.
 */
@Database(entities = {HistoryDriver.class}, version = 1, exportSchema = false)
public abstract class HistoryDriverClient extends RoomDatabase {

    private static HistoryDriverClient instance;

    public abstract HistoryDriverDao historyDriverDao();

    public static synchronized HistoryDriverClient getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls still build only one
        // database. The tests reset this field to null between runs, so the next call builds a new
        // database.
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    HistoryDriverClient.class, "history_drivers").build();
        }
        return instance;
    }
}
