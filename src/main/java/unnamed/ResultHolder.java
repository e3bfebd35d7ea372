/*
 * Mutable box for one Pagination, read and written through its public field.
 */
package unnamed;

public final class ResultHolder {
    public Pagination value;
}
