package unnamed;

/**
 * Started when a map part has been loaded. It waits, one second at a time, while further partial
 * progress is being reported, then ends the load on the layer, which clears the
 * "Lade Kartenteil" message.
 */
final class ConnectionWatchdog extends Thread {
	private final MapGuiLayer owner;

	ConnectionWatchdog(final MapGuiLayer owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			do {
				Thread.sleep(1000);
			} while (MapGuiLayer.isPartialLoadOf(owner));
		} catch (InterruptedException e) {
		}
		MapGuiLayer.finishMapLoad(owner);
	}
}
