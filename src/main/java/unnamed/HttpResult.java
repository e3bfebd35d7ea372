package unnamed;

/**
 * HTTP response metadata
 * Contains the property map of response headers
 */
public final class HttpResult {

    /**
     * Parsed response headers
     */
    public PropertyMap response;
}
