// Stand-in for the game SDK's text request body: a content type and the text, sent as UTF-8.
package app.main;

import java.nio.charset.StandardCharsets;

public final class JsonBody {
    private final HttpMediaType mediaType;
    private final String content;

    JsonBody(HttpMediaType mediaType, String content) {
        this.mediaType = mediaType;
        this.content = content == null ? "" : content;
    }

    /** The Content-Type header value, or null when none was given. */
    public String contentType() {
        return mediaType == null ? null : mediaType.toString();
    }

    public byte[] bytes() {
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
