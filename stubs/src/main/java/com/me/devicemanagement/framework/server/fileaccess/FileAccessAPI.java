// Stand-in for the host's file access: plain files on this machine.
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

public class FileAccessAPI {
    public void writeFile(String fileName, byte[] data) throws IOException {
        Path path = Path.of(fileName);
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        Files.write(path, data);
    }

    public String readFileIntoString(String fileName) throws IOException {
        Path path = Path.of(fileName);
        return Files.exists(path) ? Files.readString(path, StandardCharsets.UTF_8) : null;
    }

    public boolean isFileExists(String fileName) {
        return new File(fileName).exists();
    }

    public boolean deleteFile(String fileName) {
        return new File(fileName).delete();
    }

    public boolean createDirectory(String dirName) {
        return new File(dirName).mkdirs();
    }

    public long lastModified(String fileName) {
        return new File(fileName).lastModified();
    }

    /** The paths of the files in the folder whose names start with the prefix and end with the suffix (null: any). */
    public ArrayList getAllFilesList(String dirName, String prefix, String suffix) {
        ArrayList<String> files = new ArrayList<>();
        File[] children = new File(dirName).listFiles();
        if (children != null) {
            for (File child : children) {
                String name = child.getName();
                if (child.isFile() && (prefix == null || name.startsWith(prefix)) && (suffix == null || name.endsWith(suffix))) {
                    files.add(child.getPath());
                }
            }
        }
        return files;
    }
}
