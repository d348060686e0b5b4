// Stand-in for the game SDK's request body factory.
package app.main;

public final class HttpBody {
    private HttpBody() {
    }

    public static JsonBody create(HttpMediaType mediaType, String content) {
        return new JsonBody(mediaType, content);
    }
}
