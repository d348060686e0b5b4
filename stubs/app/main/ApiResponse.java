// Stand-in for the game SDK's network response: the converted body of a successful (2xx) request.
package app.main;

public class ApiResponse<T> {
    private final T body;

    public ApiResponse(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
