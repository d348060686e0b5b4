// Stand-in for the game SDK's media type: a Content-Type value such as "application/json; charset=utf-8".
package app.main;

public final class HttpMediaType {
    private final String value;

    private HttpMediaType(String value) {
        this.value = value;
    }

    /** The media type, or null when the text is not "type/subtype[; params]". */
    public static HttpMediaType parse(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        int semicolon = trimmed.indexOf(';');
        String type = semicolon < 0 ? trimmed : trimmed.substring(0, semicolon).trim();
        int slash = type.indexOf('/');
        if (slash <= 0 || slash == type.length() - 1) {
            return null;
        }
        return new HttpMediaType(trimmed);
    }

    @Override
    public String toString() {
        return value;
    }
}
