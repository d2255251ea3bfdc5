package com.telsavio.ws;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the picture at a URL into a file.
 */
public class ImageClient {
    private String url;

    public ImageClient(String url) {
        this.url = url;
    }

    /**
     * Returns false, and logs why, when the picture could not be stored.
     */
    public boolean executeRequest(File file) {
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.d("ImageClient", url + ": " + e);
            return false;
        }
    }
}
