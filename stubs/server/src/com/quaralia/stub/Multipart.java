// Part of the stand-in for the platform REST server (the real one can't be had): a minimal
// multipart/form-data parser for the stub's upload endpoints.
package com.quaralia.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Multipart {
    /** One part: its form field name, the file name if it is a file part (else null), its content type and bytes. */
    record Part(String name, String filename, String contentType, byte[] data) {}

    private Multipart() {}

    /** Boundary from a Content-Type header such as {@code multipart/form-data; boundary="abc"}, or null. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) return null;
        for (String p : contentType.split(";")) {
            String s = p.trim();
            if (s.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = s.substring(9).trim();
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    /** Parses a multipart body; throws IllegalArgumentException when it is malformed. */
    static List<Part> parse(String contentType, byte[] body) {
        String boundary = boundary(contentType);
        if (boundary == null) throw new IllegalArgumentException("not multipart or no boundary");
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, dash, 0);
        if (pos < 0) throw new IllegalArgumentException("no opening boundary");
        pos += dash.length;
        while (true) {
            if (startsWith(body, pos, "--")) return parts;          // closing boundary
            if (!startsWith(body, pos, "\r\n")) throw new IllegalArgumentException("bad boundary line");
            pos += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) throw new IllegalArgumentException("unterminated part headers");
            String name = null, filename = null, type = null;
            for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-type")) type = value;
                if (key.equals("content-disposition")) {
                    name = attribute(value, "name");
                    filename = attribute(value, "filename");
                }
            }
            int dataStart = headEnd + 4;
            int dataEnd = indexOf(body, delim, dataStart);
            if (dataEnd < 0) throw new IllegalArgumentException("unterminated part");
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            parts.add(new Part(name, filename, type, data));
            pos = dataEnd + delim.length;
        }
    }

    /** Value of {@code key="..."} (or unquoted) in a Content-Disposition header value. */
    private static String attribute(String header, String key) {
        for (String p : header.split(";")) {
            String s = p.trim();
            int eq = s.indexOf('=');
            if (eq < 0 || !s.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String v = s.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    private static boolean startsWith(byte[] a, int at, String s) {
        if (at + s.length() > a.length) return false;
        for (int i = 0; i < s.length(); i++) if (a[at + i] != s.charAt(i)) return false;
        return true;
    }

    private static int indexOf(byte[] a, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (a[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
