package com.rallaza.maven.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;

public class PrintHeader
{
  /** 
   * Methode schreibt den Header ins Output.
   * @param writer Writer, in den geschrieben wird.
   * @param generateHeader Ob ein Header erzeugt werden soll
   * @param headerFile Die Datei, aus der der Header gelesen werden kann.
   * @param headerString String Objekt, welches in die Datei geschrieben werden kann. 
   * @param firstLine Aufbau der ersten Zeile im Kommentar
   * @param beforeEachLine Aufbau bzw. Tokens der darauf folgenden Zeilen im Kommentar
   * @param endLine Aufbau der letzten Zeile im Kommentar
   * @param log logging
   * @throws MojoExecutionException Wenn die Headerdatei nicht vorhanden ist.
   * @throws IOException Fehler beim Lesen oder Schreiben.
   */
  public static void generateHeader( Writer writer, 
      boolean generateHeader, File headerFile, String headerString, 
      String firstLine, String beforeEachLine, String endLine, Log log) 
          throws MojoExecutionException, IOException
  {
    log.debug("generateHeader: " + generateHeader);
    log.debug("headerFile: " + headerFile);
    log.debug("headerString: " + headerString);
    log.debug("firstLine: " + firstLine);
    log.debug("beforeEachLine: " + beforeEachLine);
    log.debug("endLine: " + endLine);

    if (generateHeader) 
    {
      // ArrayList mit den Zeilen, die in die Headerfile geschrieben werden sollen.
      List<String> headerStrings = new ArrayList<String>();

      // The file takes precedence, and headerString is used only when headerFile is null, so an
      // empty file writes no header even if headerString is set.
      if (headerFile != null) 
      {
        try (BufferedReader br = new BufferedReader(new FileReader(headerFile)))
        {
          String thisLine;
          while ((thisLine = br.readLine()) != null) 
          {
            headerStrings.add(thisLine);
          }
        } 
        catch (FileNotFoundException e) 
        {
          // Only a missing file becomes a MojoExecutionException; other read errors propagate as
          // IOException.
          throw new MojoExecutionException("Headerfile nicht vorhanden: " + headerFile);
        }
      } 
      else if (headerString != null && headerString.length() > 0) 
      {
        // The whole string is one header line, even if it contains line breaks.
        headerStrings.add(headerString);
      }

      
      int headerLineSum = headerStrings.size();
      if (headerLineSum > 0) 
      {
        if (headerLineSum == 1) 
        {
          // A single line goes on one line as firstLine + text + endLine, with no blank line after
          // it.
          writeLine(firstLine + headerStrings.get(0) + endLine, writer);
        } 
        else 
        {
          for (int i = 0; i < headerLineSum; i++) 
          {
            String line = headerStrings.get(i);
            if (i == 0) 
            {
              writeLine(firstLine, writer);
              writeLine(beforeEachLine + line, writer);
            } 
            else if ((i + 1) == headerLineSum) 
            {
              writeLine(beforeEachLine + line, writer);
              writeLine(endLine, writer);
              // The blank line follows only a header of two or more lines. For example, three
              // lines give six lines of output: firstLine, three prefixed lines, endLine and the
              // blank line.
              writeLine("", writer);
            } 
            else 
            {
              writeLine(beforeEachLine + line, writer);
            }
          }
        }        
      }
    }
  }

  /**
   * Schreibt eine Zeile mit einem Zeilenumbruch in die Datei.
   * @param line die zu schreibende Zeile
   * @param writer Writer, in den geschrieben wird
   */
  private static void writeLine(String line, Writer writer) throws IOException
  {
    // This always uses "\n", whatever the platform's line separator.
    writer.write(line + "\n");
  }

}
