/*
 * Puts a disk cache of bitmaps in front of an image-fetching command. The image URL, taken from
 * the last parameter set, names a file under the images directory, and a hit answers from that
 * file without running the wrapped command. On a miss the wrapped command runs and its "bitmap"
 * result is saved for next time.
 */
package com.telsavio.ws;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.telsavio.carspotter.cache.CacheService;

public class ImageCacheDecorator implements WSCommand {

    private final String DIR = "images";
    private WSCommand decoratedCommand;
    private CacheService cacheService;
    private String url;
    private Bitmap cachedBitmap;

    public ImageCacheDecorator(Context context, WSCommand decoratedCommand) {
        this.decoratedCommand = decoratedCommand;
        this.cacheService = new CacheService(context);
    }

    @Inject
    public ImageCacheDecorator(Provider<Context> context) {
        this.cacheService = new CacheService(context.get());
    }

    public void init(WSCommand decoratedCommand) {
        this.decoratedCommand = decoratedCommand;
    }

    @Override
    public void setParameter(String key, Object value) {
        // Every parameter value is taken as the URL, so values must be Strings and the last call
        // decides the cache key.
        this.url = (String) value;
        decoratedCommand.setParameter(key, value);
    }

    protected String urlToFileName(String url) {
        // A URL whose hashCode is -42 maps to img_-42.png; the sign stays in the name.
        return String.format("img_%d.png", url.hashCode());
    }

    @Override
    public boolean execute() {
        boolean result;
        if (isInCache()) {
            getFromCache();
            result = true;
        } else {
            // Cleared so getResult falls through to the wrapped command's fresh bitmap instead of
            // one from an earlier hit.
            cachedBitmap = null;
            result = decoratedCommand.execute();
            if (result) {
                Bitmap bitmap = (Bitmap) decoratedCommand.getResult("bitmap");
                saveToCache(bitmap);
            }
        }
        return result;
    }

    private void saveToCache(Bitmap bitmap) {
        cacheService.saveBitmap(DIR, urlToFileName(url), bitmap);
    }

    private void getFromCache() {
        cachedBitmap = cacheService.getEntryAsBitmap(DIR, urlToFileName(url));
    }

    private boolean isInCache() {
        String key = urlToFileName(url);
        return cacheService.hasEntry(DIR, key);
    }


    @Override
    public boolean execute(String resultString) {
        // Replays are not supported here: this always returns false, and status() always returns
        // null.
        return false;
    }

    @Override
    public String status() {
        return null;
    }

    @Override
    public Object getResult(String key) {
        // A bitmap loaded from the cache answers "bitmap"; other keys go to the wrapped command.
        return (cachedBitmap != null && "bitmap".equals(key) ? cachedBitmap : decoratedCommand
                .getResult(key));
    }

}
