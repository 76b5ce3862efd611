/*
 * Keeps a list of IPRange sorted by family (IPv4 before IPv6, since 32 < 128) and then by first
 * address. No two ranges of the same family overlap or touch. add absorbs neighbours and reinserts
 * the result in order, remove cuts ranges back, and subnets splits each range into aligned CIDR
 * blocks. All methods work on raw values through IPRange's package-private accessors.
 */
package com.torbezo.trustaccess.sdks.tools;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of addresses kept as sorted ranges that neither overlap nor touch. IPv4 and IPv6 ranges
 * live side by side and never merge.
 */
public class IPRangeSet {

    private final List<IPRange> mRanges = new ArrayList<>();

    /**
     * Adds the range, merging it with every range it overlaps or touches.
     */
    public void add(IPRange range) {
        BigInteger from = range.getFromValue();
        BigInteger to = range.getToValue();
        Iterator<IPRange> it = mRanges.iterator();
        while (it.hasNext()) {
            IPRange r = it.next();
            // r.from ≤ to+1 and r.to+1 ≥ from hold when the ranges overlap or are adjacent. The +1
            // is what merges ranges that only touch.
            if (r.getBits() == range.getBits()
                    && r.getFromValue().compareTo(to.add(BigInteger.ONE)) <= 0
                    && r.getToValue().add(BigInteger.ONE).compareTo(from) >= 0) {
                from = from.min(r.getFromValue());
                to = to.max(r.getToValue());
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
            }
        }
        // One pass is enough: stored ranges never touch each other, so absorbing one cannot bring
        // a third range into reach.
        insertSorted(new IPRange(range.getBits(), from, to));
    }

    public void add(IPRangeSet ranges) {
        for (IPRange r : ranges.mRanges) {
            add(r);
        }
    }

    public void addAll(List<IPRange> ranges) {
        for (IPRange r : ranges) {
            add(r);
        }
    }

    /**
     * Removes the range's addresses, keeping the parts of a cut range on either side of it.
     */
    public void remove(IPRange range) {
        List<IPRange> kept = new ArrayList<>();
        for (IPRange r : mRanges) {
            if (r.getBits() != range.getBits()
                    || r.getToValue().compareTo(range.getFromValue()) < 0
                    || r.getFromValue().compareTo(range.getToValue()) > 0) {
                kept.add(r);
                continue;
            }
            if (r.getFromValue().compareTo(range.getFromValue()) < 0) {
                kept.add(new IPRange(r.getBits(), r.getFromValue(), range.getFromValue().subtract(BigInteger.ONE)));
            }
            if (r.getToValue().compareTo(range.getToValue()) > 0) {
                kept.add(new IPRange(r.getBits(), range.getToValue().add(BigInteger.ONE), r.getToValue()));
            }
        }
        mRanges.clear();
        mRanges.addAll(kept);
    }

    /**
     * The set as the fewest CIDR blocks, each starting at its network address.
     */
    public List<IPRange> subnets() {
        List<IPRange> blocks = new ArrayList<>();
        for (IPRange r : mRanges) {
            BigInteger from = r.getFromValue();
            while (from.compareTo(r.getToValue()) <= 0) {
                // Zero has no set bit, so it starts from the full bit width. Otherwise the lowest
                // set bit is capped at the width.
                int hostBits = from.signum() == 0 ? r.getBits() : Math.min(from.getLowestSetBit(), r.getBits());
                BigInteger last = from.add(BigInteger.ONE.shiftLeft(hostBits)).subtract(BigInteger.ONE);
                while (last.compareTo(r.getToValue()) > 0) {
                    hostBits--;
                    last = from.add(BigInteger.ONE.shiftLeft(hostBits)).subtract(BigInteger.ONE);
                }
                blocks.add(new IPRange(r.getBits(), from, last));
                from = last.add(BigInteger.ONE);
            }
        }
        return blocks;
    }

    private void insertSorted(IPRange range) {
        int i = 0;
        // Linear scan to the first stored range that compares no lower, so order by family and
        // then by first address holds.
        while (i < mRanges.size() && compare(mRanges.get(i), range) < 0) {
            i++;
        }
        mRanges.add(i, range);
    }

    private static int compare(IPRange a, IPRange b) {
        if (a.getBits() != b.getBits()) {
            return a.getBits() - b.getBits();
        }
        return a.getFromValue().compareTo(b.getFromValue());
    }
}
