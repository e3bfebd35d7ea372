/*
 * Base for frame-paced animations that can render into an offscreen Image and paint it onto a
 * GameScreen. run either asks the canvas to repaint the bordered rectangle, for direct rendering,
 * or loops advance and step until the duration is used up and then resets. easing turns the
 * elapsed fraction into a cosine curve for subclasses to use when drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Animation implements Runnable
{

	/** Backing buffer for rendering. */
	public Image buffer;

	/**
	 * border pads each side of the rectangle, and delay is the minimum time in milliseconds
	 * between two steps.
	 */
	private int border, delay;
	/** Last frame time in milliseconds. */
	private long lastFrame = now();
	/** Whether the animation is still running; stopped ends it. */
	public boolean alive, stopped;

	protected GameScreen canvas;

	/** How many frames have been drawn. */
	public int frameCount;

	/**
	 * state selects the clock: 2 measures milliseconds from the first step, the others count steps
	 * in startTime, and 3 also makes step return without pacing.
	 */
	protected int top, left, width, height, state;
	private int duration;
	private long startTime;

	protected boolean offscreen;

	protected boolean visible, enabled = true;
	public boolean dirty;
	private boolean directRender;

	protected boolean finished = false;

	public final void setCanvas (GameScreen canvas){
		this.canvas = canvas;
	}

	/**
	 * d becomes the step delay, with a zero duration in state 1, no border, direct rendering and
	 * position 0,0.
	 */
	public Animation (int x, int y, int w, int h, int d)
	{
		this (0, 0, w, h, 0, d, 0, 1, true);
	}

	public Animation (int x, int y, int w, int h, int d, int t, int s, boolean noGraphicsNeeded)
	{
		this (x, y, w, h, 0, d, t, s, noGraphicsNeeded);
	}

	public Animation (int x, int y, int w, int h, int border, int d, int t, int s, boolean noGraphicsNeeded)
	{
		super ();
		left = x;
		top = y;
		width = w;
		height = h;
		delay = d;
		this.border = border;
		directRender = noGraphicsNeeded;
		start (t, s);
	}

	/**
	 * Clears the frame count and buffer, marks the animation not alive and returns this so the
	 * caller can schedule it again.
	 */
	public Runnable reset ()
	{
		frameCount = 0;
		buffer = null;
		alive = false;

		return this;
	}

	/**
	 * Any drawing failure is printed and swallowed, so the reset always runs.
	 */
	public final Runnable paint (Graphics g)
	{
		try
		{
			drawFrame (g);
		} catch (Exception e)
		{
			e.printStackTrace ();
		}
		return reset ();
	}

	public final boolean isAlive ()
	{
		return alive;
	}

	/**
	 * In state 2 startTime is set to -1, so the clock starts at the first step; in every other
	 * state the step count restarts at 0, and ms is then a number of steps.
	 */
	public final void start (int ms, int s) 
	{
		state = s;
		startTime = 0; 
		if (state == 2) 
		{ // the clock starts with the first step

			duration = ms;
			startTime = -1;
		} 
		else
		{ // other states count the steps taken
			duration = ms;
		}
	}
	
	static public final long now ()
	{
		return System.currentTimeMillis();
	}
	
	
	/**
	 * Counts frameCount down toward 0 and advances the clock, one tick per step in state 1 and the
	 * first-step timestamp in state 2, then draws.
	 */
	public final Runnable step (Graphics target)
	{
		if (frameCount>0) frameCount--;
		if (state == 1) {
			startTime++;
		} else if ((state == 2) && (startTime < 0)) {
			startTime = now ();
		}
		try {
			drawFrame (target);
		} catch (Exception e) {
			e.printStackTrace ();
		}
		if (state == 3)
			return null;

        long now = System.currentTimeMillis();
		// Pads steps to at least delay ms apart; e.g. delay 40 and 15 ms since the last frame
		// sleeps 25 ms, while a slow frame does not sleep.
		long sleep = (delay - (now - lastFrame));
		if (sleep > 0) {
			try {
				Thread.sleep (sleep);
			} catch (Exception e) {

			}
		}
		lastFrame = System.currentTimeMillis();
		return this;
	}

	/**
	 * Returns null while the canvas is hidden; when the backlight is needed it draws into a
	 * screen-sized buffer, otherwise into one the size of the bordered rectangle.
	 */
	public Graphics getGraphics ()
	{
		Graphics g = null;
		if (canvas.isShown ())
		{
			g = GuiMaster.isBacklightNeeded () ?
                                             createSizedBuffer (canvas.getScreenWidth (), canvas.getScreenHeight ()) : createBuffer ();
		}
		return g;
	}

	public Graphics createBuffer ()
	{
		offscreen = false;
		Graphics g = null;
		if ((width != 0) && (height != 0) && isReady ())
		{
			buffer = ImageCanvas.createImage (width + (border << 1), height + (border << 1));
			g = buffer.getGraphics ();
			// Subtracts the current translation so the buffer origin maps to the rectangle's
			// top-left screen corner; e.g. left 10 and border 2 give an x offset of -8.
			g.translate (-(left - border) - g.getTranslateX (), -(top - border) - g.getTranslateY ());
		}

		return g;
	}

	public Graphics createSizedBuffer (int w, int h)
	{
		offscreen = true;
		Graphics g = null;
		if ((w != 0) && (h != 0) && isReady ())
		{
			buffer = ImageCanvas.createImage (w, h);
			g = buffer.getGraphics ();
		}
		return g;
	}

	private int elapsedTime ()
	{
		if (state == 2) {
			if (startTime < 0) {
				return 0;
			} else {
				return (int) (System.currentTimeMillis() - startTime);
			}
		} else {
			// other states - startTime holds the number of steps
			return (int) startTime;
		}
	}

	public final int remainingTime ()
	{
		return duration - elapsedTime ();
	}

	/** Eased progress from 0 to 1 along a cosine curve. */
	public final double easing ()
	{
		if (finished)
			return 1;
		// Clamped to 1 past the duration; e.g. t 0.5 gives (cos(-π/2)+1)/2 = 0.5.
		double t = finished ? 1 : ((double)elapsedTime () / duration);
		if (t > 1) t = 1;
		return (Math.cos (-Math.PI + t * Math.PI) + 1) / 2;
	}

	/**
	 * A stop request ends it at once. In state 2 the first call after the duration returns true
	 * once more with finished set, so easing reports 1 for one last frame.
	 */
	public boolean advance ()
	{
		if (stopped)
		{
			alive = false;
			return alive;
		}
		boolean newAlive = elapsedTime () < duration;
		// in state 2 run one last frame with the finished state
		if (!newAlive && !finished && state == 2)
		{
			finished = true;
			newAlive = true;
		}
		alive = newAlive;
		return newAlive;
	}

	public void drawFrame (Graphics g)
	{
		if ((g != null) && (buffer != null))
		{
			if (offscreen)
			{
				g.drawImage (buffer, 0, 0, 0);
			} else
			{
				g.drawImage (buffer, left - border, top - border, 0);
			}
		}
	}

	public void drawOverlay (Graphics g)
	{
	}

	public final int getTop ()
	{
		return top - border;
	}

	public final int getWidth ()
	{
		return width + (border << 1);
	}

	public final int getHeight ()
	{
		return height + (border << 1);
	}

	/**
	 * Nothing happens without a canvas.
	 */
	public void run ()
	{
		if (canvas == null)
			return;
		int x = left - border;
		int y = getTop ();
		int w = getWidth ();
		int h = getHeight ();
		if (directRender)
		{
			// Only a clean, alive rectangle at non-negative coordinates gets a partial repaint;
			// anything else forces a full repaint. Each call counts one frame and returns without
			// looping.
			if (!dirty && (x >= 0) && (y >= 0) && (w > 0) && (h > 0) && alive)
			{
				canvas.repaint (x, y, w, h);
			} else
			{
    			canvas.forceRepaint ();
			}
			frameCount++;
			return;
		}
		// Runs on the calling thread and steps with no Graphics, so the base drawFrame draws
		// nothing here.
		while (advance ())
		{
			step (null);
			frameCount++;
		}
		reset ();
	}

	protected void onStep (int now, int duration)
	{
	}

	protected void onStart ()
	{
	}

	protected void onResize (int w, int h)
	{
	}

	protected boolean shouldStop (int elapsed)
	{
		return false;
	}

	protected boolean isReady ()
	{
		return true;
	}

	protected final boolean isVisible ()
	{
		return visible;
	}

	public String toString ()
	{
		return "Alive = " + alive + "mStopRendering = "+ stopped;
	}
}
