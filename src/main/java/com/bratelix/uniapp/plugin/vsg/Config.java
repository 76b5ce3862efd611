/*
 * Mutable static login settings shared across the plugin: account, password, gateway address and
 * port, and NC-mode flag.
 */
package com.bratelix.uniapp.plugin.vsg;

public class Config {

    public static String VSG_ACCOUNT = "";
    public static String VSG_PASSWD = "";
    public static String VSG_SERVER_IP = "";
    public static String VSG_SERVER_PORT = "";
    public static boolean NC_FLAG = false;

}
