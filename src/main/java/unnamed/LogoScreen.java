package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This screen just displays a logo and a text. The logo is painted using
 * {@link Graphics#drawImage(Image,int,int,int)}; the default logo "l_map.png" is loaded using
 * {@link IconLoader#loadIcon(String,boolean)}.
 */
public class LogoScreen implements Focusable {

	private Image logoImage;
	
	private String subtitle;
	
	/** The default logo used when no other logo is set using {@link #setLogoAndTitle(String,String)}. */
	private String defaultLogoPath;
	
	/**
	 * The logo file name set by {@link #setLogoAndTitle(String,String)}. When this is <code>null</code>
	 * (the default), the default logo is loaded.
	 * <p>This is used to reload the image and also to identify a logo
	 * change due to a {@link #setLogoAndTitle(String,String)} call.</p>
	 */
	private String logoPath;
	
	/** Whether the subtitle fits using the large font. */
	private boolean titleFits=true;
	
	/**
	 * Determines whether the animation is running.
	 * @see #startAnimation(Image,float,float)
	 * @see #stopAnimation(boolean)
	 */
	public boolean animating;
	/**
	 * When set, the screen is painted normally even while {@link #animating} is set.
	 */
	boolean animationDone;
	/**
	 * The animation painted instead of the logo while {@link #animating} is set.
	 */
	public LogoAnimation animation;
	/**
	 * The focus flag of this screen.
	 */
	boolean active;
	int height,width;
	/**
	 * The action to run when the animation ends. It is stored by {@link #setFinishAction(Runnable)}
	 * while the animation is running.
	 */
	Runnable finishAction;
	
	private int backgroundColor=0xffffff;
	
	/**
	 * Create a logo screen.
	 * @param imagePath the path to a bitmap to load; optional parameter (<code>null</code> for default)
	 */
	public LogoScreen(String imagePath,String description,int screenWidth,int screenHeight) {
		// A null path selects "l_map.png".
		defaultLogoPath=(imagePath==null)?"l_map.png":imagePath;
		this.height=screenHeight;
		this.width=screenWidth;

		// Runs after width and height are set; the subtitle check uses this screen's width.
		applyLogo(null,description,backgroundColor);

		// height and width are set first, because LogoAnimation reads them in its constructor.
		if (DeviceInfo.getInstance().hasFlag(128)) {
			animation=new LogoAnimation(this,null);
		}
	}
	
	/**
	 * Set a logo and a title to display using {@link #paintFocus(Graphics)}.
	 * @param logoPath the relative path to the logo image; may be <code>null</code> to use the default logo
	 * @param title the text displayed below the logo
	 * @see #logoPath
	 */
	public final void setLogoAndTitle(String logoPath,String title) {
		applyLogo(logoPath,title,0xffffff);
	}
	
	private synchronized void applyLogo(String logoPath,String title,int bgColor) {
		// A null or different path drops the image; the same path keeps it.
		if (logoPath==null || !logoPath.equals(this.logoPath)) {
			logoImage=null;
		}

		// this.subtitle still holds the previous title here. The default logo is loaded only when
		// there was none; otherwise setFocused loads it.
		if (logoImage==null && logoPath==null && this.subtitle==null) {
			logoImage=IconLoader.loadIcon(defaultLogoPath,false);
		}
		
		this.backgroundColor=bgColor;
		this.logoPath=logoPath;
		this.subtitle=title;
		
		if (subtitle!=null) {
			// At least 200 px. For example, a width of 320 allows 320 px.
			final int maxWidth=width>200?width:200;
			
			titleFits=maxWidth>GuiMaster.fontLargePlain.stringWidth(subtitle);
		}
	}
	
	public final void setFinishAction(Runnable viewupdate) {
		// While animating, the action is kept for LogoAnimation.reset to return; otherwise it is
		// handed to TaskExecutor at once.
		if (animating) {
			finishAction=viewupdate;
		}
		else {
			TaskExecutor.execute(viewupdate,0,700);
		}
	}

	/* (non-Javadoc)
	 * @see unnamed.Focusable#paintFocus(Graphics)
	 */
	public final synchronized boolean paintFocus(Graphics g) {
		if (animating && !animationDone && animation!=null) {
			animation.drawFrame(g);
			// Returning false marks an animation frame instead of the normal screen.
			return false;
		}
		else {
			final int bposx=width/2;
			final int bposy=height/2;
	
			final int lineHeight=16;
			// Without a logo, the subtitle sits 16 px below the centre.
			int posY=bposy+lineHeight;

			Font prevFont=g.getFont();
			
			g.setColor(backgroundColor);
			g.fillRect(0,0,width,height);
			if (logoImage!=null) {
				g.drawImage(logoImage,bposx,bposy,Graphics.HCENTER|Graphics.VCENTER);
				posY=bposy+(logoImage.getHeight()/2)+lineHeight;
			}
			if (subtitle!=null) {
				if (titleFits) { g.setFont(GuiMaster.fontLargePlain); }
				else { g.setFont(GuiMaster.fontSmallPlain); }

				g.setColor(0x64CA);
				g.drawString(subtitle,bposx,posY,Graphics.HCENTER|Graphics.TOP);
			}
			
			// in case of a coloured background show the kind of version
			if (backgroundColor!=0) {
				if (titleFits) { g.setFont(GuiMaster.fontLargeBold); posY+=(GuiMaster.fontLargeBold.getHeight()+4); } 
				else { g.setFont(GuiMaster.fontSmallBold); posY+=(GuiMaster.fontSmallBold.getHeight()+4); }
				if (App.enabled) {
					g.drawString("Voll Version",bposx,posY,Graphics.HCENTER|Graphics.TOP);
				}
				else {
					g.drawString("Standard Version",bposx,posY,Graphics.HCENTER|Graphics.TOP);
				}
			}
			
			// Restores the caller's font.
			g.setFont(prevFont);
			
			return true;
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Focusable#isFocused()
	 */
	public final boolean isFocused() {
		return active;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Focusable#setFocused(boolean)
	 */
	public final synchronized void setFocused(boolean active) {
		this.active=active;
		
		// Without pointer events, the image is held only while focused; with them, it is loaded
		// once and kept.
		if (!GuiMaster.hasPointerEvents) {
			if (active) {
				if (logoPath==null) { logoImage=IconLoader.loadIcon(defaultLogoPath,false); }
				else { logoImage=IconLoader.loadIcon(logoPath,false); }
			}
			else {
				logoImage=null;
			}
		}
		// hold image in memory...
		else if (GuiMaster.hasPointerEvents && logoImage==null) {
			if (logoPath==null) {
				logoImage=IconLoader.loadIcon(defaultLogoPath,true);
			}
			else {
				logoImage=IconLoader.loadIcon(logoPath,true);
			}
		}
	}
	
	public String toString() { return "Logo"; }
	
	/**
	 * Stop the current animation and release its buffer.
	 */
	public final void stopAnimation(boolean pressenter) {
		if (animation!=null) animation.buffer=null;
		animating=false;
		// Also drops the logo image on devices without pointer events.
		setFocused(false);
	}
	
	
	/**
	 * Called when the animation is started; does nothing here.
	 */
	public void onEvent(Animation anim) {
	}
	
	/**
	 * Starts the animation, if there is one.
	 * @param logo the image handed to the animation
	 * @param viewAddLine is ignored
	 * @param viewCurrLine the end value of the animation
	 */
	public final synchronized void startAnimation(Image logo,float viewAddLine,float viewCurrLine) {
		if (animation!=null) {
			animating=true;
			animationDone=false;

			// The start value is fixed at 1; viewAddLine is not used.
			animation.startTransition(logo,1,viewCurrLine);
			
			onEvent(animation);
		}
	}
	
	
}
