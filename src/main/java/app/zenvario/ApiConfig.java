/*
 * Holds the request settings shared by every post that ZenvaRioManager makes: the API version sent
 * with each request, the user-type value that isAdult compares against, and the endpoint URLs,
 * which are built by appending an Endpoint's path segment to a base URL.
 */
package app.zenvario;

@SuppressWarnings("all")
public class ApiConfig {

    private static String ADULT_USER_TYPE = "0";

    private static String apiVersion = "1.0";

    public static String getApiVersion() {
        return apiVersion;
    }


    public enum Endpoint {
        REGISTER("register"),
        LOGIN("login"),
        REPORT_TIME("timereport"),
        REPORT_PAY("payreport"),
        SWITCH("switch");

        public final String name;

        Endpoint(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static String getAdultUserType() {
        return ADULT_USER_TYPE;
    }

    public static String getUrl(Endpoint endpoint) {
        StringBuilder url = new StringBuilder();
        // The base URL can be replaced through the anti.api.url system property; the path segment
        // is appended directly, so the base needs its trailing slash.
        url.append(System.getProperty("anti.api.url", "https://anti.service.example/users/"));
        url.append(endpoint.getName());
        return url.toString();
    }

}
