/*
 * Builds request addresses from the gamecode.api.url system property, or a built-in default,
 * followed by an ApiPath.
 */
package com.zenratra.gamecode.api;

public class ApiConfig {

    public enum ApiPath {
        QUERY("query"),
        ACTIVATE("activate");

        public final String path;

        ApiPath(String path) {
            this.path = path;
        }
    }

    public static String getPlatform() {
        return "1";
    }

    public static String getBaseUrl() {
        return System.getProperty("gamecode.api.url", "https://gamecode.service.example/gamecode/");
    }

    /**
     * The path is joined with no separator, so the base must end with a slash.
     */
    public static String getUrl(ApiPath apiPath) {
        return getBaseUrl() + apiPath.path;
    }
}
