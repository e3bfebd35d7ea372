package unnamed;

/**
 * Reply side of a Logger's server connection. Logger makes one per instance; nothing reads it
 * yet, so it carries no state.
 */
final class ReplyFactory {
	ReplyFactory() {
	}
}
