/*
 * Checks that ByteConverter turns malformed phone payloads into null models or null float arrays,
 * and image frames into a BitmapInfo whose fields are null, while a well-formed frame still gives
 * its uri and a decoded bitmap. The image() helper writes a four-byte length, then the uri bytes,
 * then the image bytes, so each broken case changes one of those parts. Native graphics mode lets
 * Robolectric decode the PNG into a real bitmap.
 */
package com.sytevel.core.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sytevel.models.wear.VisitStatCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The bytes from the phone that ByteConverter cannot read give no object. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ByteConverterTest {

    @Test
    public void unreadableModelsAndNumbers() {
        // The cases are empty input, text that is not JSON, an array where an object is expected,
        // a non-numeric date, an entryMap that is a number, and an entry with a non-numeric value.
        // Each must come back null and must not throw.
        for (String text : new String[] {"", "not json", "[1,2]", "{\"date\":\"soon\"}", "{\"entryMap\":3}",
                "{\"entryMap\":{\"a\":{\"value\":\"x\"}}}"}) {
            assertNull(text, ByteConverter.fromBytes(text.getBytes(), VisitStatCollection.class));
        }
        assertNull(ByteConverter.fromBytes(null, VisitStatCollection.class));
        assertNull(ByteConverter.fromBytesFloatArray("{}".getBytes()));
        assertNull(ByteConverter.fromBytesFloatArray("[1.5,\"x\"]".getBytes()));
    }

    @Test
    public void unreadableImages() throws Exception {
        // The cases are null, three bytes (too short for the length prefix), a negative length,
        // and a length of 9 over only three uri bytes. Each still returns a BitmapInfo, with both
        // fields null.
        byte[][] broken = {null, {0, 0, 1}, image(-1, "u/a", new byte[0]), image(9, "u/a", new byte[0])};
        for (byte[] bytes : broken) {
            ByteConverter.BitmapInfo info = ByteConverter.fromBytesBitmap(bytes);
            assertNull(info.uri);
            assertNull(info.bitmap);
        }
        // A valid prefix and uri over bytes that do not decode keep the uri and leave only the
        // bitmap null.
        ByteConverter.BitmapInfo garbage = ByteConverter.fromBytesBitmap(image(3, "u/a", "not an image".getBytes()));
        assertEquals("u/a", garbage.uri);
        assertNull(garbage.bitmap);

        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/weather_sun.png"));
        ByteConverter.BitmapInfo read = ByteConverter.fromBytesBitmap(image(3, "u/a", png));
        assertEquals("u/a", read.uri);
        assertEquals(48, read.bitmap.getWidth());
    }

    private static byte[] image(int uriLength, String uri, byte[] image) {
        // The uriLength argument is written as given, so it can disagree with the uri that
        // follows. uri.length() counts chars, which equals bytes for ASCII uris such as "u/a".
        return ByteBuffer.allocate(4 + uri.length() + image.length)
                .putInt(uriLength).put(uri.getBytes()).put(image).array();
    }
}
