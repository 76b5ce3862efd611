/*
 * Stores a range as a bit width (32 or 128) plus inclusive first and last values held as unsigned
 * BigIntegers, so the same arithmetic serves both address families. The public constructors accept
 * only numeric addresses, via Utils.parseInetAddress. The package-private constructor lets
 * IPRangeSet build merged or cut ranges from raw values. getPrefix and toString turn the values
 * back into CIDR or dash notation.
 */
package com.torbezo.trustaccess.sdks.tools;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An inclusive range of IPv4 or IPv6 addresses, given as a CIDR block or as its two ends.
 */
public class IPRange {

    private final int mBits;
    private final BigInteger mFrom;
    private final BigInteger mTo;

    /**
     * The block of the given prefix length that holds address, so "10.1.2.3", 24 is 10.1.2.0/24.
     */
    public IPRange(String address, int prefix) throws UnknownHostException {
        // Host names are rejected with UnknownHostException instead of being looked up.
        InetAddress parsed = Utils.parseInetAddress(address);
        mBits = bitsOf(parsed);
        if (prefix < 0 || prefix > mBits) {
            throw new IllegalArgumentException("prefix " + prefix + " out of range for " + address);
        }
        BigInteger hostMask = BigInteger.ONE.shiftLeft(mBits - prefix).subtract(BigInteger.ONE);
        // Signum 1 reads the bytes as unsigned, so a first byte such as 200 does not make the
        // value negative.
        mFrom = new BigInteger(1, parsed.getAddress()).andNot(hostMask);
        mTo = mFrom.or(hostMask);
    }

    public IPRange(String from, String to) throws UnknownHostException {
        InetAddress first = Utils.parseInetAddress(from);
        InetAddress last = Utils.parseInetAddress(to);
        mBits = bitsOf(first);
        if (bitsOf(last) != mBits) {
            throw new IllegalArgumentException("mixed address families: " + from + "-" + to);
        }
        BigInteger a = new BigInteger(1, first.getAddress());
        BigInteger b = new BigInteger(1, last.getAddress());
        mFrom = a.min(b);
        mTo = a.max(b);
    }

    /**
     * Nothing is checked here; the caller must keep from ≤ to, with both values inside the bit
     * width.
     */
    IPRange(int bits, BigInteger from, BigInteger to) {
        mBits = bits;
        mFrom = from;
        mTo = to;
    }

    private static int bitsOf(InetAddress address) {
        return address instanceof Inet4Address ? 32 : 128;
    }

    int getBits() {
        return mBits;
    }

    BigInteger getFromValue() {
        return mFrom;
    }

    BigInteger getToValue() {
        return mTo;
    }

    public InetAddress getFrom() {
        return toAddress(mFrom);
    }

    /**
     * The prefix length when the range is one CIDR block, or -1 when it is not.
     */
    public int getPrefix() {
        BigInteger size = mTo.subtract(mFrom).add(BigInteger.ONE);
        int hostBits = size.bitLength() - 1;
        if (size.bitCount() != 1 || mFrom.getLowestSetBit() < hostBits && mFrom.signum() != 0) {
            return -1;
        }
        return mBits - hostBits;
    }

    private InetAddress toAddress(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[mBits / 8];
        int length = Math.min(raw.length, bytes.length);
        System.arraycopy(raw, raw.length - length, bytes, bytes.length - length, length);
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // The array is always 4 or 16 bytes long, so this is not expected to happen; the
            // checked exception is wrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IPRange)) {
            return false;
        }
        IPRange other = (IPRange) o;
        return mBits == other.mBits && mFrom.equals(other.mFrom) && mTo.equals(other.mTo);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal ranges hash alike.
        return Arrays.hashCode(new Object[]{mBits, mFrom, mTo});
    }

    /**
     * "10.1.2.0/24" for a CIDR block, "10.1.2.5-10.1.2.9" otherwise.
     */
    @Override
    public String toString() {
        int prefix = getPrefix();
        if (prefix >= 0) {
            return getFrom().getHostAddress() + "/" + prefix;
        }
        return getFrom().getHostAddress() + "-" + toAddress(mTo).getHostAddress();
    }
}
