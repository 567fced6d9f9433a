// Stand-in fuer com.rallaza.common.messages.MessageKey: die Bibliothek ist hier nicht zu haben.
// Enthaelt nur, was die erzeugte Meldungsklasse aufruft.
package com.rallaza.common.messages;

/** Schluessel einer Meldung. */
public class MessageKey
{
  private final String key;

  public MessageKey(String key)
  {
    this.key = key;
  }
}
