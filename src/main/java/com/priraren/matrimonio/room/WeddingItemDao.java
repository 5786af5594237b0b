/*
 * Data access contract for DatedEntry rows: insert one and get its row id, read all, and update or
 * delete several at once.
 */
package com.priraren.matrimonio.room;

import com.priraren.matrimonio.model.DatedEntry;

import java.util.List;

public interface WeddingItemDao {

    long insert(DatedEntry entry);

    List<DatedEntry> getAll();

    void update(DatedEntry... entries);

    void delete(DatedEntry... entries);
}
