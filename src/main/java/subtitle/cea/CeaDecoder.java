/*
 * Pools and orders caption input buffers for a concrete decoder that supplies decode,
 * isNewSubtitleDataAvailable and createSubtitle. A caller takes the one free input with
 * dequeueInputBuffer, fills it and returns it with queueInputBuffer, which stamps it with a
 * sequence number and puts it in a priority queue. dequeueOutputBuffer then drains queued inputs
 * whose time has been reached by setPositionUs, decoding each one and wrapping the resulting
 * subtitle in a pooled output buffer. Output buffers return to the pool through their own release,
 * and flush recycles every queued or held input.
 */
package subtitle.cea;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import com.google.android.exoplayer2.util.Assertions;

abstract class CeaDecoder implements SubtitleDecoder {
    private final ArrayDeque<InputBuffer> availableInputBuffers = new ArrayDeque<>();
    private final ArrayDeque<SubtitleOutputBuffer> availableOutputBuffers;
    /**
     * The single input handed out by dequeueInputBuffer and not yet queued; it must be null before
     * another can be taken.
     */
    private InputBuffer currentInput;
    /**
     * Tie-breaker for inputs with equal timeUs; flush resets it to 0.
     */
    private long nextSequence;
    /**
     * Playback position; queued inputs later than it stay in the queue.
     */
    private long positionUs;
    private final PriorityQueue<InputBuffer> queuedInputBuffers;

    public void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }

    public CeaDecoder() {
        int outputCount = 0;
        for (int inputCount = 0; inputCount < 10; inputCount++) {
            this.availableInputBuffers.add(new InputBuffer());
        }
        this.availableOutputBuffers = new ArrayDeque<>();
        while (outputCount < 2) {
            this.availableOutputBuffers.add(new ReusableOutputBuffer());
            outputCount++;
        }
        this.queuedInputBuffers = new PriorityQueue<>();
    }

    public void flush() {
        this.nextSequence = 0;
        this.positionUs = 0;
        while (!this.queuedInputBuffers.isEmpty()) {
            releaseInputBuffer(this.queuedInputBuffers.poll());
        }
        InputBuffer inputBuffer = this.currentInput;
        if (inputBuffer != null) {
            releaseInputBuffer(inputBuffer);
            this.currentInput = null;
        }
    }

    @Override
    public void release() {
    }

    public SubtitleInputBuffer dequeueInputBuffer() {
        // Only one input may be out at a time, and the method returns null rather than blocking
        // when the pool is empty.
        Assertions.checkState(this.currentInput == null);
        if (this.availableInputBuffers.isEmpty()) {
            return null;
        }
        this.currentInput = this.availableInputBuffers.pollFirst();
        return this.currentInput;
    }

    public void queueInputBuffer(SubtitleInputBuffer subtitleInputBuffer) {
        Assertions.checkArgument(subtitleInputBuffer == this.currentInput);
        // Decode-only inputs are recycled at once and never reach the queue or decode.
        if (subtitleInputBuffer.isDecodeOnly()) {
            releaseInputBuffer(this.currentInput);
        } else {
            InputBuffer inputBuffer = this.currentInput;
            // Example: three buffers queued after a flush get sequence 0, 1 and 2, so equal-time
            // buffers leave the queue in that order.
            long sequence = this.nextSequence;
            this.nextSequence = 1 + sequence;
            inputBuffer.sequenceNumber = sequence;
            this.queuedInputBuffers.add(this.currentInput);
        }
        this.currentInput = null;
    }

    public SubtitleOutputBuffer dequeueOutputBuffer() {
        SubtitleOutputBuffer subtitleOutputBuffer;
        // Without a free output buffer nothing is decoded, so queued inputs wait until a caller
        // releases an output.
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        // Inputs come off in compareTo order and the loop stops at the first one later than
        // positionUs; with position 500, a buffer at 400 is decoded but one at 600 waits.
        while (!this.queuedInputBuffers.isEmpty() && this.queuedInputBuffers.peek().timeUs <= this.positionUs) {
            InputBuffer inputBuffer = this.queuedInputBuffers.poll();
            if (inputBuffer.isEndOfStream()) {
                subtitleOutputBuffer = this.availableOutputBuffers.pollFirst();
                subtitleOutputBuffer.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
            } else {
                decode(inputBuffer);
                // Inputs that yield no new caption data are recycled, and the loop moves on to the
                // next due input.
                if (!isNewSubtitleDataAvailable()) {
                    releaseInputBuffer(inputBuffer);
                    continue;
                }
                Subtitle subtitle = createSubtitle();
                if (inputBuffer.isDecodeOnly()) {
                    releaseInputBuffer(inputBuffer);
                    continue;
                }
                subtitleOutputBuffer = this.availableOutputBuffers.pollFirst();
                // Long.MAX_VALUE is the library's marker for subsample times relative to the
                // sample, so the subtitle's event times count from inputBuffer.timeUs.
                subtitleOutputBuffer.setContent(inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
            }
            // The input goes back to the pool before returning, and each call fills at most one
            // output.
            releaseInputBuffer(inputBuffer);
            return subtitleOutputBuffer;
        }
        return null;
    }

    /**
     * Clears the buffer before pooling it so no old cues or flags carry over;
     * ReusableOutputBuffer.release reaches it.
     */
    protected void releaseOutputBuffer(SubtitleOutputBuffer subtitleOutputBuffer) {
        subtitleOutputBuffer.clear();
        this.availableOutputBuffers.add(subtitleOutputBuffer);
    }

    private void releaseInputBuffer(InputBuffer inputBuffer) {
        inputBuffer.clear();
        this.availableInputBuffers.add(inputBuffer);
    }

    protected abstract void decode(SubtitleInputBuffer subtitleInputBuffer);

    protected abstract boolean isNewSubtitleDataAvailable();

    protected abstract Subtitle createSubtitle();

    private static final class InputBuffer extends SubtitleInputBuffer implements Comparable<InputBuffer> {
        private long sequenceNumber;

        // End-of-stream buffers sort last, the rest by time and then by queue order.
        public int compareTo(InputBuffer inputBuffer) {
            if (isEndOfStream() != inputBuffer.isEndOfStream()) {
                return isEndOfStream() ? 1 : -1;
            }
            // Only the sign matters: equal times 100 and 100 with sequences 3 and 5 give -2, so
            // -1, and the earlier-queued buffer comes first.
            long difference = this.timeUs - inputBuffer.timeUs;
            if (difference == 0) {
                difference = this.sequenceNumber - inputBuffer.sequenceNumber;
                if (difference == 0) {
                    return 0;
                }
            }
            return difference > 0 ? 1 : -1;
        }
    }

    private final class ReusableOutputBuffer extends SubtitleOutputBuffer {
        @Override
        public final void release() {
            CeaDecoder.this.releaseOutputBuffer(this);
        }
    }
}
