/*
 * Maps playback positions to ad groups. adGroupTimesUs and adGroups are parallel arrays of one
 * length, fixed by the constructor, and a time of Long.MIN_VALUE puts a group at the end of
 * content. The two lookups scan those times in opposite directions. Both consult
 * AdGroup.hasUnplayedAds, which steps through a group's states with getNextUnplayedAdIndex.
 */
package app.ads.state;

import android.net.Uri;

import java.util.Arrays;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Assertions;

public final class AdPlaybackState {
    /**
     * Has zero ad groups, since it is built from an empty argument list.
     */
    public static final AdPlaybackState EMPTY = new AdPlaybackState();
    public final int adGroupCount;
    public final long adResumePositionUs;
    public final AdGroup[] adGroups;
    public final long[] adGroupTimesUs;
    public final long contentDurationUs;

    private boolean isPositionBeforeAdGroup(long positionUs, int adGroupIndex) {
        long adGroupTimeUs = this.adGroupTimesUs[adGroupIndex];
        // A group time of Long.MIN_VALUE is compared with the content end instead. It counts as
        // still ahead when contentDurationUs is C.TIME_UNSET or the position is before
        // contentDurationUs.
        if (adGroupTimeUs == Long.MIN_VALUE) {
            return this.contentDurationUs == C.TIME_UNSET || positionUs < this.contentDurationUs;
        }
        return positionUs < adGroupTimeUs;
    }

    /**
     * Scans forward for the first group still ahead of positionUs that has unplayed ads, and stops
     * at a Long.MIN_VALUE entry whatever its ads. Example: times {0, 10000000}, position 2000000,
     * default groups: index 0 is skipped since 2000000 >= 0, and index 1 ends the loop, so 1 is
     * returned. C.INDEX_UNSET comes back only when every entry is passed.
     */
    public int getAdGroupIndexForPositionUs(long positionUs) {
        int index = 0;
        while (index < this.adGroupTimesUs.length && this.adGroupTimesUs[index] != Long.MIN_VALUE && (positionUs >= this.adGroupTimesUs[index] || !this.adGroups[index].hasUnplayedAds())) {
            index++;
        }
        if (index < this.adGroupTimesUs.length) {
            return index;
        }
        return C.INDEX_UNSET;
    }

    /**
     * Scans backward for the last group whose time is at or before positionUs, then returns it
     * only if it still has unplayed ads. Example: times {0, 10000000}, position 5000000: index 1
     * is ahead and index 0 is not, so the result is 0 or C.INDEX_UNSET. A position before every
     * group also gives C.INDEX_UNSET.
     */
    public int getAdGroupIndexAfterPositionUs(long positionUs) {
        int index = this.adGroupTimesUs.length - 1;
        while (index >= 0 && isPositionBeforeAdGroup(positionUs, index)) {
            index--;
        }
        if (index < 0 || !this.adGroups[index].hasUnplayedAds()) {
            return C.INDEX_UNSET;
        }
        return index;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;
        if (this == o) {
            return true;
        }
        if (o == null || AdPlaybackState.class != o.getClass()) {
            return false;
        }
        AdPlaybackState that = (AdPlaybackState) o;
        if (this.adGroupCount != that.adGroupCount || this.adResumePositionUs != that.adResumePositionUs || this.contentDurationUs != that.contentDurationUs || !Arrays.equals(this.adGroupTimesUs, that.adGroupTimesUs) || !Arrays.equals(this.adGroups, that.adGroups)) {
            isEqual = false;
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal states hash alike. The two long fields are cast
        // to int, which keeps only their low 32 bits.
        return (((((((this.adGroupCount * 31) + ((int) this.adResumePositionUs)) * 31) + ((int) this.contentDurationUs)) * 31) + Arrays.hashCode(this.adGroupTimesUs)) * 31) + Arrays.hashCode(this.adGroups);
    }

    /**
     * Every group starts with count -1, the resume position with 0 and the duration with
     * C.TIME_UNSET.
     */
    public AdPlaybackState(long... adGroupTimesUs) {
        this.adGroupCount = adGroupTimesUs.length;
        // Arrays.copyOf takes a copy, so later changes to the caller's array do not reach this
        // state.
        this.adGroupTimesUs = Arrays.copyOf(adGroupTimesUs, this.adGroupCount);
        this.adGroups = new AdGroup[this.adGroupCount];
        for (int i = 0; i < this.adGroupCount; i++) {
            this.adGroups[i] = new AdGroup();
        }
        this.adResumePositionUs = 0;
        this.contentDurationUs = C.TIME_UNSET;
    }

    public static final class AdGroup {
        public final int count;
        public final long[] durationsUs;
        public final int[] states;
        public final Uri[] uris;

        public AdGroup() {
            this(C.LENGTH_UNSET, new int[0], new Uri[0], new long[0]);
        }

        private AdGroup(int count, int[] states, Uri[] uris, long[] durationsUs) {
            Assertions.checkArgument(states.length == uris.length);
            this.count = count;
            this.states = states;
            this.uris = uris;
            this.durationsUs = durationsUs;
        }

        public int getFirstUnplayedAdIndex() {
            return getNextUnplayedAdIndex(-1);
        }

        /**
         * Returns the first index after afterIndex whose state is 0 or 1, or states.length if
         * there is none. Example: states {3, 1} with afterIndex -1 gives 1.
         */
        public int getNextUnplayedAdIndex(int afterIndex) {
            int nextIndex = afterIndex + 1;
            while (nextIndex < this.states.length && !(this.states[nextIndex] == 0 || this.states[nextIndex] == 1)) {
                nextIndex++;
            }
            return nextIndex;
        }

        public boolean hasUnplayedAds() {
            // A count of C.LENGTH_UNSET always counts as unplayed. Otherwise, with count 2 and
            // states {3, 3}, the first unplayed index is 2, which is not below 2, so the result is
            // false.
            return this.count == C.LENGTH_UNSET || getFirstUnplayedAdIndex() < this.count;
        }

        @Override
        public boolean equals(Object o) {
            boolean isEqual = true;
            if (this == o) {
                return true;
            }
            if (o == null || AdGroup.class != o.getClass()) {
                return false;
            }
            AdGroup adGroup = (AdGroup) o;
            if (this.count != adGroup.count || !Arrays.equals(this.uris, adGroup.uris) || !Arrays.equals(this.states, adGroup.states) || !Arrays.equals(this.durationsUs, adGroup.durationsUs)) {
                isEqual = false;
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            return (((((this.count * 31) + Arrays.hashCode(this.uris)) * 31) + Arrays.hashCode(this.states)) * 31) + Arrays.hashCode(this.durationsUs);
        }
    }
}
