/*
 * EventDispatcher that StatisticPanel.refresh uses to fire its page state.
 */
package unnamed;

public final class ScrollAnimator extends EventDispatcher {
	
	public final void disable() {
		enable();
	}

	public ScrollAnimator (StatisticPanel dispatcher) {
	}
	

}
