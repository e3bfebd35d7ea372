package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation shown on a {@link LogoScreen}, painting a grid raster over the screen.
 * @see LogoScreen
 */
public final class LogoAnimation extends Animation {

	/**
	 * The logo screen to draw the animation for.
	 */
	private LogoScreen logo;
	
	/** The current offset, moved towards {@link #endValue} in each frame. */
	private float currentOffset;

	/** The last offset value to reach. */
	private float endValue;
	
	/**
	 * The value which is added to or subtracted from {@link #currentOffset} after a frame has been drawn.
	 */
	private float stepSize;
	
	/**
	 * The image set by {@link #startTransition(Image,float,float)}.
	 */
	public Image image;
	/**
	 * An image drawn instead of the raster when set.
	 */
	private Image cachedImage=null;
	private int frameCount2;
	private boolean increasing;
	
	/**
	 * Create an animation for the given logo screen.
	 * @param anim the screen to create the animation for
	 * @param image not used
	 */
	public LogoAnimation(LogoScreen anim,Image image) {
		
		// Takes the screen size at construction; LogoScreen sets its size before creating the
		// animation.
		super(0,0,anim.width,anim.height,70,5,1,true);
		
		enabled=false;
		logo=anim;
	    dirty=true;
	}

	
	/**
	 * Called to start a new animation using the given image or <code>null</code> to keep the current image.
	 */
	public final void startTransition(Image img,float from,float to) {
		start(5,1);
		
		if (img!=null) {
			image=img;
		}

		currentOffset=from;
		endValue=to;
		increasing=to>from;
		// A fifth of the distance, so five frames reach the end. For example, 1 to 6 steps by 1.0.
		stepSize=(increasing?(to-from):(from-to))/5.0F;
		
		frameCount2=0;
	}

	/**
	 * Not implemented.
	 */
	public final Graphics createBuffer() {
		return null;
	}
	
	/**
	 * Not implemented.
	 */
	public final Graphics createSizedBuffer(int width,int height) {
		return null;
	}
	
	/**
	 * Paint a frame: the raster (or the cached image), then advance the offset.
	 */
	public final void drawFrame(Graphics g) {
		
		if (cachedImage==null) {
			
			g.setColor(0xdddddd);
			g.fillRect(0,0,logo.width,logo.height);
			g.setColor(0xb0b0b0);
			
			// The grid cell is the larger side divided by 25; for example, 320x240 gives 12. Lines
			// stop half a cell before the edge.
			int quadHeight=logo.height>logo.width?logo.height/25:logo.width/25;
			for (int h=0;h<logo.height-(quadHeight/2);h+=quadHeight) {
				g.drawLine(0,h,logo.width,h);
			}
			for (int w=0;w<logo.width-(quadHeight/2);w+=quadHeight) {
				g.drawLine(w,0,w,logo.height);
			}
		}
		else {
			// 20 is Graphics.TOP|Graphics.LEFT.
			g.drawImage(cachedImage,0,0,20);
		}

		// At most five steps per transition. In state 3 the counter is not incremented, because &&
		// short-circuits.
		if (3!=state && frameCount2++<5) {
			currentOffset=increasing?(currentOffset+stepSize):(currentOffset-stepSize);
		}
	}
	
	
	/**
	 * Resets the animation, marks the logo screen as inactive and returns its finish action.
	 */
	public final Runnable reset() {
		frameCount=0;
		alive=false;

		// Sets the flag directly instead of calling setFocused, so the logo image is left as it
		// is.
		logo.active=false;
		return logo.finishAction;
	}

}
