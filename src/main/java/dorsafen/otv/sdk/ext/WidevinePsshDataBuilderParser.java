/*
 * Extracts the key ids from a Widevine PSSH data protobuf by walking its tags with
 * CodedInputStream rather than with a generated message class. parseFrom keeps each field-2 value
 * in wire order and returns them in an immutable holder that is read by index.
 */
package dorsafen.otv.sdk.ext;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the Widevine PSSH data message: its key ids are the repeated bytes field 2; every other
 * field is skipped.
 */
public final class WidevinePsshDataBuilderParser {
    private WidevinePsshDataBuilderParser() {
    }

    public static final class WidevinePsshData {
        /** Field 2, length-delimited: (2 << 3) | 2. */
        private static final int KEY_IDS_TAG = (2 << 3) | WireFormat.WIRETYPE_LENGTH_DELIMITED;

        private final List<ByteString> mKeyIds;

        private WidevinePsshData(List<ByteString> keyIds) {
            // Read-only view, so callers of getKeyIds cannot change the list.
            mKeyIds = Collections.unmodifiableList(keyIds);
        }

        public static WidevinePsshData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            CodedInputStream input = CodedInputStream.newInstance(data);
            List<ByteString> keyIds = new ArrayList<>();
            try {
                int tag;
                // readTag returns 0 at the end of input, which ends the loop; tag 18, i.e. field 2
                // with wire type 2, is read as a key id.
                while ((tag = input.readTag()) != 0) {
                    if (tag == KEY_IDS_TAG) {
                        keyIds.add(input.readBytes());
                    } else if (!input.skipField(tag)) {
                        // skipField returns false on an end-group tag, which also stops parsing;
                        // key ids read before it are kept.
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Rethrown unchanged so that only other IOExceptions get wrapped; every failure
                // reaches the caller as an InvalidProtocolBufferException.
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return new WidevinePsshData(keyIds);
        }

        public int getKeyIdsCount() {
            return mKeyIds.size();
        }

        /**
         * An index outside 0 to getKeyIdsCount() - 1 throws IndexOutOfBoundsException.
         */
        public ByteString getKeyIds(int index) {
            return mKeyIds.get(index);
        }
    }
}
