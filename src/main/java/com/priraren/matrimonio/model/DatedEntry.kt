package com.priraren.matrimonio.model

import org.joda.time.DateTime

/** A saved wedding: the two names, the gift (score), a note and the date; sorted by date, undated last. */
class DatedEntry(
    var id: Long? = null,
    var title: String = "",
    var detail: String = "",
    var score: Double = 0.0,
    var note: String = "",
    var date: DateTime? = null
) : Comparable<DatedEntry> {

    override fun compareTo(other: DatedEntry): Int {
        val mine = date
        val theirs = other.date
        return when {
            mine == null -> if (theirs == null) 0 else 1
            theirs == null -> -1
            else -> mine.compareTo(theirs)
        }
    }
}
