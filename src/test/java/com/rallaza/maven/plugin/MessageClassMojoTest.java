/*
 * Drives MessageClassMojo the way Maven would. setUp writes a properties file that mixes valid and
 * invalid lines and configures the mojo through its setters. Each test then calls execute and
 * checks the Java class written under the generated-sources directory. Parameters without setters
 * are injected by reflection through setField before execute, as Maven injects fields. The tests
 * pin the exact output text, the registration of the compile source root, rewriting only on
 * changed content, temp-file handling and the failure on a missing source file.
 */
package com.rallaza.maven.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests des Goals generateMessageCode, konfiguriert wie von Maven. */
public class MessageClassMojoTest
{
  /**
   * Each test gets a fresh folder, so generated files and timestamps never carry over between
   * tests.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private MessageClassMojo mojo;

  private MavenProject project;

  private File sourceFile;

  private File generatedSourcesDir;

  private File targetFile;

  @Before
  public void setUp() throws Exception
  {
    sourceFile = temp.newFile("messages.properties");
    // The first three lines are a comment, a line without '=' and a line with an empty key, and
    // the expected output makes none of them a constant. 'ok = Fertig' is trimmed to key ok and
    // text Fertig. The bytes are ISO-8859-1, the same encoding generated() reads with.
    Files.write(sourceFile.toPath(), ("# Kommentar=keine Meldung\n"
        + "eine Zeile ohne Trenner\n"
        + "=Wert ohne Schluessel\n"
        + "error.file-not.found=Die Datei konnte nicht gefunden werden, weil das Verzeichnis nicht lesbar ist.\n"
        + "ok = Fertig\n").getBytes(StandardCharsets.ISO_8859_1));
    // This directory is not created here; failsOnMissingSourceFile relies on execute creating it
    // only when it gets past its checks.
    generatedSourcesDir = new File(temp.getRoot(), "generated-sources");
    // The target path is the package com.example.msg turned into directories, followed by the
    // class name and .java.
    targetFile = new File(generatedSourcesDir, "com/example/msg/Meldungen.java");
    // A bare MavenProject lets the first test see exactly which compile source roots execute adds.
    project = new MavenProject();
    mojo = new MessageClassMojo();
    mojo.setSourceFile(sourceFile);
    mojo.setResourceBundle("com.example.messages");
    mojo.setGeneratedSourcesDir(generatedSourcesDir);
    mojo.setClassName("Meldungen");
    mojo.setTargetPackage("com.example.msg");
    mojo.setProject(project);
  }

  /** Setzt ein Feld ohne Setter, wie Maven es tut. */
  static void setField(Object target, String name, Object value) throws Exception
  {
    // Walks from the concrete class up through every superclass, so inherited private fields are
    // found too; the first class declaring the name wins.
    for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
    {
      try
      {
        Field field = type.getDeclaredField(name);
        // Needed because the injected mojo fields can be private.
        field.setAccessible(true);
        field.set(target, value);
        return;
      }
      catch (NoSuchFieldException e)
      {
        // in der Oberklasse weitersuchen
      }
    }
    // Reached only when no class in the hierarchy declares the field.
    throw new NoSuchFieldException(name);
  }

  String generated() throws Exception
  {
    // Decoded as ISO-8859-1 so that umlauts such as in 'für' compare equal with the expected
    // literals.
    return new String(Files.readAllBytes(targetFile.toPath()), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void generatesMessageClassAndAddsCompileSourceRoot() throws Exception
  {
    mojo.execute();

    // The key error.file-not.found becomes ERROR_FILE_NOT_FOUND by upper-casing and turning dots
    // and hyphens into underscores. The long text is wrapped onto a second Javadoc line, and the
    // constants are assigned in the static block after Messages.load.
    assertEquals("package com.example.msg;\n\n"
        + "// $Id: MessageClassMojo.java 351591 2020-03-12 15:48:47Z builduser $\n\n"
        + "// DIESE KLASSE WIRD AUS DER DATEI \n"
        + "// \"" + sourceFile + "\"\n"
        + "// AUTOMATISCH GENERIERT.\n"
        + "// HIER BITTE KEINE ÄNDERUNGEN EINTRAGEN.\n\n"
        + "import com.rallaza.common.messages.Messages;\n\n"
        + "import com.rallaza.common.messages.MessageKey;\n\n"
        + "/**\n"
        + " * Klasse mit Message-IDs für messages.\n"
        + " */\n"
        + "public class Meldungen\n"
        + "{\n"
        + "  /** Message: Die Datei konnte nicht gefunden werden, weil das Verzeichnis \n"
        + "   *           nicht lesbar ist. */\n"
        + "  public static final MessageKey ERROR_FILE_NOT_FOUND;\n\n"
        + "  /** Message: Fertig */\n"
        + "  public static final MessageKey OK;\n\n"
        + "  static\n"
        + "  {\n"
        + "    // in der Messages-Instanz registrieren\n"
        + "    Messages.load(\"com.example.messages\");\n\n"
        + "    ERROR_FILE_NOT_FOUND\n"
        + "         = new MessageKey(\"error.file-not.found\");\n"
        + "    OK\n"
        + "         = new MessageKey(\"ok\");\n"
        + "  }\n\n"
        + "  /** Keine Instanz der Klasse zulassen */\n"
        + "  private Meldungen()\n"
        + "  {\n"
        + "  }\n\n"
        + "}\n", generated());
    // Without this root, Maven would not compile the generated class.
    assertTrue(project.getCompileSourceRoots().contains(generatedSourcesDir.toString()));
  }

  @Test
  public void writesConfiguredHeaderAfterPackageLine() throws Exception
  {
    // generateHeader and headerString have no setters, hence reflection.
    setField(mojo, "generateHeader", true);
    setField(mojo, "headerString", "Kopfzeile");
    mojo.execute();
    // The header sits between the package line and the $Id line, as a one-line comment.
    assertTrue(generated().startsWith("package com.example.msg;\n\n/** Kopfzeile */\n// $Id:"));
  }

  @Test
  public void pluginDescriptorDeclaresHeaderParameters() throws Exception
  {
    // nur Parameter im plugin.xml setzt Maven aus der Konfiguration des Verbrauchers
    String descriptor = new String(Files.readAllBytes(new File(
        getClass().getResource("/META-INF/maven/plugin.xml").toURI()).toPath()), StandardCharsets.UTF_8);
    for (String name : new String[] {"generateHeader", "headerFile", "headerString", "firstLine", "beforeEachLine", "endLine"})
    {
      // The parameter name is the assertion message, so a failure names the missing one.
      assertTrue(name, descriptor.contains("<name>" + name + "</name>"));
    }
  }

  @Test
  public void rewritesTargetOnlyWhenContentChanges() throws Exception
  {
    mojo.execute();
    // Sets a fixed timestamp; the second run with identical input must leave it untouched.
    assertTrue(targetFile.setLastModified(1000000000000L));
    mojo.execute();
    assertEquals(1000000000000L, targetFile.lastModified());

    // A different bundle name changes the generated load call, so this run must rewrite the file
    // and its timestamp.
    mojo.setResourceBundle("com.example.andere");
    mojo.execute();
    assertNotEquals(1000000000000L, targetFile.lastModified());
    assertTrue(generated().contains("Messages.load(\"com.example.andere\");"));
  }

  @Test
  public void writesNoMessagesWithoutInitMessagesInstance() throws Exception
  {
    // Without the Messages instance there is no import and no load call, and the static block
    // starts directly with the first constant.
    setField(mojo, "initMessagesInstance", false);
    mojo.execute();
    String text = generated();
    assertFalse(text.contains("Messages"));
    assertTrue(text.contains("  static\n  {\n    ERROR_FILE_NOT_FOUND\n"));
  }

  @Test
  public void deletesTempFileUnlessDeleteTempFilesIsFalse() throws Exception
  {
    // The temp file sits next to the target with .tmp appended; when kept, its content equals the
    // generated class.
    File tempFile = new File(targetFile.getPath() + ".tmp");
    mojo.execute();
    assertFalse(tempFile.exists());

    // deleteTempFiles takes a String, and "false" keeps the file.
    mojo.setDeleteTempFiles("false");
    mojo.execute();
    assertTrue(tempFile.exists());
    assertEquals(generated(), new String(Files.readAllBytes(tempFile.toPath()), StandardCharsets.ISO_8859_1));
  }

  @Test
  public void failsOnMissingSourceFile() throws Exception
  {
    // This file is never created.
    mojo.setSourceFile(new File(temp.getRoot(), "fehlt.properties"));
    try
    {
      mojo.execute();
      fail("MojoExecutionException erwartet");
    }
    catch (MojoExecutionException e)
    {
      assertTrue(e.getMessage().startsWith("Quelldatei nicht vorhanden"));
    }
    // The source file check must fail before any output directory is created.
    assertFalse(generatedSourcesDir.exists());
  }
}
