package com.rallaza.maven.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Regeln von PrintHeader.generateHeader. */
public class PrintHeaderTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Only the three varying inputs are parameters; the delimiters and a console log stay fixed.
   */
  private String header(boolean generateHeader, File headerFile, String headerString) throws Exception
  {
    StringWriter writer = new StringWriter();
    PrintHeader.generateHeader(writer, generateHeader, headerFile, headerString, "/*", " ** ", " */", new SystemStreamLog());
    return writer.toString();
  }

  private File headerFile(String content) throws Exception
  {
    File file = temp.newFile();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
    return file;
  }

  @Test
  public void writesOneLineAsFirstLineTextEndLine() throws Exception
  {
    // A single line is written as firstLine, text and endLine on one line, with no blank line
    // after.
    assertEquals("/*Kopf */\n", header(true, null, "Kopf"));
  }

  @Test
  public void writesSeveralLinesFromFileWithBlankLineAfter() throws Exception
  {
    // Several lines put firstLine and endLine on their own lines, prefix each text line with " **
    // " and add one blank line after.
    assertEquals("/*\n ** eins\n ** zwei\n ** drei\n */\n\n", header(true, headerFile("eins\nzwei\ndrei\n"), "Kopf"));
  }

  @Test
  public void takesFileBeforeString() throws Exception
  {
    // The file wins even when a string is also given.
    assertEquals("/*aus Datei */\n", header(true, headerFile("aus Datei\n"), "aus String"));
  }

  @Test
  public void failsOnMissingHeaderFile() throws Exception
  {
    try
    {
      // A missing file is an error, not a fallback to headerString.
      header(true, new File(temp.getRoot(), "fehlt.txt"), "Kopf");
      fail("MojoExecutionException erwartet");
    }
    catch (MojoExecutionException e)
    {
      assertTrue(e.getMessage().startsWith("Headerfile nicht vorhanden"));
    }
  }

  @Test
  public void writesNothingWithoutGenerateHeader() throws Exception
  {
    // With generateHeader false nothing is written, even though both file and string are set.
    assertEquals("", header(false, headerFile("eins\nzwei\n"), "Kopf"));
  }
}
