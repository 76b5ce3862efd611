/*
 * Static checks and conversions for address, flag and Base64 strings. isIpv4 and isDomain are pure
 * regex checks. isIpv6 uses a character-class regex as a gate and then lets InetAddress parse the
 * text. parseInetAddress builds on both checks, so only numeric literals ever reach InetAddress.
 */
package com.torbezo.trustaccess.sdks.tools;

import android.util.Base64;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * String helpers for the gateway's XML: flags, address kinds and Base64.
 */
public class Utils {

    /**
     * Each octet is 0–255 with no leading zeros, so "01" fails. matches() requires the whole
     * string to fit.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6_CHARS = Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*");
    /**
     * An optional "*." prefix, then labels of 1–63 characters that do not start or end with a
     * hyphen.
     */
    private static final Pattern DOMAIN = Pattern.compile(
            "(\\*\\.)?([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*[A-Za-z]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");

    /**
     * "1" and "true" (any case) are true; anything else, null included, is false.
     */
    public static boolean stringToBoolean(String value) {
        // "TRUE" is true; "0", "yes" and "" are false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean isIpv4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    public static boolean isIpv6(String address) {
        if (address == null || !IPV6_CHARS.matcher(address).matches()) {
            return false;
        }
        try {
            // Only hex digits, dots and colons are left, so this parses a literal and never asks DNS.
            InetAddress.getByName(address);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * A host name such as "mail.example.com" or "*.example.com"; the last label starts with a
     * letter, so an IPv4 address is not a domain.
     */
    public static boolean isDomain(String address) {
        // 253 characters is the overall limit on length.
        return address != null && address.length() <= 253 && DOMAIN.matcher(address).matches();
    }

    public static byte[] decryptionBase64(String data) {
        // Base64.DEFAULT tolerates line breaks. Malformed input makes android.util.Base64 throw
        // IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String getBase64(String data) {
        // getBytes uses the platform default charset, and NO_WRAP keeps the output on one line.
        return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Parses a numeric IPv4 or IPv6 address, without any DNS lookup.
     */
    public static InetAddress parseInetAddress(String address) throws UnknownHostException {
        // Both checks leave only literals, so getByName parses the text without a DNS query.
        if (isIpv4(address) || isIpv6(address)) {
            return InetAddress.getByName(address);
        }
        throw new UnknownHostException("not a numeric address: " + address);
    }
}
