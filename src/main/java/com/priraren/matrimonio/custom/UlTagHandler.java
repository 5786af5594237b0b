package com.priraren.matrimonio.custom;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml hands over tags it does not render itself. This one turns ul/li into plain-text
 * bullets, one item per line.
 */
public final class UlTagHandler implements Html.TagHandler {
     @Override
      public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    // Add new line character after the list ends
    if ("ul".equals(tag) &&  !opening) output.append("\n");

    // Add bullet character before the start of each list element
    if ("li".equals(tag) && opening) output.append("\n\t\u2022");
  }
}
