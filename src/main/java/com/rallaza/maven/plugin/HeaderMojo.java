package com.rallaza.maven.plugin;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;

/** Basisklasse für Mojos die Dateien mit einer Kopfzeile erzeugen. */
public abstract class HeaderMojo extends AbstractMojo
{
  /**
   * See also {@link PrintHeader#generateHeader(Writer, boolean, File, String, String, String, String, Log)} .
   * @parameter
   */
  private boolean generateHeader;

  /**
   * See also {@link PrintHeader#generateHeader(Writer, boolean, File, String, String, String, String, Log)} .
   * @parameter
   */
  private File headerFile;

  /**
   * See also {@link PrintHeader#generateHeader(Writer, boolean, File, String, String, String, String, Log)} .
   * @parameter
   */
  private String headerString = "";

  /**
   * See also {@link PrintHeader#generateHeader(Writer, boolean, File, String, String, String, String, Log)} .
   * @parameter
   */
  private String firstLine = "/** ";

  /**
   * See also {@link PrintHeader#generateHeader(Writer, boolean, File, String, String, String, String, Log)} .
   * @parameter
   */
  private String beforeEachLine = " * ";

  /**
   * See also {@link PrintHeader#generateHeader(Writer, boolean, File, String, String, String, String, Log)} .
   * @parameter
   */
  private String endLine = " */";

  /** Erzeugt einen Header. Die Parameter sind die Attribute dieser Klasse. */
  protected void generateHeader(Writer writer) throws MojoExecutionException, IOException
  {
    PrintHeader.generateHeader(writer, generateHeader, headerFile, headerString, firstLine, beforeEachLine, endLine, getLog());
  }

}
