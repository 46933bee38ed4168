// Stand-in for the IDE's FileUtil: the file helpers the plug-in calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

public class FileUtil {
  /**
   * Keeps letters, digits and "_-.@ " and drops every other character.
   */
  public static String sanitizeFileName(String name) {
    return name.replaceAll("[^\\p{L}\\p{N}_\\-.@ ]", "");
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar);
  }

  /**
   * Copies the files and folders inside fromDir into toDir, replacing files of the same name.
   */
  public static void copyDirContent(File fromDir, File toDir) throws IOException {
    Path from = fromDir.toPath();
    try (Stream<Path> paths = Files.walk(from)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        Path target = toDir.toPath().resolve(from.relativize(path).toString());
        if (Files.isDirectory(path)) {
          Files.createDirectories(target);
        }
        else {
          Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  public static String loadTextAndClose(InputStream stream) throws IOException {
    try (stream) {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public static void writeToFile(File file, String text) throws IOException {
    createParentDirs(file);
    Files.writeString(file.toPath(), text);
  }

  public static void appendToFile(File file, String text) throws IOException {
    createParentDirs(file);
    Files.writeString(file.toPath(), text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }

  public static boolean createParentDirs(File file) {
    File parent = file.getParentFile();
    return parent == null || parent.isDirectory() || parent.mkdirs();
  }
}
