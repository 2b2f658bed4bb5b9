/*
 * Checks that PsshUtil.getKeyIdsFromFormat takes each 16-byte key id, in order, from the Widevine
 * protobuf carried in a Format's PSSH box, and that it takes none from a message cut short.
 */
package dorsafen.otv.sdk.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PsshUtilTest {

    /**
     * Wraps the raw protobuf in a PSSH box for the Widevine system id and attaches it to a Format,
     * in the same shape a parsed stream's DRM data takes.
     */
    private static Format widevineFormat(byte[] psshData) {
        DrmInitData drmInitData = new DrmInitData(new DrmInitData.SchemeData(C.WIDEVINE_UUID, "video/mp4",
                PsshAtomUtil.buildPsshAtom(C.WIDEVINE_UUID, psshData)));
        return new Format.Builder().setDrmInitData(drmInitData).build();
    }

    /**
     * Every byte equals fill, so key(1) and key(2) can be told apart in the result.
     */
    private static byte[] key(int fill) {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) fill);
        return key;
    }

    @Test
    public void readsTheKeyIdsOfTheWidevinePsshData() {
        // Field 1 (varint 1), then field 2 twice (16-byte key ids), then field 4 (a string).
        byte[] data = new byte[2 + 2 * 18 + 4];
        // Tag 0x08 is (field 1 << 3) | wire type 0, a varint, and the next byte is its value.
        data[0] = 0x08;
        data[1] = 1;
        for (int i = 0; i < 2; i++) {
            // 0x12 is (2 << 3) | 2, field 2 length-delimited, followed by length 16. Each entry
            // spans 18 bytes, so the second one starts at offset 20.
            data[2 + 18 * i] = 0x12;
            data[3 + 18 * i] = 16;
            System.arraycopy(key(i + 1), 0, data, 4 + 18 * i, 16);
        }
        // Offset 38 = 2 + 2 * 18. Tag 0x22 is (4 << 3) | 2, a two-byte string that fills the
        // 42-byte array exactly.
        System.arraycopy(new byte[] {0x22, 2, 'a', 'b'}, 0, data, 38, 4);

        // The parser has to skip fields 1 and 4 and keep both field-2 values in their order.
        List<byte[]> keyIds = PsshUtil.getKeyIdsFromFormat(widevineFormat(data));
        assertEquals(2, keyIds.size());
        assertArrayEquals(key(1), keyIds.get(0));
        assertArrayEquals(key(2), keyIds.get(1));

        // A truncated message gives no key ids.
        assertEquals(0, PsshUtil.getKeyIdsFromFormat(widevineFormat(Arrays.copyOf(data, 10))).size());
    }
}
