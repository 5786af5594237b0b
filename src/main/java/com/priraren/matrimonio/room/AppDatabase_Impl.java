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
  private volatile WeddingItemDao _weddingItemDao;

  @Override
  protected SupportSQLiteOpenHelper a(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Creates the schema and records its identity hash
      @Override
      public void a(SupportSQLiteDatabase _db) {
        _db.a("CREATE TABLE IF NOT EXISTS `WeddingItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name1` TEXT NOT NULL, `name2` TEXT NOT NULL, `money` REAL NOT NULL, `note` TEXT NOT NULL, `dateTime` INTEGER)");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fb1195fb6c3833d0f1a021c22efdc227')");
      }

      // Drops the table and notifies the registered callbacks
      @Override
      public void b(SupportSQLiteDatabase _db) {
        _db.a("DROP TABLE IF EXISTS `WeddingItem`");
        if (g_3 != null) {
          for (int _i = 0, _size = g_3.size(); _i < _size; _i++) {
            g_3.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(SupportSQLiteDatabase _db) {
        if (g_3 != null) {
          for (int _i = 0, _size = g_3.size(); _i < _size; _i++) {
            g_3.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        a_5 = _db;
        internalInitInvalidationTracker(_db);
        if (g_3 != null) {
          for (int _i = 0, _size = g_3.size(); _i < _size; _i++) {
            g_3.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      // Compares the expected WeddingItem table with the one found in the database
      @Override
      protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWeddingItem = new HashMap<String, TableInfo.Column>(6);
        _columnsWeddingItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("name1", new TableInfo.Column("name1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("name2", new TableInfo.Column("name2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("money", new TableInfo.Column("money", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeddingItem.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeddingItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeddingItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeddingItem = new TableInfo("WeddingItem", _columnsWeddingItem, _foreignKeysWeddingItem, _indicesWeddingItem);
        final TableInfo _existingWeddingItem = TableInfo.read(_db, "WeddingItem");
        if (! _infoWeddingItem.equals(_existingWeddingItem)) {
          return new RoomOpenHelper.ValidationResult(false, "WeddingItem(com.priraren.matrimonio.model.WeddingItem).\n"
                  + " Expected:\n" + _infoWeddingItem + "\n"
                  + " Found:\n" + _existingWeddingItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fb1195fb6c3833d0f1a021c22efdc227", "78c45eddf4756ffd1662928618b580f4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.b)
        .name(configuration.c)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.a.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WeddingItem");
  }

  @Override
  public WeddingItemDao getWeddingItemDao() {
    if (_weddingItemDao != null) {
      return _weddingItemDao;
    } else {
      synchronized(this) {
        if(_weddingItemDao == null) {
          _weddingItemDao = new WeddingItemDaoImpl(this);
        }
        return _weddingItemDao;
      }
    }
  }
}
