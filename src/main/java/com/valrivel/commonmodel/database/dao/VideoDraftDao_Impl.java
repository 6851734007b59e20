/*
 * Stores and reads VideoDraft rows through Room. The constructor builds three statement adapters
 * once, all on the same database. insert, delete and update each run one adapter inside its own
 * transaction, and getAll reads every row back, newest first. Columns are bound in the order id,
 * draft, time for both insert and update.
 */
package com.valrivel.commonmodel.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrivel.commonmodel.database.bean.VideoDraft;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDraftDao_Impl extends VideoDraftDao {
  // The database shared by all three adapters and by getAll; it supplies the transactions and the
  // cursor.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VideoDraft> __insertionAdapterOfVideoDraft;

  private final EntityDeletionOrUpdateAdapter<VideoDraft> __deletionAdapterOfVideoDraft;

  private final EntityDeletionOrUpdateAdapter<VideoDraft> __updateAdapterOfVideoDraft;

  public VideoDraftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoDraft = new EntityInsertionAdapter<VideoDraft>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL when the id is 0 and the id itself otherwise, so a draft with id
        // 0 is inserted with id NULL while id 7 is inserted as 7. OR ABORT makes a conflicting row
        // throw, which leaves the surrounding transaction unmarked and rolled back.
        return "INSERT OR ABORT INTO `VideoDraft` (`id`,`draft`,`time`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDraft value) {
        stmt.bindLong(1, value.getId());
        // A null draft is bound as SQL NULL rather than passed to bindString.
        if (value.getDraft() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDraft());
        }
        stmt.bindLong(3, value.getTime());
      }
    };
    this.__deletionAdapterOfVideoDraft = new EntityDeletionOrUpdateAdapter<VideoDraft>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; other fields of the passed draft are ignored, and an id
        // with no row deletes nothing.
        return "DELETE FROM `VideoDraft` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDraft value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfVideoDraft = new EntityDeletionOrUpdateAdapter<VideoDraft>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `VideoDraft` SET `id` = ?,`draft` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDraft value) {
        stmt.bindLong(1, value.getId());
        if (value.getDraft() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDraft());
        }
        stmt.bindLong(3, value.getTime());
        // Parameter 4 is the WHERE key and repeats parameter 1, so the row keeps its id. If no row
        // has that id, nothing is updated.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insert(final VideoDraft videoDraft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoDraft.insert(videoDraft);
      // The transaction is marked successful only after the adapter returns; if it throws,
      // endTransaction in finally rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VideoDraft videoDraft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoDraft.handle(videoDraft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VideoDraft videoDraft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVideoDraft.handle(videoDraft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoDraft> getAll() {
    // SQLite table names are case-insensitive, so videoDraft reads the VideoDraft table. Rows come
    // out largest time first: times 100, 300 and 200 are returned as 300, 200, 100.
    final String sql = "SELECT * FROM videoDraft order by time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, and a missing column throws
      // at this point.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "draft");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<VideoDraft> _result = new ArrayList<VideoDraft>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoDraft _item;
        _item = new VideoDraft();
        // Each row fills a new VideoDraft through its setters, so every list entry is a separate
        // object.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setDraft(_cursor.getString(_cursorIndexOfDraft));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
