/*
 * Each instance keeps one file under the cache root, named by keyName, and builds a new
 * CacheService for every read or write. A successful live call overwrites that file with the
 * current "_response", so only the latest body is kept. A failed call passes the stored body to
 * execute(String), and the result is false only when nothing is stored.
 */
package com.telsavio.ws;

import android.content.Context;

import com.telsavio.carspotter.cache.CacheService;

import java.util.Hashtable;

/**
 * Stores the last successful response of the decorated command on disk under
 * keyName, and replays it through the decorated command when a live call fails.
 */
public class LastDiskCacheDecorator implements WSCommand {
    public static final int TOKEN_UPDATE_POLICY = 60;
    private static Hashtable<String, WSCommand> cacheTable = new Hashtable<String, WSCommand>();
    private static Hashtable<String, Long> accessTable = new Hashtable<String, Long>();
    private WSCommand decoratedCmd;
    private int timeSecs;
    private String keyName;
    private Context context;

    public LastDiskCacheDecorator(WSCommand decorated, String keyName,
                                  Context context) {
        this.decoratedCmd = decorated;
        this.keyName = keyName;
        this.context = context;
    }

    @Override
    public void setParameter(String key, Object value) {
        decoratedCmd.setParameter(key, value);
    }

    @Override
    public boolean execute() {
        boolean result;
        if (decoratedCmd.execute()) {
            updateCache();
            result = true;
        } else {
            // A read failure of any Exception type comes back as null, which ends in false like an
            // empty cache.
            String lastPayload = getFromCache();
            if (lastPayload != null) {
                result = decoratedCmd.execute(lastPayload);
            } else {
                result = false;
            }
        }
        return result;
    }

    private final String getFromCache() {
        String data = null;
        try {
            CacheService cs = new CacheService(context);
            try {
                data = cs.getFromRoot(keyName);
            } catch (OutOfMemoryError e) {
                System.gc();
                data = cs.getFromRoot(keyName);
            }
        } catch (Exception e) {
        }
        return data;
    }

    private final void updateCache() {
        CacheService cs = new CacheService(context);
        // Relies on the wrapped command exposing its body as "_response"; BaseWSCommand sets it
        // only after a passing status.
        String payload = (String) decoratedCmd.getResult("_response");
        cs.saveInRoot(payload, keyName);
    }

    @Override
    public Object getResult(String key) {
        return decoratedCmd.getResult(key);
    }

    @Override
    public boolean execute(String resultString) {
        return decoratedCmd.execute(resultString);
    }

    @Override
    public String status() {
        return decoratedCmd.status();
    }
}
