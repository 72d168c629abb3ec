/*
 * Pulls closed-caption bytes out of SEI payloads and writes them as samples to each given track
 * output. consumeSeiMessages walks the payloads one at a time, reading type and size with
 * readSeiSize, and passes matching user-data payloads to consumeCcData, which copies the same
 * caption bytes to every output at presentationTimeUs.
 */
package subtitle.cea;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

public final class CeaUtil {
    public static final int ATSC_IDENTIFIER = Util.getIntegerCodeForString("GA94");

    public static void consumeSeiMessages(long presentationTimeUs, ParsableByteArray parsableByteArray, TrackOutput[] trackOutputs) {
        boolean isClosedCaption;
        // At least two bytes are needed, one each for the type and the size.
        while (parsableByteArray.bytesLeft() > 1) {
            int payloadType = readSeiSize(parsableByteArray);
            int payloadSize = readSeiSize(parsableByteArray);
            int nextPayloadPosition = parsableByteArray.getPosition() + payloadSize;
            // A size that ran out of data or overshoots what is left jumps to the limit, which
            // ends the loop.
            if (payloadSize == -1 || payloadSize > parsableByteArray.bytesLeft()) {
                Log.w("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPayloadPosition = parsableByteArray.limit();
            } else if (payloadType == 4 && payloadSize >= 8) {
                int countryCode = parsableByteArray.readUnsignedByte();
                int providerCode = parsableByteArray.readUnsignedShort();
                // Only provider 49 carries a four-byte identifier, and it must equal
                // ATSC_IDENTIFIER; for provider 47, one byte after the type code is skipped
                // instead.
                int userIdentifier = providerCode == 49 ? parsableByteArray.readInt() : 0;
                int userDataTypeCode = parsableByteArray.readUnsignedByte();
                if (providerCode == 47) {
                    parsableByteArray.skipBytes(1);
                }
                if (countryCode == 181 && (providerCode == 49 || providerCode == 47) && userDataTypeCode == 3) {
                    isClosedCaption = true;
                } else {
                    isClosedCaption = false;
                }
                if (providerCode == 49) {
                    isClosedCaption &= userIdentifier == ATSC_IDENTIFIER;
                }
                if (isClosedCaption) {
                    consumeCcData(presentationTimeUs, parsableByteArray, trackOutputs);
                }
            }
            // Seeking to the computed end keeps the walk aligned however much of the payload was
            // read.
            parsableByteArray.setPosition(nextPayloadPosition);
        }
    }

    public static void consumeCcData(long presentationTimeUs, ParsableByteArray parsableByteArray, TrackOutput[] trackOutputs) {
        int ccFlags = parsableByteArray.readUnsignedByte();
        // Only process data when the flag bit 0x40 is set
        if ((ccFlags & 64) != 0) {
            parsableByteArray.skipBytes(1);
            // The low five bits count three-byte groups; for example, flags 0x43 give 3 × 3 = 9
            // bytes.
            int sampleLength = (ccFlags & 31) * 3;
            int sampleStartPosition = parsableByteArray.getPosition();
            for (TrackOutput trackOutput : trackOutputs) {
                // Rewinding before each output gives every track the same bytes, since sampleData
                // advances the position.
                parsableByteArray.setPosition(sampleStartPosition);
                trackOutput.sampleData(parsableByteArray, sampleLength);
                trackOutput.sampleMetadata(presentationTimeUs, C.BUFFER_FLAG_KEY_FRAME, sampleLength, 0, null);
            }
        }
    }

    // Sums bytes until one is not 255; returns -1 if the data runs out first.
    private static int readSeiSize(ParsableByteArray parsableByteArray) {
        int value = 0;
        while (parsableByteArray.bytesLeft() != 0) {
            int currentByte = parsableByteArray.readUnsignedByte();
            // Example: bytes 255, 255, 10 sum to 520, and reading stops at the 10.
            value += currentByte;
            if (currentByte != 255) {
                return value;
            }
        }
        return -1;
    }
}
