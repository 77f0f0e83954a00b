/*
 * Declares the Room access contract for stored constructor standings: a bulk insert that replaces
 * conflicting rows, a per-year leaderboard sorted by position, and a total row count.
 */
package com.evdedor.android.formula1elite.api.database.types;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface HistoryConstructorDao {

    @Insert(onConflict = REPLACE)
    void insertAll(List<HistoryConstructor> teams);

    @Query("SELECT * FROM HistoryConstructor WHERE year = :theYear ORDER BY position ASC")
    List<HistoryConstructor> getLeaderboard(int theYear);

    @Query("SELECT COUNT(*) FROM HistoryConstructor")
    int count();

}
