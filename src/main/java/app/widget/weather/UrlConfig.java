/*
 * The promotion server's endpoints; PACKAGE_URL ends in "?" so a query string can be appended
 * directly.
 */
package app.widget.weather;

/**
 * The promotion server's addresses.
 */
public class UrlConfig {
    public static final String PACKAGE_URL = "http://localhost:8090/package?";
    public static final String THEME_LIST_URL = "http://localhost:8090/themes";
    public static final String ICON_LIST_URL = "http://localhost:8090/icons";
}
