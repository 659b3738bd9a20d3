/*
 * Replacement for BigNews (ha.excited), the incremental-update patcher, written from the app's
 * caller: make(old, new, patch) applies a bsdiff patch to the installed apk and writes the new
 * apk, handing the work to jbsdiff (io.sigpipe.jbsdiff.Patch.patch).
 */
package ha.excited;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BigNews {

    /** 用 patchPath 的差分包把 oldPath 合成为 newPath，成功返回 true */
    public static boolean make(String oldPath, String newPath, String patchPath) {
        OutputStream out = null;
        try {
            byte[] oldBytes = readAll(new File(oldPath));
            byte[] patchBytes = readAll(new File(patchPath));
            File newFile = new File(newPath);
            if (newFile.getParentFile() != null) {
                newFile.getParentFile().mkdirs();
            }
            out = new FileOutputStream(newFile);
            Patch.patch(oldBytes, patchBytes, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    throw new IOException("unexpected end of " + file);
                }
                off += n;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
