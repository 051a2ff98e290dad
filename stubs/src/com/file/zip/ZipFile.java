// Stand-in for the com.file.zip library (not served by any registry here): reads a zip whose entry
// names are in the given encoding, handed on to Apache Ant's org.apache.tools.zip. Names that the
// encoding cannot decode fail with an IOException.
package com.file.zip;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class ZipFile implements Closeable {
    private final org.apache.tools.zip.ZipFile zipFile;

    public ZipFile(File file, String encoding) throws IOException {
        zipFile = new org.apache.tools.zip.ZipFile(file, encoding);
    }

    public Enumeration<ZipEntry> getEntries() {
        final Enumeration<org.apache.tools.zip.ZipEntry> entries = zipFile.getEntries();
        return new Enumeration<ZipEntry>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public ZipEntry nextElement() {
                return new ZipEntry(entries.nextElement());
            }
        };
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return zipFile.getInputStream(entry.entry);
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
