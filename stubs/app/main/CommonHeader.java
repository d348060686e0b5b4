// Stand-in for the game SDK's request header: a name and a value.
package app.main;

public final class CommonHeader {
    private final String name;
    private final String value;

    public CommonHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
