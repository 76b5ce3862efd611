/*
 * Holds a tunnel's route set: a route type, an optional name, and four string lists of included
 * and excluded routes and ranges. parseAddr and parseExclude split a comma-separated string and
 * put each piece in the route or the range list by whether it contains a hyphen. They append, so
 * calling twice without clearData collects both inputs. printSecureRouteInfo logs the type, the
 * name for the two plural types, and every list.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.util.ArrayList;

//
// secure route data for netconnect
//
public class SecureRouteInfo {
    /**
     * getSecureRouteTypeForJni returns the ordinal, so SECURED_ROUTE gives 0, SECURED_ROUTES 1 and
     * SECURED_RANGE 2; reordering the constants changes these integers.
     */
    public enum SecureRouteType {
        SECURED_ROUTE,
        SECURED_ROUTES,
        SECURED_RANGE
    }

    private SecureRouteType mSecureRouteType;
    private String mRouteRangeName;

    private ArrayList<String> mRoutes = new ArrayList<String>();
    private ArrayList<String> mRanges = new ArrayList<String>();
    private ArrayList<String> excludeRoutes = new ArrayList<>();
    private ArrayList<String> excludeRanges = new ArrayList<>();

    public SecureRouteType getSecureRouteType() {
        return mSecureRouteType;
    }
    /**
     * Throws NullPointerException if no type has been set.
     */
    public int getSecureRouteTypeForJni() {
        return mSecureRouteType.ordinal();
    }

    public void setSecureRouteType(SecureRouteType routeType) {
        mSecureRouteType = routeType;
    }

    public String getRouteRangeName() {
        return mRouteRangeName;
    }

    public void setRouteRangeName(String name) {
        mRouteRangeName = name;
    }

    public ArrayList<String> getRoutes() {
        return mRoutes;
    }

    public ArrayList<String> getRanges() {
        return mRanges;
    }

    public ArrayList<String> getExcludeRoutes() {
        return excludeRoutes;
    }

    public ArrayList<String> getExcludeRanges() {
        return excludeRanges;
    }

    /**
     * Replaces the list object, whereas the other three lists are only read and changed in place.
     */
    public void setExcludeRanges(ArrayList<String> excludeRanges) {
        this.excludeRanges = excludeRanges;
    }

    public void parseAddr(String address) {
        if (address.equals("")) {
            return;
        }
        String[] asAddress = null;
        asAddress = address.split(",");
        for (String addr : asAddress) {
            if (!addr.contains("-")) { // single route, otherwise a range
                mRoutes.add(addr);
            } else {
                mRanges.add(addr);
            }
        }
    }

    /**
     * Same splitting rule as parseAddr, filling the exclude lists instead.
     */
    public void parseExclude(String exclude) {
        if (exclude.equals("")) {
            return;
        }
        String[] asAddress = exclude.split(",");
        for (String addr : asAddress) {
            if (!addr.contains("-")) { // single route, otherwise a range
                excludeRoutes.add(addr);
            } else {
                excludeRanges.add(addr);
            }
        }
    }

    /**
     * Empties all four lists but keeps the route type and name.
     */
    public void clearData() {
        mRoutes.clear();
        mRanges.clear();
        excludeRanges.clear();
        excludeRoutes.clear();
    }

    /**
     * Throws NullPointerException if no type is set; SECURED_ROUTES and SECURED_RANGE also log the
     * name, SECURED_ROUTE does not.
     */
    public void printSecureRouteInfo() {
        LogManager.writeDebugLog("   SecureRouteType:" + mSecureRouteType.name());
        switch (mSecureRouteType) {
            case SECURED_ROUTE:
                break;
            case SECURED_ROUTES:
            case SECURED_RANGE:
                LogManager.writeDebugLog("              name:" + mRouteRangeName);
            default:
                break;
        }
        printRoutes();
        printRanges();
        printExcludeRoute();
        printExcludeRanges();
    }

    private void printRoutes() {
        // Iterates over an array snapshot of the list.
        Object[] routes = mRoutes.toArray();
        for (Object route : routes) {
            LogManager.writeDebugLog("             route:" + route);
        }
    }

    private void printRanges() {
        Object[] ranges = mRanges.toArray();
        for (Object range : ranges) {
            LogManager.writeDebugLog("             range:" + range);
        }
    }

    private void printExcludeRoute() {
        Object[] routes = excludeRoutes.toArray();
        for (Object route : routes) {
            LogManager.writeDebugLog("             excludeRoute:" + route);
        }
    }

    private void printExcludeRanges() {
        Object[] ranges = excludeRanges.toArray();
        for (Object range : ranges) {
            LogManager.writeDebugLog("             excludeRange:" + range);
        }
    }

}
