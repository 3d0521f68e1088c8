package beldetia.formats.documents.jchemoffice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes content directly into a zip (package) file.
 */
abstract class ZipFileHandler {

    /**
     * Replaces the content of the named entries of the zip file and adds the
     * entries it does not have yet. The other entries are kept as they are.
     * The zip file is rewritten in place.
     *
     * @param zipPath the path of the zip file
     * @param entries the entry names (with or without a leading '/') and their
     *                new content (byte[])
     * @throws IOException if the zip file cannot be read or written, or a
     *                     content is not a byte array
     */
    static void ReplaceZipContent(String zipPath, Hashtable<String, Object> entries) throws IOException {
        // With nothing to replace, the zip file is not even opened, so a missing file raises no
        // error here.
        if (entries == null || entries.isEmpty()) {
            return;
        }

        Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            // Every value is checked before the file is touched, so a bad value leaves the zip
            // file unchanged.
            if (!(entry.getValue() instanceof byte[])) {
                throw new IOException("The content of the zip entry " + entry.getKey() + " is not a byte array.");
            }
            // Names are stored without the leading slash. If both "/a" and "a" are given, the one
            // that comes later in the Hashtable's unspecified order wins.
            contents.put(toEntryName(entry.getKey()), (byte[]) entry.getValue());
        }

        File zip = new File(zipPath);
        // The temporary file is made in the zip's own directory so that the move below stays
        // within one file system.
        File temp = File.createTempFile("zip", ".tmp", zip.getAbsoluteFile().getParentFile());
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                ZipOutputStream output = new ZipOutputStream(new FileOutputStream(temp));
                try {
                    Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                    while (zipEntries.hasMoreElements()) {
                        ZipEntry entryIn = zipEntries.nextElement();
                        String name = toEntryName(entryIn.getName());
                        // The entry keeps its stored name, including any leading slash. Only the
                        // time is carried over, so every entry is written with the stream's
                        // default method, DEFLATED.
                        ZipEntry entryOut = new ZipEntry(entryIn.getName());
                        entryOut.setTime(entryIn.getTime());
                        output.putNextEntry(entryOut);
                        if (contents.containsKey(name)) {
                            // The entry is removed from the map once written. Afterwards the map
                            // holds only the names the zip file lacked. A duplicate name later in
                            // the zip gets its old content.
                            output.write(contents.remove(name));
                        } else {
                            InputStream input = zipFile.getInputStream(entryIn);
                            try {
                                copy(input, output);
                            } finally {
                                input.close();
                            }
                        }
                        output.closeEntry();
                    }
                    // The new entries are appended at the end, in the order the Hashtable gave
                    // them.
                    for (Map.Entry<String, byte[]> entry : contents.entrySet()) {
                        output.putNextEntry(new ZipEntry(entry.getKey()));
                        output.write(entry.getValue());
                        output.closeEntry();
                    }
                } finally {
                    output.close();
                }
            } finally {
                zipFile.close();
            }
            // The move comes only after both files are closed, so the copy is complete when it
            // replaces the original.
            Files.move(temp.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move there is nothing left to delete. After a failure this
            // removes the partial copy and leaves the zip file as it was.
            Files.deleteIfExists(temp.toPath());
        }
    }

    private static String toEntryName(String name) {
        return name.startsWith("/") ? name.substring(1) : name;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }
}
