/*
 * Stores and reads account records for Xtream connections in a Room-managed SQLite table.
 * insertAll and deleteAll each run inside a transaction on the shared RoomDatabase in __db. The
 * insertion adapter and the delete statement are built once in the constructor and reused on every
 * call. getXstreamUserInfo maps the first row matching a connection id into a model, or returns
 * null when no row matches.
 */
package com.dorvobex.iptv.player.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvobex.iptv.player.models.XstreamUserInfoModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DaosXstreamUserInfoDao_Impl implements Daos.XstreamUserInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfXstreamUserInfoModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DaosXstreamUserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfXstreamUserInfoModel = new EntityInsertionAdapter<XstreamUserInfoModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a uid of 0 as NULL so the database picks the key; a model with uid 5
        // is stored as 5. OR ABORT makes a constraint conflict throw instead of silently replacing
        // the row.
        return "INSERT OR ABORT INTO `XstreamUserInfoModel`(`uid`,`connection_id`,`user_name`,`account_status`,`expiry_date`,`is_trial`,`active_connection`,`created_at`,`max_connection`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XstreamUserInfoModel value) {
        // Bind positions 1 to 9 must follow the column order in the INSERT text above, so adding a
        // column means changing both places.
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getConnection_id());
        // Each nullable string is bound explicitly as SQL NULL, because bindString does not accept
        // a null value.
        if (value.getUser_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_name());
        }
        if (value.getAccount_status() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccount_status());
        }
        if (value.getExpiry_date() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExpiry_date());
        }
        if (value.getIs_trial() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIs_trial());
        }
        if (value.getActive_connection() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getActive_connection());
        }
        if (value.getCreated_at() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreated_at());
        }
        if (value.getMax_connection() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMax_connection());
        }
      }
    };
    // SharedSQLiteStatement compiles the DELETE once and hands the same statement out through
    // acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE From XstreamUserInfoModel";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(XstreamUserInfoModel... xstreamUserInfoModels) {
    // Inserting the whole varargs batch in one transaction makes it all or nothing: if the third
    // of three rows throws, setTransactionSuccessful is skipped and endTransaction rolls back the
    // first two.
    __db.beginTransaction();
    try {
      __insertionAdapterOfXstreamUserInfoModel.insert(xstreamUserInfoModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released in finally, so it goes
    // back for reuse even when the delete throws.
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
  public XstreamUserInfoModel getXstreamUserInfo(long connId) {
    final String _sql = "SELECT * From XstreamUserInfoModel WHERE connection_id = ?";
    // The pooled query is sized for one bind argument, and the connection id fills position 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, connId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before any row is read, and a missing column throws
      // here.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfConnectionId = _cursor.getColumnIndexOrThrow("connection_id");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("user_name");
      final int _cursorIndexOfAccountStatus = _cursor.getColumnIndexOrThrow("account_status");
      final int _cursorIndexOfExpiryDate = _cursor.getColumnIndexOrThrow("expiry_date");
      final int _cursorIndexOfIsTrial = _cursor.getColumnIndexOrThrow("is_trial");
      final int _cursorIndexOfActiveConnection = _cursor.getColumnIndexOrThrow("active_connection");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfMaxConnection = _cursor.getColumnIndexOrThrow("max_connection");
      final XstreamUserInfoModel _result;
      // Only the first row is used, so any further rows with the same connection_id are ignored.
      if(_cursor.moveToFirst()) {
        _result = new XstreamUserInfoModel();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setConnection_id(_cursor.getLong(_cursorIndexOfConnectionId));
        _result.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _result.setAccount_status(_cursor.getString(_cursorIndexOfAccountStatus));
        _result.setExpiry_date(_cursor.getString(_cursorIndexOfExpiryDate));
        _result.setIs_trial(_cursor.getString(_cursorIndexOfIsTrial));
        _result.setActive_connection(_cursor.getString(_cursorIndexOfActiveConnection));
        _result.setCreated_at(_cursor.getString(_cursorIndexOfCreatedAt));
        _result.setMax_connection(_cursor.getString(_cursorIndexOfMaxConnection));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is returned to the pool, on both the normal
      // path and the exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
