/*
 * Tests CEA caption handling in two parts. CeaUtil.consumeSeiMessages is fed SEI payloads built
 * from byte arrays and must pass the 15 caption bytes to every TrackOutput for well-formed caption
 * messages only; the Out output records what it receives. A CeaDecoder whose decode reads each
 * input's bytes as text then shows how queued inputs become outputs: by time against the playback
 * position, from pooled buffers, with end of stream last and decode-only inputs dropped.
 */
package subtitle.cea;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.util.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CeaTest {
    /**
     * Values stay under 128 because assertCc compares them with signed bytes.
     */
    static final int[] CC = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    static final int[] GA94 = atsc(181, '4', 0x45);

    static int[] atsc(int country, int id, int flags) {
        // Payload type 4, then size 25, which counts the ten bytes after it plus the 15 of CC the
        // caller appends; flags 0x45 carry the 0x40 bit the last test clears.
        return new int[] {4, 25, country, 0, 49, 'G', 'A', '9', id, 3, flags, 0xFF};
    }

    static ParsableByteArray sei(int[]... parts) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (int[] p : parts) for (int b : p) s.write(b);
        s.write(0x80); // trailing bits
        return new ParsableByteArray(s.toByteArray());
    }

    /**
     * Keeps every byte passed to it and the time of the last sample, and checks that each sample
     * has flag 1 and 15 bytes.
     */
    static final class Out implements TrackOutput {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        long timeUs;

        public void format(Format f) {}
        public int sampleData(DataReader r, int n, boolean end, int part) { return 0; }
        public void sampleData(ParsableByteArray d, int n, int part) {
            // Copies n bytes from the current position and then skips them, consuming the input as
            // a TrackOutput must.
            data.write(d.getData(), d.getPosition(), n);
            d.skipBytes(n);
        }
        public void sampleMetadata(long t, int flags, int size, int offset, CryptoData c) {
            assertEquals(1, flags);
            assertEquals(15, size);
            timeUs = t;
        }
        void assertCc() {
            byte[] got = data.toByteArray();
            // Exactly 15 bytes, so a second write to the same output doubles the length and fails
            // here.
            assertEquals(15, got.length);
            for (int i = 0; i < 15; i++) assertEquals(CC[i], got[i]);
        }
    }

    @Test
    public void seiGivesCaptionsToEveryOutput() {
        Out a = new Out(), b = new Out(), c = new Out();
        // Both outputs get the same 15 bytes and the sample time 1234.
        CeaUtil.consumeSeiMessages(1234, sei(GA94, CC), new TrackOutput[] {a, b});
        a.assertCc();
        b.assertCc();
        assertEquals(1234, b.timeUs);
        // 47 in place of 49 and no GA94 identifier still yield the captions.
        CeaUtil.consumeSeiMessages(7, sei(new int[] {4, 22, 181, 0, 47, 3, 99, 0x45, 0xFF}, CC), new TrackOutput[] {c});
        c.assertCc();
        // c already holds the 15 bytes from the previous call, so assertCc passes only if nothing
        // more was written: the declared size 60 runs past the data, and a warning is logged under
        // the tag CeaUtil.
        CeaUtil.consumeSeiMessages(7, sei(new int[] {4, 60}, GA94, CC), new TrackOutput[] {c});
        c.assertCc();
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("CeaUtil").get(0).type);
    }

    @Test
    public void seiSkipsOtherMessagesAndReadsOn() {
        Out out = new Out();
        // Only the last message may write, since assertCc fails at 30 bytes or more; a size byte
        // of 0xFF adds 255 and reading goes on, so 0xFF, 3 gives 258, matching the 258 zero bytes
        // skipped.
        CeaUtil.consumeSeiMessages(0, sei(
                new int[] {5, 0xFF, 3}, new int[258], // size 255 + 3
                atsc(181, '5', 0x45), CC, // identifier GA95
                atsc(180, '4', 0x45), CC, // country
                atsc(181, '4', 0x05), CC, // no 0x40 flag
                new int[] {4, 7, 181, 0, 49, 'G', 'A', '9', '4'}, // under 8 bytes
                GA94, CC), new TrackOutput[] {out});
        out.assertCc();
    }

    // The caller: an input's bytes are a cue's text; empty adds nothing.
    final List<String> decoded = new ArrayList<>();
    /**
     * JUnit builds the class anew for each test, so every test gets a fresh decoder and list;
     * decode records each input's text, an output is made only when the last text is non-empty,
     * and its subtitle is one cue of that text.
     */
    final CeaDecoder d = new CeaDecoder() {
        public String getName() { return "text"; }
        protected void decode(SubtitleInputBuffer in) { decoded.add(UTF_8.decode(in.data).toString()); }
        protected boolean isNewSubtitleDataAvailable() { return !last().isEmpty(); }
        protected Subtitle createSubtitle() { return new StaticSubtitle(List.of(new Cue(last()))); }
    };

    /**
     * Throws on an empty list; it is called only after decode has added an entry.
     */
    String last() { return decoded.get(decoded.size() - 1); }

    /**
     * Returns false when no input buffer is free, which is how the pool size is probed.
     */
    boolean queue(long timeUs, String text, int flags) {
        SubtitleInputBuffer in = d.dequeueInputBuffer();
        if (in == null) return false;
        in.timeUs = timeUs;
        in.setFlags(flags);
        in.data = ByteBuffer.wrap(text.getBytes(UTF_8));
        d.queueInputBuffer(in);
        return true;
    }

    @Test
    public void decoderGivesDueInputInOrder() {
        // Inputs go in out of time order; outputs come by time, equal times in queue order, and
        // end of stream comes after all of them whatever its time.
        queue(2000, "c", 0);
        queue(0, "", 4); // end of stream sorts last
        queue(1000, "a", 0);
        queue(1000, "b", 0);
        // At 999 the earliest input, at 1000, is not yet due.
        d.setPositionUs(999);
        assertNull(d.dequeueOutputBuffer());
        d.setPositionUs(2000);
        for (String t : new String[] {"a", "b", "c"}) {
            SubtitleOutputBuffer out = d.dequeueOutputBuffer();
            // StaticSubtitle: cues from the output's time on, none before.
            assertEquals(t, out.getCues(out.timeUs).get(0).text.toString());
            assertEquals(List.of(), out.getCues(out.timeUs - 1));
            // Release returns the output to the pool so the next one can be made.
            out.release();
        }
        assertTrue(d.dequeueOutputBuffer().isEndOfStream());
    }

    @Test
    public void decoderPoolsTenInputsTwoOutputs() {
        // Ten inputs fill the pool, so the eleventh dequeue gives null.
        for (int i = 0; i < 10; i++) assertTrue(queue(i, "x", 0));
        assertFalse(queue(0, "x", 0));
        d.setPositionUs(100);
        SubtitleOutputBuffer first = d.dequeueOutputBuffer();
        // Only two outputs exist; with both held, no more are made even though inputs are due.
        assertNotNull(d.dequeueOutputBuffer());
        assertNull(d.dequeueOutputBuffer());
        assertEquals(2, decoded.size()); // no input used up without an output
        first.release();
        // Releasing one frees a place for the third.
        assertNotNull(d.dequeueOutputBuffer());
        // flush takes back this dequeued input too, since all ten can be queued again after it.
        d.dequeueInputBuffer();
        d.flush();
        for (int i = 0; i < 10; i++) assertTrue(queue(i, "x", 0));
    }

    @Test
    public void decoderDropsDecodeOnlyAndEmptyInput() {
        // 0x80000000 marks decode only: that input is never decoded, and the empty one is decoded
        // but makes no output, so the first output can only come from y.
        queue(0, "skip", 0x80000000); // decode only
        queue(0, "", 0);
        queue(0, "y", 0);
        assertNotNull(d.dequeueOutputBuffer());
        assertEquals(List.of("", "y"), decoded);
        // With one input dequeued and not queued, a second dequeue throws, and queuing any other
        // buffer, here null, throws IllegalArgumentException.
        d.dequeueInputBuffer();
        assertThrows(IllegalStateException.class, d::dequeueInputBuffer);
        assertThrows(IllegalArgumentException.class, () -> d.queueInputBuffer(null));
    }
}
