/*
 * Opens the app database with the user and VideoDraft tables and hands out one lazily created DAO
 * of each kind. createOpenHelper wires a RoomOpenHelper whose delegate creates or drops the tables
 * and forwards create, open and destructive-migration events to the registered callbacks.
 * createInvalidationTracker watches the same two tables so observers learn of writes.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.valrivel.commonmodel.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.valrivel.commonmodel.database.dao.UserDao;
import com.valrivel.commonmodel.database.dao.UserDao_Impl;
import com.valrivel.commonmodel.database.dao.VideoDraftDao;
import com.valrivel.commonmodel.database.dao.VideoDraftDao_Impl;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written into room_master_table when the tables are created, and given to RoomOpenHelper, which
  // compares it with the stored value when the database opens.
  private static final String IDENTITY_HASH = "4a6f1e0c2b9d8e7f6a5b4c3d2e1f0a9b";

  private volatile UserDao _userDao;

  private volatile VideoDraftDao _videoDraftDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version handed to RoomOpenHelper along with the delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userid` INTEGER NOT NULL, `token` TEXT, `faceurl` TEXT, `nickname` TEXT, `viptime` INTEGER NOT NULL, `isvip` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoDraft` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `draft` TEXT, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under that id, overwriting any earlier hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoDraft`");
        // Callbacks are optional, so a null list just skips notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // The tracker is set up on every open, before any callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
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
    // Only the tables named here report changes to observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "VideoDraft");
  }

  @Override
  public void clearAllTables() {
    // Clearing does disk work; assertNotMainThread throws if it is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `VideoDraft`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a DELETE throws, and the deletes stick only if
      // setTransactionSuccessful was reached, so a failure in the second DELETE also rolls back
      // the first.
      super.endTransaction();
      // The checkpoint moves the write-ahead log into the main file so the following VACUUM can
      // shrink it. VACUUM is skipped while an outer transaction is still open, because SQLite
      // cannot run it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    // The volatile field lets the common path skip the lock, and the second check inside the lock
    // stops two threads from each creating a DAO.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public VideoDraftDao getVideoDraftDao() {
    // Uses the same lazy, single-instance creation as getUserDao.
    if (_videoDraftDao != null) {
      return _videoDraftDao;
    } else {
      synchronized(this) {
        if(_videoDraftDao == null) {
          _videoDraftDao = new VideoDraftDao_Impl(this);
        }
        return _videoDraftDao;
      }
    }
  }
}
