package unnamed;

/**
 * An HTTP response with a status other than 200. Unchecked, since the loaders pass it on through
 * methods that declare no exceptions; HttpConnection2.fetch does not retry it.
 */
public final class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }
}
