/*
 * Implements reads and writes for the user table. The constructor prepares one statement each for
 * insert, delete by id, update by id and delete all. bindUser fills the six columns in a fixed
 * order that insert and update share. Each write runs inside a transaction that commits only if
 * setTransactionSuccessful was reached. Each read goes through query, which turns every cursor row
 * into a User.
 */
package com.valrivel.commonmodel.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrivel.commonmodel.database.bean.User;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl extends UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Because of OR ABORT, a User whose userid already exists makes the insert fail with a
        // constraint error instead of replacing the row.
        return "INSERT OR ABORT INTO `user` (`userid`,`token`,`faceurl`,`nickname`,`viptime`,`isvip`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        bindUser(stmt, value);
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so delete removes the row with this userid whatever its other
        // fields hold.
        return "DELETE FROM `user` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.getUserid());
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // There are seven placeholders. The first six take the new values through bindUser, and
        // the seventh is the userid that selects the row. Both come from the same object, so
        // update never changes the key.
        return "UPDATE OR ABORT `user` SET `userid` = ?,`token` = ?,`faceurl` = ?,`nickname` = ?,`viptime` = ?,`isvip` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        bindUser(stmt, value);
        stmt.bindLong(7, value.getUserid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no parameters; acquire and release let calls reuse it.
        return "DELETE from user";
      }
    };
  }

  // Indexes 1 to 6 follow the column order in both the insert and update SQL; changing that order
  // in one place but not the others puts values in the wrong columns.
  private static void bindUser(SupportSQLiteStatement stmt, User value) {
    stmt.bindLong(1, value.getUserid());
    bindText(stmt, 2, value.getToken());
    bindText(stmt, 3, value.getFaceurl());
    bindText(stmt, 4, value.getNickname());
    stmt.bindLong(5, value.getViptime());
    stmt.bindLong(6, value.getIsvip());
  }

  // A null field is stored as SQL NULL through bindNull instead of being passed to bindString.
  private static void bindText(SupportSQLiteStatement stmt, int index, String text) {
    if (text == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, text);
    }
  }

  @Override
  public void insert(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsert(final User user) {
    // super.updateOrInsert decides the steps; wrapping it in one transaction makes them commit or
    // roll back together.
    __db.beginTransaction();
    try {
      super.updateOrInsert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and released in finally, so it goes back for
    // reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public User findUserById(final int userId) {
    final String sql = "SELECT * FROM user WHERE userid = ?";
    // acquire(sql, 1) takes a pooled query with room for one argument, and query releases it after
    // reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    _statement.bindLong(1, userId);
    final List<User> _result = query(_statement);
    // userid is the primary key, so at most one row matches; no match returns null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<User> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM user", 0));
  }

  @Override
  public User getFirst() {
    // Returns null on an empty table. With no ORDER BY, SQLite decides which row comes first when
    // there are several.
    final List<User> _result = query(RoomSQLiteQuery.acquire("select * from user limit 1", 0));
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<User> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws here
      // instead of producing wrong data.
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfFaceurl = CursorUtil.getColumnIndexOrThrow(_cursor, "faceurl");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfViptime = CursorUtil.getColumnIndexOrThrow(_cursor, "viptime");
      final int _cursorIndexOfIsvip = CursorUtil.getColumnIndexOrThrow(_cursor, "isvip");
      // getCount sizes the list exactly; for example, three rows give a capacity of three.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item = new User();
        _item.setUserid(_cursor.getInt(_cursorIndexOfUserid));
        _item.setToken(_cursor.getString(_cursorIndexOfToken));
        _item.setFaceurl(_cursor.getString(_cursorIndexOfFaceurl));
        _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
        _item.setViptime(_cursor.getInt(_cursorIndexOfViptime));
        _item.setIsvip(_cursor.getInt(_cursorIndexOfIsvip));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query goes back to its pool even if mapping a row throws, so
      // _statement must not be used after this method returns.
      _cursor.close();
      _statement.release();
    }
  }
}
