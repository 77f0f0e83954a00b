/*
 * Supplies the concrete database behind HistoryDriverClient. Opening runs through a RoomOpenHelper
 * whose delegate creates the HistoryDriver table, its index and Room's master table on a fresh
 * file. On each open the delegate stores the handle and starts invalidation tracking for the
 * HistoryDriver table, then notifies the registered callbacks. clearAllTables empties that table
 * off the main thread. historyDriverDao hands every caller one shared HistoryDriverDao_Impl bound
 * to this database.
 */
package com.evdedor.android.formula1elite.api.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evdedor.android.formula1elite.api.database.types.HistoryDriverDao;
import com.evdedor.android.formula1elite.api.database.types.HistoryDriverDao_Impl;

import java.util.HashMap;
import java.util.Set;

public final class HistoryDriverClient_Impl extends HistoryDriverClient {
  /**
   * Stored in Room's master table at creation and given to RoomOpenHelper as both identity hashes,
   * so the schema recorded in an existing file can be compared with it when the file opens.
   */
  private static final String IDENTITY_HASH = "5d7c3a0e8f1b4c2a9e6d0b7f3a1c8e42";

  /**
   * Marked volatile so that the unlocked read in historyDriverDao() sees a DAO published inside
   * the synchronized block.
   */
  private volatile HistoryDriverDao _historyDriverDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // dirverId is the AUTOINCREMENT key, so a row inserted with a NULL id gets the next
        // number. The integers position, raceNumber, points, wins and year are NOT NULL. The TEXT
        // columns may hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryDriver` (`dirverId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL, `name` TEXT, `flag` TEXT, `nameTag` TEXT, `team` TEXT, `raceNumber` INTEGER NOT NULL, `points` INTEGER NOT NULL, `wins` INTEGER NOT NULL, `birthday` TEXT, `tag` TEXT, `year` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_HistoryDriver_dirverId` ON `HistoryDriver` (`dirverId`)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // The master-table row is written in the same creation pass, so a new file carries its
        // identity hash from the start.
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `HistoryDriver`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Tracking begins on this handle before any registered callback sees the opened database.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are removed before a migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Watches HistoryDriver alone. The empty maps declare no FTS shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HistoryDriver");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since everything below is disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `HistoryDriver`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint happens even when the delete failed. VACUUM is left out
      // while an enclosing transaction is still open, because SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HistoryDriverDao historyDriverDao() {
    // The first check avoids the lock once the DAO exists. The second check, under the lock, makes
    // sure only one DAO is ever created for this database.
    if (_historyDriverDao != null) {
      return _historyDriverDao;
    } else {
      synchronized(this) {
        if(_historyDriverDao == null) {
          _historyDriverDao = new HistoryDriverDao_Impl(this);
        }
        return _historyDriverDao;
      }
    }
  }
}
