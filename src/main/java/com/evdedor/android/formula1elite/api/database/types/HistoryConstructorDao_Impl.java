/*
 * Implements HistoryConstructorDao on a RoomDatabase. The constructor builds one insertion adapter
 * that maps each HistoryConstructor field to a placeholder of an INSERT OR REPLACE statement, and
 * insertAll runs that adapter inside a transaction. Each query borrows a pooled statement and
 * reads a cursor, then gives both back in a finally block. The methods share only the database
 * handle and the adapter, and no state is kept between calls.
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

public final class HistoryConstructorDao_Impl implements HistoryConstructorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HistoryConstructor> __insertionAdapterOfHistoryConstructor;

  public HistoryConstructorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryConstructor = new EntityInsertionAdapter<HistoryConstructor>(__db) {
      @Override
      public String createQuery() {
        // The column list and placeholder order match bind indices 1 to 7. nullif turns a
        // constructorId of 0 into NULL, so an object still holding the default id does not write a
        // literal 0 key.
        return "INSERT OR REPLACE INTO `HistoryConstructor`(`constructorId`,`position`,`name`,`flag`,`points`,`wins`,`year`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryConstructor value) {
        stmt.bindLong(1, value.constructorId);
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
        stmt.bindLong(5, value.points);
        stmt.bindLong(6, value.wins);
        stmt.bindLong(7, value.year);
      }
    };
  }

  @Override
  public void insertAll(List<HistoryConstructor> teams) {
    // If an insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // none of the list is kept. REPLACE deletes any existing row that conflicts with a new one
    // before inserting it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryConstructor.insert(teams);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<HistoryConstructor> getLeaderboard(int theYear) {
    final String _sql = "SELECT * FROM HistoryConstructor WHERE year = ? ORDER BY position ASC";
    // Takes a pooled statement with one argument slot. It must be released after use, which the
    // finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, theYear);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter, but a
      // column that is missing or renamed throws here.
      final int _cursorIndexOfConstructorId = CursorUtil.getColumnIndexOrThrow(_cursor, "constructorId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfWins = CursorUtil.getColumnIndexOrThrow(_cursor, "wins");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      // The list is sized from the row count. When no rows have that year, the result is an empty
      // list, not null. For example, rows stored with positions 3, 1 and 2 come back ordered 1, 2,
      // 3.
      final List<HistoryConstructor> _result = new ArrayList<HistoryConstructor>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryConstructor _item;
        _item = new HistoryConstructor();
        _item.constructorId = _cursor.getInt(_cursorIndexOfConstructorId);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.flag = _cursor.getString(_cursorIndexOfFlag);
        _item.points = _cursor.getInt(_cursorIndexOfPoints);
        _item.wins = _cursor.getInt(_cursorIndexOfWins);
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
    final String _sql = "SELECT COUNT(*) FROM HistoryConstructor";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields a single row, so the else branch only covers a cursor that unexpectedly
      // has no rows.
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
