/*
 * Extracts every entry of a zip archive under a target prefix, first decoding entry names as GBK
 * and, on any IOException, starting over with UTF-8. Both passes run the same loop. Each entry
 * name is appended to the prefix, and entries whose canonical path falls outside it are skipped.
 * Directories are then created, and files get their parent folders and are overwritten in 1 KB
 * chunks. A failure in the UTF-8 pass is only printed.
 */
package net.fennotia.rophie.common;

import com.file.zip.ZipEntry;
import com.file.zip.ZipFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Unzip
 */
public class Zip {

    /**
     * fileName is used as a plain string prefix. With "/sd/out/", entry "a/b.txt" becomes
     * /sd/out/a/b.txt, while "/sd/out" gives /sd/outa/b.txt.
     */
    public static void unzip_GBK(String path, String fileName) {
        File zipFile = new File(path);
        try (ZipFile zf = new ZipFile(zipFile,"GBK")) {
            Enumeration<ZipEntry> entries = zf.getEntries();
            byte buffer[]=new byte[1024];
            while(entries.hasMoreElements()){
                ZipEntry entry=entries.nextElement();
                File file=new File(fileName+entry.getName());
                if(!isInsideTarget(fileName, file)){
                    continue;
                }
                if(entry.isDirectory()){
                    if(!file.exists()){
                        file.mkdir();
                    }
                }else{
                    if(!file.exists()){
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    InputStream in=zf.getInputStream(entry);
                    BufferedOutputStream out=new BufferedOutputStream(
                            new FileOutputStream(file));
                    int t;
                    while((t=in.read(buffer))>0){
                        out.write(buffer,0,t);
                    }
                    out.flush();
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            // Any IOException in the GBK pass restarts extraction of the whole archive with UTF-8
            // names and overwrites files already written. That includes one thrown by
            // isInsideTarget or one raised partway through a file.
            unzip_utf8(path,fileName);
        }

    }
    
    public static void unzip_utf8(String path, String fileName) {
        File zipFile = new File(path);
        try (ZipFile zf = new ZipFile(zipFile,"UTF-8")) {
            Enumeration<ZipEntry> entries = zf.getEntries();
            byte buffer[]=new byte[1024];
            while(entries.hasMoreElements()){
                ZipEntry entry=entries.nextElement();
                File file=new File(fileName+entry.getName());
                if(!isInsideTarget(fileName, file)){
                    continue;
                }
                if(entry.isDirectory()){
                    if(!file.exists()){
                        file.mkdir();
                    }
                }else{
                    if(!file.exists()){
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    InputStream in=zf.getInputStream(entry);
                    BufferedOutputStream out=new BufferedOutputStream(
                            new FileOutputStream(file));
                    int t;
                    while((t=in.read(buffer))>0){
                        out.write(buffer,0,t);
                    }
                    out.flush();
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts a path strictly below the canonical base. Example: prefix /sd/out/ with entry ../x
     * resolves to /sd/x, which lacks the /sd/out/ prefix, so the entry is skipped.
     */
    private static boolean isInsideTarget(String fileName, File file) throws IOException {
        String base = new File(fileName.isEmpty() ? "." : fileName).getCanonicalPath();
        String target = file.getCanonicalPath();
        if (target.startsWith(base + File.separator)) {
            return true;
        }
        // Covers a prefix without a trailing separator. /sd/out plus a.txt gives /sd/outa.txt,
        // which starts with base /sd/out and differs from it, so it passes; the base path itself
        // never passes.
        boolean endsWithSeparator = fileName.endsWith("/") || fileName.endsWith(File.separator);
        return !fileName.isEmpty() && !endsWithSeparator && target.startsWith(base)
                && !target.equals(base);
    }
}
