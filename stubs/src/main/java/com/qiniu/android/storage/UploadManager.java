// Stand-in for the Qiniu cloud upload service (UploadManager), written from the app's caller
// (base/HttpClient.uploadWithEntity and uploadFile). put() copies the file, under its key, into a
// local store directory that the backend stand-in server serves: the system property
// "qiniu.store.dir", default <java.io.tmpdir>/qiniu-store. The copy runs on a background thread and
// complete() is called on the main thread, as with the real SDK:
// - success: status 200 and {"key":KEY,"hash":ETAG} (ETAG is Qiniu's qetag of the content);
// - null/empty token: status 401, null response (the service refuses it);
// - missing file or I/O error: status -1, null response.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UploadManager {

    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /**
     * The Configuration, and so its zone, is stored but never read here. The real SDK sends each
     * upload to the zone's hosts; this stub always writes to the local store.
     */
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    /**
     * options is never read, so the progress handler, cancellation signal and custom parameters of
     * the real UploadOptions have no effect. An empty file is stored like any other, whereas the
     * real SDK rejects zero-size input.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler handler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultKey = key;
                ResponseInfo info;
                JSONObject response = null;
                if (token == null || token.length() == 0) {
                    info = new ResponseInfo(401, "invalid token");
                } else {
                    // Any non-empty token is accepted. Unlike the real service, no signature,
                    // scope or expiry is checked, and an existing key is always replaced; the real
                    // service refuses to overwrite a key unless the token's scope names it.
                    try {
                        File storeDir = new File(System.getProperty("qiniu.store.dir",
                                new File(System.getProperty("java.io.tmpdir"), "qiniu-store").getPath()));
                        File tmp = File.createTempFile("upload", ".tmp", mkdirs(storeDir));
                        String hash;
                        try {
                            hash = copy(file, tmp);
                            if (resultKey == null) {
                                // 未指定 key 时以 hash 作为 key
                                resultKey = hash;
                            }
                            File target = new File(storeDir, resultKey);
                            mkdirs(target.getParentFile());
                            if ((target.exists() && !target.delete()) || !tmp.renameTo(target)) {
                                throw new IOException("cannot store " + target);
                            }
                        } finally {
                            tmp.delete();
                        }
                        response = new JSONObject();
                        response.put("key", resultKey);
                        response.put("hash", hash);
                        info = new ResponseInfo(200, null);
                    } catch (Exception e) {
                        response = null;
                        info = new ResponseInfo(-1, String.valueOf(e));
                    }
                }
                final String finalKey = resultKey;
                final ResponseInfo finalInfo = info;
                final JSONObject finalResponse = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(finalKey, finalInfo, finalResponse);
                    }
                });
            }
        }).start();
    }

    private static File mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /** 复制文件并计算七牛 etag(每 4MB 一块的 SHA-1) */
    private static String copy(File from, File to) throws IOException, NoSuchAlgorithmException {
        MessageDigest blocks = MessageDigest.getInstance("SHA-1");
        MessageDigest block = MessageDigest.getInstance("SHA-1");
        int blockCount = 0;
        byte[] lastBlockSha1 = null;
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[64 * 1024];
                int inBlock = 0;
                int n;
                while ((n = in.read(buf, 0, Math.min(buf.length, BLOCK_SIZE - inBlock))) > 0) {
                    out.write(buf, 0, n);
                    block.update(buf, 0, n);
                    inBlock += n;
                    if (inBlock == BLOCK_SIZE) {
                        lastBlockSha1 = block.digest();
                        blocks.update(lastBlockSha1);
                        blockCount++;
                        inBlock = 0;
                    }
                }
                if (inBlock > 0 || blockCount == 0) {
                    lastBlockSha1 = block.digest();
                    blocks.update(lastBlockSha1);
                    blockCount++;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        byte[] etag = new byte[21];
        if (blockCount == 1) {
            etag[0] = 0x16;
            System.arraycopy(lastBlockSha1, 0, etag, 1, 20);
        } else {
            etag[0] = (byte) 0x96;
            System.arraycopy(blocks.digest(), 0, etag, 1, 20);
        }
        return Base64.encodeToString(etag, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
