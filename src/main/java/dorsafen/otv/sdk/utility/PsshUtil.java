/*
 * Extracts DRM key IDs from a track format's DRM init data. getKeyIdsFromFormat prefers a
 * common-scheme PSSH box, reading key IDs from its header with parsePsshAtom. Only when no such
 * box exists does it fall back to Widevine entries, whose payloads are decoded as Widevine
 * protobuf messages. Every path returns a new list, possibly empty, never null.
 */
package dorsafen.otv.sdk.utility;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.ext.WidevinePsshDataBuilderParser;

public class PsshUtil {

	private static List<byte[]> parsePsshAtom(byte[] psshBoxData) {
		List<byte[]> keyIds = new ArrayList<byte[]>();

		ParsableByteArray psshBox = new ParsableByteArray(
				psshBoxData);

		// Need at least the box header, version/flags and system ID plus the key count.
		if (psshBox.limit() < (32)) {
			return keyIds;
		}

		// The declared box size must equal the whole array length: after the 4-byte size is read,
		// bytesLeft plus 4 gives that length, so trailing or missing bytes cause the box to be
		// rejected.
		psshBox.setPosition(0);
		int psshBoxSize = psshBox.readInt();
		if (psshBoxSize != psshBox.bytesLeft() + 4) {
			return keyIds;
		}

		// 'pssh' box type
		int systemType = psshBox.readInt();
		if (systemType != 1886614376) {
			return keyIds;
		}

		int versionAndFlags = psshBox.readInt();
		// The version is the top byte of the combined field; the flags in the lower 24 bits are
		// ignored.
		int version = versionAndFlags >> 24 & 0xff;

		if (version > 1) {
			Log.w("PsshUtil", "Unsupported pssh version: " + version);
			return keyIds;
		}

		// Skips the 16-byte system ID. Only version 1 carries a key ID list, so a version 0 box
		// yields an empty list. For a version 1 box with two IDs, the count reads 2, and the next
		// 32 bytes give two 16-byte IDs.
		psshBox.skipBytes(16);
		if ((version) == 1) {
			int keyCount = psshBox.readUnsignedIntToInt();
			for (int j = 0; j < keyCount; j++) {
				byte[] keyId = new byte[16];
				psshBox.readBytes(keyId, 0, 16);
				keyIds.add(keyId);
			}

		}

		return keyIds;
	}
	
	private static List<byte[]> extractRequiredKeyIdsFromSchemeDatas(List<SchemeData> schemeDatas, UUID uuid) {
		List<byte[]> keyIds = new ArrayList<byte[]>();
		// Each entry is parsed on its own; one with an invalid protobuf payload is logged and
		// skipped, while the others still add their key IDs in order.
		for (SchemeData data : schemeDatas) {
			try {
				WidevinePsshDataBuilderParser.WidevinePsshData psshData = WidevinePsshDataBuilderParser.WidevinePsshData.parseFrom(PsshAtomUtil.parseSchemeSpecificData(data.data, uuid));
				for (int i = 0; i < psshData.getKeyIdsCount(); i++) {
					ByteString key = psshData.getKeyIds(i);
					keyIds.add(key.toByteArray());
				}
			} catch (InvalidProtocolBufferException e) {
				OTVLog.e("PsshUtil", "Failed to parse PSSH block", e);
			}
		}
		return keyIds;
	}
	
	private static List<SchemeData> getSchemeDatas(DrmInitData drmInitData, UUID uuid) {
		List<SchemeData> matchingSchemeDatas = new ArrayList<DrmInitData.SchemeData>(drmInitData.schemeDataCount);
		for (int i = 0; i < drmInitData.schemeDataCount; i++) {
			SchemeData schemeData = drmInitData.get(i);
			if (schemeData.matches(uuid)) {
				matchingSchemeDatas.add(schemeData);
			}
		}
		return matchingSchemeDatas;
	}

	public static List<byte[]> getKeyIdsFromFormat(Format format) {
		final String TAG = "PsshUtil";

		List<byte[]> keyIds = new ArrayList<byte[]>();

		DrmInitData drmInitData = format.drmInitData;
		if (drmInitData == null) {
			OTVLog.w(TAG, "The format does not contain drmInitData.");
			return keyIds;
		}

		List<SchemeData> psshDataList = getSchemeDatas(drmInitData, C.COMMON_PSSH_UUID);
		if (!psshDataList.isEmpty()) {
			// Only the first common-scheme entry is read, whereas the Widevine fallback collects
			// IDs from every matching entry.
			byte[] psshData = psshDataList.get(0).data;
			keyIds = parsePsshAtom(psshData);
		} else {
			psshDataList = getSchemeDatas(drmInitData, C.WIDEVINE_UUID);
			if (!psshDataList.isEmpty()) {
				keyIds = extractRequiredKeyIdsFromSchemeDatas(psshDataList, C.WIDEVINE_UUID);
			}
		}

		return keyIds;
	}
}
