package com.evtatec;

/**
 * Addresses of the help server. The base address is this machine unless the system property
 * "evtatec.server" names another, e.g. -Devtatec.server=http://localhost:9090/
 */
public class DataAPI {

    private static final String BASE = System.getProperty("evtatec.server", "http://localhost:8080/");

    public static final String API_GET_SUPPORT_TITLE = BASE + "get_support_title";
    public static final String API_SUPPORT_REQUEST = BASE + "support_request";
    public static final String API_SUPPORT_HISTORY = BASE + "support_history";
}
