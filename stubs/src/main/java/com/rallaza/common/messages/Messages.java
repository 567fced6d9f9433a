// Stand-in fuer com.rallaza.common.messages.Messages: die Bibliothek ist hier nicht zu haben.
// Enthaelt nur, was die erzeugte Meldungsklasse aufruft.
package com.rallaza.common.messages;

import java.util.ResourceBundle;

/** Haelt das ResourceBundle mit den Meldungstexten. */
public class Messages
{
  private static Messages instance;

  private final ResourceBundle bundle;

  private Messages(ResourceBundle bundle)
  {
    this.bundle = bundle;
  }

  /**
   * Laedt das ResourceBundle aus dem Classpath in die Messages-Instanz.
   * @param resourceBundle Name des ResourceBundle
   * @throws java.util.MissingResourceException wenn das Bundle fehlt
   */
  public static void load(String resourceBundle)
  {
    instance = new Messages(ResourceBundle.getBundle(resourceBundle));
  }
}
