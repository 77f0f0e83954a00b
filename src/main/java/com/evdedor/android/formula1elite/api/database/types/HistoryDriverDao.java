/*
 * Declares the Room access contract for stored driver standings: a bulk insert that replaces
 * conflicting rows, a per-year leaderboard ordered by position, and a total row count.
 */
package com.evdedor.android.formula1elite.api.database.types;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface HistoryDriverDao {

    @Insert(onConflict = REPLACE)
    void insertAll(List<HistoryDriver> drivers);

    @Query("SELECT * FROM HistoryDriver WHERE year = :theYear ORDER BY position ASC")
    List<HistoryDriver> getLeaderboard(int theYear);

    @Query("SELECT COUNT(*) FROM HistoryDriver")
    int count();

}
