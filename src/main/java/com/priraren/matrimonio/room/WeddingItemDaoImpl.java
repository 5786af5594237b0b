/*
 * Room implementation of WeddingItemDao that maps each DatedEntry onto a WeddingItem row. Title,
 * detail, score, note and date go to name1, name2, money, note and dateTime, with the date stored
 * as epoch millis through DateConverters. The constructor prepares one binding adapter per write
 * statement. Each write method wraps its adapter in a transaction on the shared RoomDatabase.
 * getAll reads every row through a cursor and rebuilds entries in the same column order.
 */
package com.priraren.matrimonio.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.priraren.matrimonio.model.DatedEntry;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class WeddingItemDaoImpl implements WeddingItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatedEntry> __insertionAdapterOfDatedEntry;

  private final EntityDeletionOrUpdateAdapter<DatedEntry> __deletionAdapterOfDatedEntry;

  private final EntityDeletionOrUpdateAdapter<DatedEntry> __updateAdapterOfDatedEntry;

  public WeddingItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the six columns in statement order. A null id binds NULL, which makes SQLite assign
    // the next autoincrement id, for example after rows 1 and 2 the new row gets 3.
    this.__insertionAdapterOfDatedEntry = new EntityInsertionAdapter<DatedEntry>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, DatedEntry value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDetail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDetail());
        }
        // score is a primitive double, so it needs no null branch and always fills money.
        stmt.bindDouble(4, value.getScore());
        if (value.getNote() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNote());
        }
        // A DateTime becomes its epoch millis, for example the epoch itself gives 0, and a null
        // date is stored as NULL.
        final Long _tmp = DateConverters.toLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }

      @Override
      public String createQuery() {
        // INSERT OR REPLACE means an entry whose id already exists overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `WeddingItem` (`id`,`name1`,`name2`,`money`,`note`,`dateTime`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfDatedEntry = new EntityDeletionOrUpdateAdapter<DatedEntry>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, DatedEntry value) {
        // Only the id is bound, because rows are matched for deletion by primary key alone.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `WeddingItem` WHERE `id` = ?";
      }
    };
    // Binds the same six SET values as insert, then the id again as the seventh parameter for the
    // WHERE clause.
    this.__updateAdapterOfDatedEntry = new EntityDeletionOrUpdateAdapter<DatedEntry>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, DatedEntry value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDetail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDetail());
        }
        stmt.bindDouble(4, value.getScore());
        if (value.getNote() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNote());
        }
        final Long _tmp = DateConverters.toLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // Binding for the WHERE clause
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement. A row whose id matches nothing
        // is left unchanged without an error.
        return "UPDATE OR ABORT `WeddingItem` SET `id` = ?,`name1` = ?,`name2` = ?,`money` = ?,`note` = ?,`dateTime` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public long insert(DatedEntry entry) {
    // Throws if called from a suspending Room transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned, or the given id when one was set.
      long _result = __insertionAdapterOfDatedEntry.insertAndReturnId(entry);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DatedEntry> getAll() {
    // SQLite treats table names case-insensitively, so the lowercase name still reads the
    // WeddingItem table.
    final String _sql = "SELECT * FROM weddingItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop. A missing column throws instead
      // of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      // The list is sized from the row count up front; an empty table gives an empty list, not
      // null.
      final List<DatedEntry> _result = new ArrayList<DatedEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DatedEntry _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpName1;
        // name1, name2 and note are declared NOT NULL, so they are read without a null check.
        _tmpName1 = _cursor.getString(_cursorIndexOfName1);
        final String _tmpName2;
        _tmpName2 = _cursor.getString(_cursorIndexOfName2);
        final double _tmpMoney;
        _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final DateTime _tmpDateTime;
        final Long _tmp;
        // A NULL dateTime stays null through toDateTime instead of becoming a 0 timestamp.
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDateTime);
        }
        _tmpDateTime = DateConverters.toDateTime(_tmp);
        _item = new DatedEntry(_tmpId,_tmpName1,_tmpName2,_tmpMoney,_tmpNote,_tmpDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws, so neither
      // leaks.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(DatedEntry... entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given entries are updated in one transaction, so either every update commits or none
      // does.
      __updateAdapterOfDatedEntry.handleMultiple(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DatedEntry... entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entry whose id matches no row is skipped; the others in the same call are still
      // deleted.
      __deletionAdapterOfDatedEntry.handleMultiple(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
