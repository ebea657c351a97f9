package network;

/**
 * The raw reply of a request of the second style: its HTTP status, its body (the
 * {"response": "<cipher>"} envelope on success) and, on failure, the message to show.
 */
public class ApiResponse {

    private final int statusCode;
    private final String body;
    private final String message;

    public ApiResponse(int statusCode, String body, String message) {
        this.statusCode = statusCode;
        this.body = body;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }
}
