package com.rallaza.maven.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.FileUtils;

/**
 * Liest Meldungsabfolgen(propery-Dateien ein) und erzeugt ein Meldungsklasse mit
 * Meldungsschlüssel als String-Konstanten.
 * @goal generateMessageCode
 */
public class MessageClassMojo extends HeaderMojo
{
  /**
   * property File als Eingabe
   * @required
   * @parameter
   */
  private File sourceFile;

  /**
   * Name der ResourceBundle in dem classpath (Wird benutzt in Messages.load(...))
   * @required
   * @parameter
   */
  private String resourceBundle;

  /**
   * Name des Targetverzeichnisses für die generierten Quellen
   * @required
   * @parameter expression="${project.build.directory}/generated-sources/${project.artifactId}"
   */
  private File generatedSourcesDir;

  /**
   * Klassenname (ohne Paket) für die erzeugte Klasse
   * @required
   * @parameter
   */
  private String className;

  /**
   * Paket der erzeugten Klasse
   * @required
   * @parameter
   */
  private String targetPackage;

  /**
   * @required
   * @parameter expression="${project}"
   */
  private MavenProject project;

  /**
   * Code, um die Instanz in Messages zu registrieren
   * @parameter
   */
  private boolean initMessagesInstance = true;

  /**
   * Das Encoding, in dem die Datei erzeugt werden soll
   * @parameter
   */
  private String encoding;

  /**
   * @parameter
   */
  private boolean deleteTempFiles = true;

  private static final int MAXLINEWIDTH = 80;

  private static final String PROPERTIES_ENCODING_CHARSET = "ISO-8859-1";

  /*
   * (non-Javadoc)
   *
   * @see org.apache.maven.plugin.Mojo#execute()
   */
  public void execute() throws MojoExecutionException
  {
    if ( !sourceFile.exists() )
    {
      throw new MojoExecutionException("Quelldatei nicht vorhanden: " + sourceFile);
    }

    // check gen path
    String packageDir = targetPackage.replace('.', '/');
    File targetDir = new File(generatedSourcesDir, packageDir );
    if ( !targetDir.exists() )
    {
      targetDir.mkdirs();
    }

    File targetFile = new File(targetDir, className + ".java" );
    File tempTargetFile = new File(targetDir, className + ".java.tmp" );
    Writer fileWriter = null;
    try
    {
      // With no encoding configured, the output is written as ISO-8859-1, the same charset used to
      // read the properties file.
      if (encoding == null)
      {
        encoding = PROPERTIES_ENCODING_CHARSET;
      }

      // schreibe in eine temp. Datei, da danach evtl. bestehende Datei geprüft wird
      // ob sie geändert werden muss
      getLog().info("Erzeuge Datei " + tempTargetFile + " im Encoding " + encoding);
      // unbekanntes Encoding vor dem Öffnen melden, sonst bliebe der Stream offen
      "".getBytes(encoding);
      fileWriter = new OutputStreamWriter(new FileOutputStream(tempTargetFile), encoding);

      // Header fuer Quelldatei
      fileWriter.write( "package " + targetPackage.trim() + ";\n\n" );
      generateHeader(fileWriter);
      fileWriter.write( "// $Id: MessageClassMojo.java 351591 2020-03-12 15:48:47Z builduser $\n\n");
      fileWriter.write( "// DIESE KLASSE WIRD AUS DER DATEI \n" );
      fileWriter.write( "// \"" + getSourceFileNameString(false) + "\"\n" );
      fileWriter.write( "// AUTOMATISCH GENERIERT.\n" );
      fileWriter.write( "// HIER BITTE KEINE ÄNDERUNGEN EINTRAGEN.\n\n" );

      // Messages is imported only when the static block uses it.
      if (initMessagesInstance)
      {
        fileWriter.write("import com.rallaza.common.messages.Messages;\n\n");
      }
      fileWriter.write("import com.rallaza.common.messages.MessageKey;\n\n");

      // Klassenkopfkommentar
      fileWriter.write("/**\n");
      fileWriter.write(" * Klasse mit Message-IDs für " + getSourceFileNameString(true) + ".\n");
      fileWriter.write(" */\n");

      fileWriter.write("public class " + className + "\n");
      fileWriter.write("{\n");

      // lese messages.properties ein generiere Code
      generateMessages(fileWriter);

      fileWriter.write("}\n");
      fileWriter.flush();
    }
    catch (IOException e)
    {
      // Errors while writing the temp file are reported against targetFile.
      throw new MojoExecutionException("Datei " + targetFile + " kann nicht geschrieben werden.", e);
    }
    finally
    {
      if ( fileWriter != null )
      {
        try
        {
          // Close errors are ignored; data was already flushed in the try block.
          fileWriter.close();
        }
        catch (IOException e)
        {
          // don't care
        }
      }
    }

    // check if targetFile should be changed
    try
    {
      // An unchanged target is left untouched, so its timestamp stays the same.
      if ( targetFile.exists() && FileUtils.contentEquals(tempTargetFile, targetFile) )
      {
        getLog().info("Datei " + targetFile + " wurde musste nicht erneuert werden");
      }
      else
      {
        getLog().info("Erzeuge Datei " + targetFile);
        FileUtils.copyFile(tempTargetFile, targetFile);
      }
      if (deleteTempFiles)
      {
        // With deleteTempFiles false, the .tmp file stays in the package directory next to the
        // generated source.
        tempTargetFile.delete();
      }
    }
    catch (IOException e)
    {
      throw new MojoExecutionException("Datei " + targetFile + " kann nicht geschrieben werden.", e);
    }

    // Registers the root directory, not targetDir, because the package path lies below it.
    project.addCompileSourceRoot(generatedSourcesDir.toString());
  }

  /**
   * Generiere den Meldungscode.
   */
  private void generateMessages(Writer targetFileWriter) throws IOException
  {
    BufferedReader propertiesReader = null;
    try
    {
      FileInputStream propFileInStream = new FileInputStream(sourceFile);
      // The properties file is always read as ISO-8859-1, independent of the encoding parameter.
      propertiesReader = new BufferedReader(new InputStreamReader(propFileInStream, PROPERTIES_ENCODING_CHARSET));

      // Liste mit Konstruktoren
      List<String> initializerList = new ArrayList<String>();

      // Variablendeklaration
      while (propertiesReader.ready())
      {
        // Line einlesen
        String readLine = propertiesReader.readLine();
        // Only '#' marks a comment line.
        if (readLine.startsWith("#"))
        {
          // Kommentarzeile -> überspringen
          continue;
        }

        // Key und Value trennen char '=' finden und abtrennen
        int trennerPos = readLine.indexOf("=");

        // Skips lines without '=' and lines starting with '=' (empty key).
        if (trennerPos <= 0)
        {
          // keine Zeile mit Key und Value
          continue;
        }
        String key = readLine.substring(0, trennerPos).trim();
        String value = readLine.substring(trennerPos + 1).trim();

        // Kommentar mit dem Meldungstext erzeugen, Zeilen werden bei
        // MAXLINEWIDTH Zeichen umgebrochen, aber nicht innerhalb eines Wortes
        String firstLineStart = "  /** Message: ";
        // Same width as firstLineStart, so continuation text lines up under the message text.
        String nextLineStart = "   *           ";
        String end = " */";

        // firstLineStart is 15 characters and end is 3, so a value of up to 61 characters fits on
        // one line (15 + 61 + 3 = 79 < 80); longer values are wrapped.
        if ((firstLineStart.length() + value.length() + end.length()) < MAXLINEWIDTH)
        {
          targetFileWriter.write(firstLineStart + value + end + "\n");
        }
        else
        {
          StringTokenizer tokenizer = new StringTokenizer(value + end, " \n\r", true);
          // Zeile erstellen
          StringBuffer outputLine = new StringBuffer(MAXLINEWIDTH);
          outputLine.append(firstLineStart);
          while (tokenizer.hasMoreTokens())
          {
            String token = tokenizer.nextToken();
            // A newline token is written as the two characters backslash and n so the comment line
            // is not split.
            if (token.equals("\n"))
            {
              token = "\\n";
            }

            // A space at the start of a continuation line is dropped.
            if (token.equals(" ") && outputLine.toString().equals(nextLineStart))
            {
              // Keine Zeile mit Blank alleine bilden
              continue;
            }
            // A word too long for the remaining width goes to the next line whole, so that line
            // can exceed MAXLINEWIDTH.
            if (token.length() + outputLine.length() < MAXLINEWIDTH)
            {
              outputLine.append(token);
            }
            else
            {
              // Zeile ist zu lang -> in Zielziele schreiben, neue Zeile
              outputLine.append("\n");
              targetFileWriter.write(outputLine.toString());

              // neue Zeile beginnen
              outputLine = new StringBuffer(MAXLINEWIDTH);
              outputLine.append(nextLineStart);
              if (!token.equals(" "))
              {
                outputLine.append(token);
              }
            }
          }
          // Restzeile
          outputLine.append("\n");
          targetFileWriter.write(outputLine.toString());
        }

        String konstante = "  public static final MessageKey ";
        // Turns the key into a constant name, e.g. "error.file-not.found" becomes
        // ERROR_FILE_NOT_FOUND. Other characters are kept, so keys must otherwise form valid
        // identifiers. Keys that map to the same name yield duplicate fields and the generated
        // class will not compile.
        String keyKonst = key.replaceAll("\\.", "_");
        keyKonst = keyKonst.replaceAll("-", "_");
        keyKonst = keyKonst.toUpperCase();
        targetFileWriter.write(konstante + keyKonst + ";\n\n");

        // Fields are final, so they are assigned in the static block; they are collected here
        // because the block is written after all declarations.
        initializerList.add("    " + keyKonst + "\n         = new MessageKey(\"" + key + "\");\n");
      }

      targetFileWriter.write("  static\n");
      targetFileWriter.write("  {\n");
      // Messages.load runs before the keys are created.
      if (initMessagesInstance)
      {
        targetFileWriter.write("    // in der Messages-Instanz registrieren\n");
        targetFileWriter.write("    Messages.load(\"" + resourceBundle + "\");\n");
        targetFileWriter.write("\n");
      }

      for (String initializer : initializerList)
      {
        targetFileWriter.write(initializer);
      }

      targetFileWriter.write("  }\n");
      targetFileWriter.write("\n");
      targetFileWriter.write("  /** Keine Instanz der Klasse zulassen */\n");
      targetFileWriter.write("  private " + className + "()\n");
      targetFileWriter.write("  {\n");
      targetFileWriter.write("  }\n\n");

    }
    finally
    {
      if (propertiesReader != null)
      {
        try
        {
          propertiesReader.close();
        }
        catch (Exception e)
        {
          getLog().warn("Could not close reader", e);
        }
      }
    }
  }

  /**
   * Dateiname der Quelldatei, optional ohne Verzeichnis und Endung
   */
  private String getSourceFileNameString(boolean removeDirAndExtension)
  {
    String sourceFileName = sourceFile.toString();
    // Backslashes become '/' so Windows paths are split too, e.g. "C:\res\messages.properties"
    // gives "messages" when stripped.
    sourceFileName = sourceFileName.replaceAll("\\\\", "/");
    if (removeDirAndExtension)
    {
      if (sourceFileName.indexOf("/") != -1)
      {
        sourceFileName = sourceFileName.substring(
            sourceFileName.lastIndexOf("/") + 1);
      }
      // Runs after the directory is removed, so dots in directory names do not matter.
      if (sourceFileName.indexOf(".") != -1)
      {
        sourceFileName = sourceFileName.substring(
            0, sourceFileName.lastIndexOf("."));
      }
    }
    return sourceFileName;
  }

  // Bean-Properties

  public void setGeneratedSourcesDir(File generatedSourcesDir)
  {
    this.generatedSourcesDir = generatedSourcesDir;
  }

  public void setSourceFile(File sourceFile)
  {
    this.sourceFile = sourceFile;
  }

  public void setResourceBundle(String resourceBundle)
  {
    this.resourceBundle = resourceBundle;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }

  public void setTargetPackage(String targetPackage)
  {
    this.targetPackage = targetPackage;
  }

  public void setProject(MavenProject project)
  {
    this.project = project;
  }

  public void setEncoding (String encoding)
  {
    this.encoding = encoding;
  }

  public void setDeleteTempFiles(String deleteTempFiles)
  {
    // Anything other than "true", ignoring case, including null, sets false.
    this.deleteTempFiles = Boolean.parseBoolean(deleteTempFiles);
  }
}
