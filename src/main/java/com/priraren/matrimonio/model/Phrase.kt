package com.priraren.matrimonio.model

/** A wedding phrase: optional title, optional image, text and whether the text is expanded. */
class Phrase(val label: String?, val resourceId: Int?, val text: CharSequence?, var selected: Boolean)
