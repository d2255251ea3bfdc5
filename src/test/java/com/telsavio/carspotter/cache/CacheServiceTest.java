/*
 * Exercises CacheService on the Robolectric app's storage: string entries keyed by directory and
 * the timestamp saveString returns, bitmaps by name, root files by key, and saveImage copying a
 * URL's content into a directory from getDir.
 */
package com.telsavio.carspotter.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CacheService, the file cache under the ws decorators. */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheService cache = new CacheService(app);

    // Job 6: strings by timestamp: saved, read, listed, counted, deleted one and all.
    @Test
    public void stringsByTimestamp() throws Exception {
        // A directory with no entries counts zero.
        assertEquals(0, cache.getEntryCount("answers"));
        long first = cache.saveString("answers", "{\"n\": 1}");
        // Entries are keyed by timestamp, so the pause keeps the second save from sharing the
        // first one's key.
        Thread.sleep(5);
        long second = cache.saveString("answers", "two");
        assertEquals("{\"n\": 1}", cache.getEntryAsString("answers", first));
        assertEquals("two", cache.getEntryAsString("answers", second));
        // Sorted first, so the order getTimestamps lists them in does not matter.
        assertEquals(Arrays.asList(first, second), cache.getTimestamps("answers").stream().sorted().toList());
        assertEquals(2, cache.getEntryCount("answers"));
        // checkEntry and hasEntry must agree, before and after the delete.
        assertTrue(cache.checkEntry("answers", first) && cache.hasEntry("answers", first));

        cache.deleteEntry("answers", first);
        assertFalse(cache.checkEntry("answers", first) || cache.hasEntry("answers", first));
        assertEquals(Arrays.asList(second), cache.getTimestamps("answers"));
        cache.deleteAllEntries("answers");
        assertEquals(0, cache.getEntryCount("answers"));
    }

    // Job 6: bitmaps and root files saved and read; a missing root file is null.
    @Test
    public void bitmapsAndRootFiles() {
        // A 3 by 2 bitmap must read back with the same size.
        cache.saveBitmap("pics", "car.png", Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        assertTrue(cache.hasEntry("pics", "car.png"));
        Bitmap read = cache.getEntryAsBitmap("pics", "car.png");
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());

        cache.saveInRoot("{\"last\": 1}", "last_id");
        assertEquals("{\"last\": 1}", cache.getFromRoot("last_id"));
        // An absent root file gives null rather than an exception.
        assertNull(cache.getFromRoot("missing"));
    }

    // Job 6: saveImage downloads a URL through ImageClient into the directory.
    @Test
    public void saveImageDownloadsIntoTheDirectory() throws Exception {
        File source = File.createTempFile("car", ".png");
        source.deleteOnExit();
        // A real 4 by 3 PNG in a temp file, fetched through a file: URI so no network is needed.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", source);

        String path = cache.saveImage("pics", source.toURI().toString(), "car.png");
        // saveImage returns the absolute path of the named file inside app.getDir("pics", 0).
        assertEquals(new File(app.getDir("pics", 0), "car.png").getAbsolutePath(), path);
        // The stored file is a byte-for-byte copy of the source.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals(4, cache.getEntryAsBitmap("pics", "car.png").getWidth());

        // A URL to a file that does not exist stores nothing under the given name.
        cache.saveImage("pics", new File(source.getParent(), "gone.png").toURI().toString(), "gone.png");
        assertFalse(cache.hasEntry("pics", "gone.png"));
    }
}
