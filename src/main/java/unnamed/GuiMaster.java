/*
 * Holds the application's shared UI state: static fonts and flags, plus one instance carrying the
 * current GameScreen, its ScreenManager and the backlight. attachDisplay, or getDisplayHolder
 * calling it lazily, is expected before initSettings, which reads the backlight, defines the user
 * settings with PropertyManager, applies each through onSettingChanged and then creates the
 * GameScreen. onSettingChanged also serves as listener for later changes to the settings
 * registered with this object. showProgress keeps a counted, nestable progress indicator on the
 * current screen's top widget. Runnables reach the UI thread through Display.callSerially, either
 * directly or after a TaskExecutor delay.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Master mobile screen.
 * 
 */
public final class GuiMaster implements SettingListener
{
	public static Command backCommand =
		new Command("Zurück", Command.BACK, 1);
	
	/** Small text font (plain) */
	public static final Font fontSmallPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Small text font bold */
	public static final Font fontSmallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/** Small text font underlined */
	public static final Font fontSmallUnderlined = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
	
	/** Font for menu entries (current setting) */
	public static Font fontSmallMenu;
	
	/** Medium text font (plain) */
	public static final Font fontMediumPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Medium text font bold */
	public static final Font fontMediumBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/** Medium text font underlined */
	public static final Font fontMediumUnderlined = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
	
	/** Font for menu entries (current setting) */
	public static Font fontMediumMenu;

	/** Large text font (plain) */
	public static final Font fontLargePlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/** Large text font bold */
	public static final Font fontLargeBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/** Large text font underlined */
	public static final Font fontLargeUnderlined = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
	
	/** Font for menu entries (current setting) */
	public static Font fontLargeMenu;

	/**
	 * Default color scheme.
	 */
	public static int defaultColors[] =
		{
			0xA0F020F0,
		};

	public static int buildNumber = 342120;
	public static int buildRevision = 427714;
	/**
	 * Mirrors the FullDisplay setting and is true only for the exact string "true"; refreshScreen
	 * branches on it.
	 */
	public static boolean fullDisplay = true;
	/**
	 * Mirrors the "signal" setting; when false, playAlert neither plays a sound nor vibrates.
	 */
	private static boolean signalEnabled = true;

	/**
	 * Set by attachDisplay from Backlight.backend and true only for backends 1 and 3, even when
	 * creating the backlight failed.
	 */
	public static boolean backLightSupported;
	public static boolean hasPointerEvents;
	public static boolean largeFontsSupported;
	/**
	 * When true, isBacklightNeeded answers true whatever the zoom and orientation.
	 */
	public static boolean forceActive;
	/** Set while the phone runs the platform SDK ("SdkVersion" in the JAD), see MapGuiLayer. */
	public static boolean sdkMode;
	/** Set when the track statistics feature is on (TrackStatisticFeature). */
	public static boolean statisticsEnabled;
	/** RGB of shadows and frames drawn over the map; the alpha is added where it is used. */
	public static int themeColor = 0x000000;

	/** Current active screen. */
	public GameScreen currentScreen = null;

	/** The current display interface */
	public ScreenManager displayHolder;
	
	/** Backlight manager */
	Backlight backLight;

	/**
	 * Created when the class loads; shutdown sets it to null and getInstance builds a new one,
	 * while runOnUiThread and runDelayed do nothing as long as it is null.
	 */
	public static GuiMaster instance = new GuiMaster();

	/**
	 * Indicator opened by showProgress; it is non-null while a progress session is open.
	 */
	private static ProgressIndicator progressBox;
	private static boolean progressResult;
	/**
	 * Number of extra show requests made while the box was open; each hide consumes one of these
	 * before the box is actually closed.
	 */
	static int progressDepth=0;

	public static boolean getProgressResult()
	{
		return progressResult;
	}
	
	public static void showProgress(boolean show)
	{
		// Cleared on every call, so getProgressResult reports a cancel only right after the hide
		// that actually closed the box.
		progressResult = false;
		if (show && progressBox != null)
		{
			progressDepth++;
			return;
		}
		
		// Example: show, show, hide, hide raises the depth to 1, lowers it to 0, and only the last
		// hide closes the box.
		if (!show && progressDepth > 0)
		{
			progressDepth--;
			return;
		}
		
		MenuScreen top = null;
		if (instance.currentScreen != null)
		{
			top = instance.currentScreen.getTopWidget();
		}
		// Without a current screen or top widget nothing is shown, and a hide leaves progressBox
		// untouched.
		if (top != null)
		{
			if (show)
			{
				// The current screen is put on the display before the box is attached to its top
				// widget.
				instance.displayHolder.setScreen(instance.currentScreen);

				// A third of the screen width, capped at 200: a 240-pixel width gives 80 and a
				// 900-pixel width gives 200.
				int width = GuiMaster.getScreenWidth() / 3;
				if (width > 200)
					width = 200;
				progressBox = new ProgressIndicator(
						GuiMaster.getScreenWidth() / 2,
						GuiMaster.getScreenHeight() / 2, 
						width, true);
				top.setData(progressBox);
			}
			else
			{
				if (progressBox != null)
				{
					// The top widget is closed only while the current screen still reports the box
					// as its pending scene, so another scene shown since then stays open.
					if (instance.currentScreen.getPendingScene() == progressBox)
					{
						top.close();
					}
					// Read before the box is dropped, so the caller can still tell whether the
					// indicator was cancelled.
					progressResult = progressBox.isCancelled();
					progressBox = null;
				}
			}
		}
	}
	
	public static void setProgressText(String info)
	{
		if (progressBox != null)
		{
			progressBox.setText(info);
		}
	}

	public static int getLargerScreenDimension()
	{
		// Example: a 240 by 320 screen gives 320; without a current screen the result is 0.
		if (instance.currentScreen != null)
		{
			if (instance.currentScreen.screenHeight > instance.currentScreen.screenWidth)
				return instance.currentScreen.screenHeight;
			return instance.currentScreen.screenWidth;
		}
		return 0;
	}
	
	/**
	 * Define height of the application for the painting purpose.
	 * @return screen height or 0 if there is no current screen
	 */
	public static int getScreenHeight()
	{
		if (instance.currentScreen != null)
		{
			return instance.currentScreen.screenHeight;
		}
		return 0;
	}

	/**
	 * Define width of the application for the painting purpose.
	 * @return screen width or 0 if there is no current screen
	 */
	public static int getScreenWidth()
	{
		if (instance.currentScreen != null)
		{
			return instance.currentScreen.screenWidth;
		}
		return 0;
	}
	
	public static boolean isBacklightNeeded()
	{
		// True when zoomed beyond 1, when HeadingTracker reports a non-zero orientation, or when
		// forceActive is set.
		if (MapView2.zoom > 1 || 
			HeadingTracker.getOrientation() != 0 || 
			forceActive)
		{
			return true;
		}
		return false;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////

	private static Font createMenuFont(int size)
	{
		try
		{
			// Plain only when the setting reads false; if reading it throws, the font stays bold,
			// which matches the setting's default of true.
			if (!PropertyManager.getInstance().getPropertyBoolean(SETTING_MENU_BOLD))
			{
				return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
			}
		}
		catch (Exception e)
		{
		}
		
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
	}

	/**
	 * Defined in initSettings without a listener, so the menu fonts are built only once there and
	 * do not follow later changes.
	 */
	private static final String SETTING_MENU_BOLD = "men.cur.item.bold";
	
	/**
	 * Instance initialization.
	 */
	public final void initSettings()
	{
		try
		{
			// A level of -1 gets an on/off setting defaulting to DeviceInfo's false value;
			// otherwise it gets a percent choice defaulting to "0", which onSettingChanged treats
			// as off.
			if (backLight.getLevel() == -1)
			{
				PropertyInfo info = new PropertyInfo(
						320,
						2,
						2,
						"Bildschirm nicht ausschalten",
						null,
						"Beleuchtung",
						this);
				PropertyManager.getInstance().defineProperty(
						BACKLIGHT_SETTING,
						DeviceInfo.getInstance().falseValue,
						info);
			}
			else
			{
				PropertyInfo info = new PropertyInfo(
						320,
						3,
						2,
						"Bildschirm nicht ausschalten",
						new OptionField(OptionLabels.percentLevels),
						"Beleuchtung",
						this);
				PropertyManager.getInstance().defineProperty(
						BACKLIGHT_SETTING,
						"0",
						info);
			}
			// Applies the stored or default value at once, which needs backLight to be set.
			onSettingChanged(BACKLIGHT_SETTING);
			
			PropertyInfo info = new PropertyInfo(
					256,
					2,
					10,
					"Akt.Menu-Element Fett",
					null,
					"Akt.Menu-Element Fett");
			PropertyManager.getInstance().defineProperty(
					SETTING_MENU_BOLD,
					"true",
					info);
			// Built after the bold setting is defined, so createMenuFont reads a defined value.
			fontSmallMenu = createMenuFont(Font.SIZE_SMALL);
			fontMediumMenu = createMenuFont(Font.SIZE_MEDIUM);
			fontLargeMenu = createMenuFont(Font.SIZE_LARGE);
			
			info = new PropertyInfo(
					256,
					2,
					2,
					"Wenn eingeschaltet werden Menüeinträge mit halb-transparentem Hintergrund " + 
					"gezeichnet.\nDas ist jedoch bei geringfügig langsamer und benötigt etwas mehr Speicher.",
					null,
					"Transparenz",
					this);
			PropertyManager.getInstance().defineProperty(
					SETTING_TRANSPARENCY,
					"true",
					info);
			onSettingChanged(SETTING_TRANSPARENCY);

			PropertyManager.getInstance().defineProperty("FullDisplay",
					"true",
					new PropertyInfo(
							256,
							2,
							2,
							"Ganzer Display",
							null,
							"Ganzer Display",
							PropertyManager.restartNotifier));
			// Sets fullDisplay from the stored value now; later changes go to restartNotifier, not
			// to onSettingChanged.
			onSettingChanged("FullDisplay");
			
			PropertyManager.getInstance().defineProperty("signal",
					"true",
					new PropertyInfo(
							8,
							2,
							2,
							"GPS signalisieren",
							null,
							"GPS signalisieren",
							this));
			PropertyManager.getInstance().defineProperty("trk.navigation", 
					"0",
					new PropertyInfo(
							2,
							3,
							2,
							"Track Navigationspfeil",
							new OptionField(new String[] { 
								"Ein", 
								"Ein(mit Fadenkreuz)", 
								"Aus" }),
							"Track Navigationspfeil",
							PropertyManager.restartNotifier));
			
			// If changed initially reflect new settings
			onSettingChanged("signal");
			

			currentScreen = new GameScreen();
			
			hasPointerEvents = currentScreen.hasPointerEvents();
			
			if (getScreenHeight() > 400 || getScreenWidth() > 400)
				return;
			if (getScreenHeight() <= 220)
				getScreenWidth();
		}
		catch (Exception e)
		{
			// A failure at any step skips every later one, including creating currentScreen.
			Log.logAndShowException("GuiMaster init Error", e);
		}
	}


	/////////////////////////////////////////////////////////////////////////////////////
	//
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Cleanup instance.
	 */
	public static void shutdown()
	{
		// Widgets are removed before the instance is dropped; a later getInstance returns a fresh
		// GuiMaster with no display holder, screen or backlight.
		if (instance != null && instance.currentScreen != null)
		{
			instance.currentScreen.removeAllWidgets();
		}
		instance = null;
	}

	public static GuiMaster getInstance()
	{
		if (instance == null)
		{
			instance = new GuiMaster();
		}
		return instance;
	}

	/**
	 * Enqueue the runnable on the UI thread.
	 */
	public static void runOnUiThread(Runnable runnable)
	{
		// After shutdown the runnable is dropped; otherwise Display.callSerially queues it to run
		// on the UI event thread.
		if (instance != null)
		{
			instance.displayHolder.display.callSerially(runnable);
		}
	}

	public static void runDelayed(Runnable runnable, int millies)
	{
		if (instance != null)
		{
			// A zero or negative delay queues the runnable at once; otherwise a
			// DelayedRunnableTask is handed to TaskExecutor with the delay, and when that task
			// runs it queues the runnable on the UI thread.
			if (millies <= 0)
			{
				instance.displayHolder.display.callSerially(runnable);
			}
			else
			{
				DelayedRunnableTask task = new DelayedRunnableTask(instance, runnable);
				TaskExecutor.execute(task, 0, millies);
			}
		}
	}


	public static void runInBackground(Runnable runnable)
	{
		/*
		 * Let the system use the background thread
		 */
		TaskExecutor.execute(new UiRunnable(runnable));
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Bind me to current display.
	 * 
	 * @param aDisplay The display to be attached to
	 */
	public static void attachDisplay(Display aDisplay)
	{
		// getInstance recreates the instance after shutdown, so the following lines can use the
		// instance field; any earlier ScreenManager is replaced.
		getInstance().displayHolder = new ScreenManager(aDisplay);
		DisplayManager.initialize(aDisplay);
		
		try
		{
			// A failure is only logged, and backLight keeps its previous value.
			instance.backLight = Backlight.create(instance.displayHolder.display);
		}
		catch (Exception e)
		{
			Log.logException(" BackLight:", e);
		}
		backLightSupported = 
			Backlight.backend == 1 || 
			Backlight.backend == 3;

		// Detect large fonts
		if (DeviceInfo.getInstance().hasFlag(16))
			largeFontsSupported = true;
	}

	public static ScreenManager getDisplayHolder()
	{
		GuiMaster master = GuiMaster.getInstance();
		// Attaches lazily, but only when the app context is a MIDlet; otherwise the result can be
		// null.
		if (master.displayHolder == null)
		{
			if (AppContext.instance instanceof MIDlet)
			{
				attachDisplay(Display.getDisplay((MIDlet) AppContext.instance));
			}
		}
		return master.displayHolder;
	}

	public static void showCurrentScreen()
	{
		getDisplayHolder().setScreen(getInstance().currentScreen);
	}

	public static Displayable getCurrentScreen()
	{
		return getInstance().currentScreen;
	}

	public static void applyBackLight()
	{
		// Starts the backlight regardless of the setting; restoreBackLight brings the stored
		// setting back.
		instance.backLight.startFlashing();
	}

	public final void restoreBackLight()
	{
		try
		{
			// Re-applies the stored backlight setting, which undoes applyBackLight when the
			// setting is off.
			onSettingChanged(BACKLIGHT_SETTING);
		}
		catch (Exception e)
		{
			Log.logError("backLightDefault() " + e);
		}
	}

	private static final String BACKLIGHT_SETTING = "display light";
	private static final String SETTING_TRANSPARENCY = "transparency";

	/**
	 * Notification to application that this setting changed.
	 */
	public final void onSettingChanged(String name)
	{
		// Called from initSettings and for settings whose PropertyInfo names this object as
		// listener; unknown names are ignored.
		if (name.equals(BACKLIGHT_SETTING))
		{
			String prop = PropertyManager.getInstance().getProperty(name);
			// "false" comes from the on/off variant and "0" from the percent variant, and both
			// turn the light off. Example: "3" sets level 50, while "true" or "7" falls through to
			// level 100.
			if ("false".equals(prop) || "0".equals(prop))
			{
				instance.backLight.stopFlashing();
			}
			else
			{
				// "1" to "4" select a fixed level, anything else the full level
				if ("1".equals(prop))
				{
					instance.backLight.setSecondaryLevel(10);
				}
				else if ("2".equals(prop))
				{
					instance.backLight.setSecondaryLevel(30);
				}
				else if ("3".equals(prop))
				{
					instance.backLight.setSecondaryLevel(50);
				}
				else if ("4".equals(prop))
				{
					instance.backLight.setSecondaryLevel(70);
				}
				else 
				{
					instance.backLight.setSecondaryLevel(100);
				}
				instance.backLight.startFlashing();
			}
		}
		else if (name.equals(SETTING_TRANSPARENCY))
		{
			GradientBackground.setGradientEnabled(
					PropertyManager.getInstance().getPropertyBoolean(name));
		}
		else if (name.equals("FullDisplay"))
		{
			String prop = PropertyManager.getInstance().getProperty(name);
			fullDisplay = "true".equals(prop);
		}
		else if (name.equals("signal"))
		{
			String prop = PropertyManager.getInstance().getProperty(name);
			signalEnabled = "true".equals(prop);
		}
	}

	/**
	 * Möchte/muss eine neu Darstellung erzwingen
	 */
	public final void refreshScreen()
	{
		// Queries the current screen's width and height and then calls LineUtil.onLayout, so
		// currentScreen must already exist.
		if (fullDisplay)
		{
			currentScreen.getScreenWidth();
			currentScreen.getScreenHeight();
			LineUtil.onLayout();
		}
		else
		{
			currentScreen.getScreenWidth();
			currentScreen.getScreenHeight();
			LineUtil.onLayout();
		}
	}
	
	public static void playInfoAlert()
	{
		playAlert(AlertType.INFO, true);
	}
	
	public static void playAlert(AlertType alert, boolean vibrate)
	{
		// With signalling off there is neither sound nor vibration; vibrate takes milliseconds, so
		// the phone buzzes for one second.
		if (signalEnabled)
		{
			alert.playSound(instance.displayHolder.display);
			if (vibrate)
			{
				getInstance().displayHolder.display.vibrate(1000);
			}
		}
	}
}
