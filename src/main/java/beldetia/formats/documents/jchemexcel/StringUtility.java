package beldetia.formats.documents.jchemexcel;

import beldetia.license.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

/**
 * Strings utilities
 */
abstract class StringUtility {

    /**
     * Decodes and expands the gzipped byta array and converts it to a string
     *
     * @param codedZippedString The gzipped molecule structure string
     * @return The decoded and expanded molecule structure as a string
     */
    public static String decodeDecompressString(String codedZippedString) throws IOException, UnsupportedEncodingException {
        byte[] decoded = Base64.decode(codedZippedString);
        if (decoded == null || decoded.length < 4) {
            throw new IOException("Malformed structure data.");
        }

        // Rebuilds the little-endian length prefix, e.g. 2C 01 00 00 gives 300. A top byte of 0x80
        // or more makes it negative, which is rejected below.
        int length = unsignedByteToInt(decoded[0])
                | (unsignedByteToInt(decoded[1]) << 8)
                | (unsignedByteToInt(decoded[2]) << 16)
                | (unsignedByteToInt(decoded[3]) << 24); // little endian
        if (length < 0) {
            throw new IOException("Invalid structure data length.");
        }

        ByteArrayInputStream bStream = new ByteArrayInputStream(decoded, 4, decoded.length - 4);
        GZIPInputStream zipStream = new GZIPInputStream(bStream);
        ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        int remaining = length;
        int read;
        // Reads at most length bytes. Decompressed bytes past that are ignored, and a stream that
        // ends early just gives fewer bytes.
        while (remaining > 0
                && (read = zipStream.read(buffer, 0, Math.min(buffer.length, remaining))) > 0) {
            unzipped.write(buffer, 0, read);
            remaining -= read;
        }
        zipStream.close();
        return new String(unzipped.toByteArray(), "utf8");
    }

    /**
     * Converts signed byte to unsigned integer base
     *
     * @param b The signed byte to convert
     * @return The converted unsigned integer
     */
    private static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Returns an actual column header as column name with letter label
     *
     * @param number The integer position of the actual column
     * @return String format of columnname
     */
    public static String getExcelColumnName(int number) {
        StringBuilder sb = new StringBuilder();
        // Bijective base 26: 0 gives "column A", 25 gives "column Z", 26 gives "column AA", 27
        // gives "column AB". A negative number leaves the letters empty.
        for (int num = number; num >= 0; num = num / 26 - 1) {
            sb.append((char) ('A' + num % 26));
        }

        return String.format("column %s", sb.reverse().toString());
    }
}
