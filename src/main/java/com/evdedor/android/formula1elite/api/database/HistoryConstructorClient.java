/*
 * Holds one process-wide Room database, named history_constructors, whose only table stores
 * HistoryConstructor rows and is read and written through historyConstructorDao(). getInstance
 * builds the database on its first call and returns that same object on every later call.
 */
package com.evdedor.android.formula1elite.api.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evdedor.android.formula1elite.api.database.types.HistoryConstructor;
import com.evdedor.android.formula1elite.api.database.types.HistoryConstructorDao;

/**
 * Past seasons' constructor standings, one database for the whole process.
 */
@Database(entities = {HistoryConstructor.class}, version = 1, exportSchema = false)
public abstract class HistoryConstructorClient extends RoomDatabase {

    private static HistoryConstructorClient instance;

    public abstract HistoryConstructorDao historyConstructorDao();

    public static synchronized HistoryConstructorClient getInstance(Context context) {
        // Synchronized with a null check, so two threads making the first call at once still build
        // only one database. The application context is used so that no activity is kept alive by
        // the database.
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    HistoryConstructorClient.class, "history_constructors").build();
        }
        return instance;
    }
}
