/*
 * Room's concrete database for schema version 1, holding a single WeddingItem table. When the
 * database opens, createOpenHelper's delegate creates the schema, or checks that the existing
 * table matches the expected columns. It then records the open handle, starts the invalidation
 * tracker and runs registered callbacks. The invalidation tracker watches WeddingItem so observers
 * learn of writes. clearAllTables empties the table in one transaction. getWeddingItemDao lazily
 * creates and caches one DAO bound to this database.
 */
package com.priraren.matrimonio.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO; volatile so the unlocked null check in getWeddingItemDao sees a fully constructed
   * object.
   */
  private volatile WeddingItemDao _weddingItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The argument 1 is the schema version. The two trailing strings are the identity hashes Room
    // compares against room_master_table on open to detect a schema that differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Creates the schema and records its identity hash
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WeddingItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name1` TEXT NOT NULL, `name2` TEXT NOT NULL, `money` REAL NOT NULL, `note` TEXT NOT NULL, `dateTime` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is the fixed key holding the identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fb1195fb6c3833d0f1a021c22efdc227')");
      }

      // Drops the table and notifies the registered callbacks
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `WeddingItem`");
        // mCallbacks is null when no callbacks were registered, so each callback loop checks it
        // before iterating.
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
        // The handle is stored and the tracker set up before user callbacks run, so a callback
        // that queries or observes finds the database ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before a migration; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the expected WeddingItem table with the one found in the database
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWeddingItem = new HashMap<String, TableInfo.Column>(6);
        // id has primary-key position 1 and is not marked not-null, because an INTEGER PRIMARY KEY
        // AUTOINCREMENT column fills itself when inserted as null.
        _columnsWeddingItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("name1", new TableInfo.Column("name1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("name2", new TableInfo.Column("name2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("money", new TableInfo.Column("money", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // dateTime is the only nullable data column, matching the null a missing date converts to.
        _columnsWeddingItem.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeddingItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeddingItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeddingItem = new TableInfo("WeddingItem", _columnsWeddingItem, _foreignKeysWeddingItem, _indicesWeddingItem);
        final TableInfo _existingWeddingItem = TableInfo.read(_db, "WeddingItem");
        // Any difference in column names, types, nullability or keys fails validation, and the
        // message shows both the expected and the found table definitions.
        if (! _infoWeddingItem.equals(_existingWeddingItem)) {
          return new RoomOpenHelper.ValidationResult(false, "WeddingItem(com.priraren.matrimonio.model.WeddingItem).\n"
                  + " Expected:\n" + _infoWeddingItem + "\n"
                  + " Found:\n" + _existingWeddingItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fb1195fb6c3833d0f1a021c22efdc227", "78c45eddf4756ffd1662928618b580f4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The open helper comes from the factory in the configuration, so the SQLite implementation
    // can be swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, and WeddingItem is
    // the only table tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WeddingItem");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the delete runs synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, so it is committed only after
      // setTransactionSuccessful. If it throws, endTransaction rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WeddingItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public WeddingItemDao getWeddingItemDao() {
    if (_weddingItemDao != null) {
      return _weddingItemDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads racing past the first check create only one
        // DAO.
        if(_weddingItemDao == null) {
          _weddingItemDao = new WeddingItemDaoImpl(this);
        }
        return _weddingItemDao;
      }
    }
  }
}
