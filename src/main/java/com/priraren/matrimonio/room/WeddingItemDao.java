package com.priraren.matrimonio.room;

import com.priraren.matrimonio.model.DatedEntry;

import java.util.List;

public interface WeddingItemDao {

    long insert(DatedEntry title);

    List<DatedEntry> getAll();

    void update(DatedEntry... title);

    void delete(DatedEntry... title);
}
