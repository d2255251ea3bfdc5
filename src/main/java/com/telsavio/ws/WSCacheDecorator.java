/*
 * Chooses between network and disk by the device's online state. Online, the wrapped command runs,
 * and a successful run whose "_save" result is true has its "_response" saved under the given
 * directory, with the returned timestamp kept as "_timestamp". Offline, the newest saved entry is
 * replayed through execute(String). An online failure does not fall back to the cache. init must
 * be called after construction, since it creates the result map and sets the wrapped command.
 */
package com.telsavio.ws;

import android.util.Log;

import com.google.inject.Inject;
import com.telsavio.carspotter.cache.CacheService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WSCacheDecorator implements WSCommand {
    private NetSenseService senseService;
    private CacheService cacheService;
    private WSCommand decoratedCmd;
    private String directory;
    private HashMap<String, Object> resultMap;

    @Inject
    public WSCacheDecorator(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    public void init(NetSenseService senseService, WSCommand decoratedOne,
                     String directory) {
        resultMap = new HashMap<String, Object>();
        this.senseService = senseService;
        this.decoratedCmd = decoratedOne;
        this.directory = directory;

    }

    @Override
    public void setParameter(String key, Object value) {
        decoratedCmd.setParameter(key, value);
    }

    @Override
    public boolean execute() {
        boolean result;
        resultMap.remove("_timestamp");
        if (!senseService.isDeviceOnline()) {
            result = tryFromCache();
        } else {
            result = decoratedCmd.execute();
            // The null check comes first so an absent "_save" is read as false instead of failing
            // on unboxing.
            if (result && decoratedCmd.getResult("_save") != null
                    && (Boolean) decoratedCmd.getResult("_save")) {
                long timestamp = cacheService.saveString(directory,
                        (String) decoratedCmd.getResult("_response"));
                resultMap.put("_timestamp", timestamp);
            }
        }
        return result;
    }

    private boolean tryFromCache() {
        Log.d(getClass().getName(), "Trying from cache");
        boolean result;
        // With no entries there is nothing to replay, so offline calls return false.
        if (cacheService.getEntryCount(directory) < 1) {
            result = false;
        } else {
            ArrayList<Long> list = cacheService.getTimestamps(directory);
            Long[] itemList = new Long[list.size()];
            list.toArray(itemList);
            // Sorted ascending so the last element is the newest: timestamps 30, 10, 20 sort to
            // 10, 20, 30 and entry 30 is loaded.
            Arrays.sort(itemList);
            long key = itemList[itemList.length - 1];
            String data = cacheService.getEntryAsString(directory, key);
            result = decoratedCmd.execute(data);
        }
        return result;
    }

    @Override
    public String status() {
        return decoratedCmd.status();
    }

    @Override
    public Object getResult(String key) {
        // Own results such as "_timestamp" shadow the wrapped command's; each run clears the
        // timestamp, so it is set only by a run that saved.
        return resultMap.containsKey(key) ? resultMap.get(key) : decoratedCmd
                .getResult(key);
    }

    @Override
    public boolean execute(String resultString) {
        return decoratedCmd.execute(resultString);
    }
}
