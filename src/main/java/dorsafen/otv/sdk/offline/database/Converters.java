/*
 * Lets Room store OTVDownloadState in an integer column, converting with fromValue on read and
 * getValue on write.
 */
package dorsafen.otv.sdk.offline.database;

import androidx.room.TypeConverter;

import dorsafen.otv.sdk.offline.OTVDownloadState;

class Converters {
    @TypeConverter
    public static OTVDownloadState intToOTVDownloadState(int value) {
        return OTVDownloadState.fromValue(value);
    }

    @TypeConverter
    public static int fromOTVDownloadState(OTVDownloadState value) {
        return value.getValue();
    }
}
