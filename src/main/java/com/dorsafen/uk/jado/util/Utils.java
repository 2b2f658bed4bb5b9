/*
 * Static helpers that read optional values from a React Native ReadableMap with fallbacks,
 * estimate how much heap the JVM can still grow into, gunzip a byte array and turn a hex string
 * into bytes; each method stands alone and no state is shared between them.
 */
package com.dorsafen.uk.jado.util;

import com.facebook.react.bridge.ReadableMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class Utils {

  public static boolean getBooleanOrDefault(ReadableMap map, String key, boolean defaultBoolean){ 
   // A null map counts the same as a missing key, so the caller's default comes back in both
   // cases.
   if(map == null || !map.hasKey(key)){ 
       return defaultBoolean;
    } 
   
    return map.getBoolean(key);
    }

    public static String getStringOrDefault(ReadableMap map, String key, String defaultValue){
        if(map == null || !map.hasKey(key)){
            return defaultValue;
        }

        return map.getString(key);
    }


    public static ReadableMap getDynamicAsReadableOrNull(ReadableMap properties, String key) {

        if (properties == null || !properties.hasKey(key)) {
            return null;
        }

        return properties.getDynamic(key).asMap();

    }

    /**
     * 
     * calculates available memory bytes
     */

    public static long getAvailableMemoryBytes() {

        final Runtime runtime = Runtime.getRuntime();

        // Heap headroom is max minus used, where used is total minus free; for example max 512 MB,
        // total 256 MB and free 56 MB give 200 MB used and 312 MB available.
        final long usedMemSize = runtime.totalMemory() - runtime.freeMemory();

        return runtime.maxMemory() - usedMemSize;

    }

    /**
     * 
     * @param compressedData
     * @return decompress gzip data and
     * returns uncompressed byte array
     */
    public static byte[] gzipUncompress(byte[] compressedData) {

        // Stays empty when reading throws an IOException, for example on input without a gzip
        // header, so failure and empty output look alike to the caller.
        byte[] data = new byte[] {};

        try (ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);

                ByteArrayOutputStream out = new ByteArrayOutputStream()) {

            try (GZIPInputStream gzipIn = new GZIPInputStream(bais);) {

                byte[] buffer = new byte[1024];
                int len;
                while ((len = gzipIn.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                data = out.toByteArray();

            }

        } catch (IOException e) {

            e.printStackTrace();
        }

        return data;

    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters makes one byte, the first as the high nibble; "1f" gives (1
            // << 4) + 15 = 31, and an odd length throws on charAt(i + 1).
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
   
}
