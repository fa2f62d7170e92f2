package com.sytevel.core.wear;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Defines the bytes that travel between phone and watch. Every model, and a float[], is JSON in
 * UTF-8 as Gson writes it from the class's fields. An image is sent as a 4-byte big-endian length
 * n, then the image's uri in n bytes of UTF-8, then the image file's bytes (PNG, JPEG, ...).
 */
public class ByteConverter {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for bytes that hold no object of the class: null, empty or not its JSON.
     */
    public static <T> T fromBytes(byte[] bytes, Class<T> cls) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), cls);
        } catch (JsonParseException | NumberFormatException e) {
            return null;
        }
    }

    public static byte[] getBytes(Object object, Class<?> cls) {
        return GSON.toJson(object, cls).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a JSON array of numbers, e.g. [1.5,2.0]; null for bytes that hold none.
     */
    public static float[] fromBytesFloatArray(byte[] bytes) {
        return fromBytes(bytes, float[].class);
    }

    /**
     * Never null: bitmap is null when no image could be decoded, uri too when the bytes are
     * shorter than their uri length says.
     */
    public static BitmapInfo fromBytesBitmap(byte[] bytes) {
        BitmapInfo info = new BitmapInfo();
        if (bytes == null || bytes.length < 4) {
            return info;
        }
        int uriLength = ByteBuffer.wrap(bytes).getInt();
        if (uriLength < 0 || uriLength > bytes.length - 4) {
            return info;
        }
        info.uri = new String(bytes, 4, uriLength, StandardCharsets.UTF_8);
        int imageOffset = 4 + uriLength;
        info.bitmap = BitmapFactory.decodeByteArray(bytes, imageOffset, bytes.length - imageOffset);
        return info;
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    public static class BitmapInfo {
        public Bitmap bitmap;
        public String uri;
    }
}
