// Stand-in for the com.file.zip library (not served by any registry here): a zip entry, handed on
// to Apache Ant's org.apache.tools.zip.
package com.file.zip;

public class ZipEntry {
    final org.apache.tools.zip.ZipEntry entry;

    ZipEntry(org.apache.tools.zip.ZipEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }
}
