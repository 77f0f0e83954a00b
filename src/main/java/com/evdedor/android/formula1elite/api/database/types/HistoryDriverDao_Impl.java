/*
 * Implements HistoryDriverDao on a RoomDatabase. One insertion adapter, built in the constructor,
 * binds the twelve HistoryDriver fields to an INSERT OR REPLACE statement, and insertAll runs it
 * for the whole list inside one transaction. getLeaderboard and count each acquire a pooled
 * statement, read a cursor, and close and release both in finally blocks. Only the database handle
 * and the adapter are shared between calls.
 */
package com.evdedor.android.formula1elite.api.database.types;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class HistoryDriverDao_Impl implements HistoryDriverDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HistoryDriver> __insertionAdapterOfHistoryDriver;

  public HistoryDriverDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryDriver = new EntityInsertionAdapter<HistoryDriver>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order must match the bind indices 1 to 12 below. nullif writes a
        // driverId of 0 as NULL so that SQLite generates the key, and the column is named
        // dirverId, as declared in the entity.
        return "INSERT OR REPLACE INTO `HistoryDriver`(`dirverId`,`position`,`name`,`flag`,`nameTag`,`team`,`raceNumber`,`points`,`wins`,`birthday`,`tag`,`year`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryDriver value) {
        // Each String field is bound as SQL NULL when it is null, while int fields are always
        // bound as numbers, so unset ints are stored as 0.
        stmt.bindLong(1, value.driverId);
        stmt.bindLong(2, value.position);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.flag == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.flag);
        }
        if (value.nameTag == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nameTag);
        }
        if (value.team == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.team);
        }
        stmt.bindLong(7, value.raceNumber);
        stmt.bindLong(8, value.points);
        stmt.bindLong(9, value.wins);
        if (value.birthday == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.birthday);
        }
        if (value.tag == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.tag);
        }
        stmt.bindLong(12, value.year);
      }
    };
  }

  @Override
  public void insertAll(List<HistoryDriver> drivers) {
    // A throwing insert skips setTransactionSuccessful, so endTransaction rolls back the whole
    // batch. With REPLACE, a row that conflicts with an existing one replaces it instead of
    // failing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryDriver.insert(drivers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<HistoryDriver> getLeaderboard(int theYear) {
    final String _sql = "SELECT * FROM HistoryDriver WHERE year = ? ORDER BY position ASC";
    // The statement comes from a shared pool with one argument slot. Releasing it in finally
    // returns it to the pool, even when reading the cursor throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, theYear);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Looks the key up under dirverId, the stored column name, not the field name driverId. Any
      // missing column throws before rows are read.
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "dirverId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfNameTag = CursorUtil.getColumnIndexOrThrow(_cursor, "nameTag");
      final int _cursorIndexOfTeam = CursorUtil.getColumnIndexOrThrow(_cursor, "team");
      final int _cursorIndexOfRaceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "raceNumber");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfWins = CursorUtil.getColumnIndexOrThrow(_cursor, "wins");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      // Presized from the cursor count. A year with no rows gives an empty list rather than null,
      // and rows with positions 2, 3, 1 are returned ordered 1, 2, 3.
      final List<HistoryDriver> _result = new ArrayList<HistoryDriver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryDriver _item;
        _item = new HistoryDriver();
        _item.driverId = _cursor.getInt(_cursorIndexOfDriverId);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.flag = _cursor.getString(_cursorIndexOfFlag);
        _item.nameTag = _cursor.getString(_cursorIndexOfNameTag);
        _item.team = _cursor.getString(_cursorIndexOfTeam);
        _item.raceNumber = _cursor.getInt(_cursorIndexOfRaceNumber);
        _item.points = _cursor.getInt(_cursorIndexOfPoints);
        _item.wins = _cursor.getInt(_cursorIndexOfWins);
        _item.birthday = _cursor.getString(_cursorIndexOfBirthday);
        _item.tag = _cursor.getString(_cursorIndexOfTag);
        _item.year = _cursor.getInt(_cursorIndexOfYear);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM HistoryDriver";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, so the fallback of 0 is only reached if
      // the cursor has no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
