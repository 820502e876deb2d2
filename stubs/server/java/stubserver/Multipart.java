/*
 * Stand-in for the app's server (see StubServer): splits a multipart/form-data body (the upload
 * of network/UploadFile and the chat file service) into fields and files.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    static void parse(byte[] body, String lowerType, String type, Map<String, String> fields,
                      Map<String, byte[]> files, Map<String, String> fileNames) {
        int b = lowerType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // 部分之间的 CRLF
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            Matcher n = NAME.matcher(head.replace("filename=", "FILENAME:"));
            Matcher f = FILE.matcher(head);
            if (n.find()) {
                String name = n.group(1);
                if (f.find()) {
                    files.put(name, data);
                    fileNames.put(name, f.group(1));
                } else if (!fields.containsKey(name)) {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int skipLine(byte[] a, int from) {
        int i = indexOf(a, new byte[]{'\r', '\n'}, from);
        return i < 0 ? from : i + 2;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (a[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
