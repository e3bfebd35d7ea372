/*
 * A canvas that stacks MenuScreen widgets in ascending size2 order and can run one Animation scene
 * over them. Key and pointer events go to the widgets from the top of the stack down until one
 * reports it consumed the event. While a scene is in progress, keys go to the pending scene and
 * pointer moves go to the shown scene. setScene paints the current widgets into the scene's own
 * Graphics and posts the scene to the UI thread; from then on, paint advances it each frame and
 * drops it once it is finished or no longer alive. Pointer drags fill a six-slot ring in
 * pointerHistory, and the release turns that ring into an average velocity.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements GameCanvas, Runnable, CommandListener, Countable
{
  /**
   * Shares the back command of GuiMaster; commandAction turns it into a right soft key press.
   */
  private static Command actionCommand = GuiMaster.backCommand;
  private static Command okCommand = new Command("Ok", Command.OK, 2);

  /**
   * Kept sorted by size2 by addWidget. widgetCount mirrors its size and bounds every dispatch
   * loop, so it must be reset after each change to the list.
   */
  private Vector widgets;
  private int widgetCount;
  private boolean inScene;
  private boolean transitioning;
  private boolean needsRelayout;
  private boolean firstSize = true;
  /**
   * The widget that accepted the last pointer press; drags, the release and zone actions then go
   * to it alone.
   */
  private MenuScreen pressedWidget;

  protected int screenWidth;
  protected int screenHeight;

  /** Where the last pointer press started. */
  public int startX;
  public int startY;
  /** Set while the canvas is hidden or stopped; layers then drop their repaints. */
  private boolean suspended;
  public VelocityTracker pointerHistory;
  /**
   * Start time of the previous press; a new press within 250 ms of it counts as a double click.
   */
  private long lastPointerTime;
  private boolean doubleClick;
  /**
   * Edges at one third and two thirds of the width and height; pointerPressed uses them to map a
   * press to a direction zone.
   */
  private int leftZoneEdge, rightZoneEdge;
  private int topZoneEdge, bottomZoneEdge;

  /**
   * shownScene is the scene that paint advances; pendingScene is the last scene requested, and it
   * receives key input.
   */
  private Animation shownScene;
  private Animation pendingScene;
  /**
   * paintWidgets stops at this widget, so neither it nor the widgets below it are painted over the
   * scene.
   */
  private MenuScreen exclusiveWidget;
  
  /**
   * Calls getData on the top widget when it is a MenuScreen. The result is false in every case.
   */
  public final boolean updateTopWidget() {
    MenuScreen topWidget = null;
    if (widgets != null && widgets.size() > 0)
    {
      Object w = widgets.lastElement();
      if(w instanceof MenuScreen) {
        topWidget = (MenuScreen)w;
        topWidget.getData();
      }
    }
    return false;
  }

  public final void setScene(Object paramAnimationObject)
  {
    applyScene((Animation)paramAnimationObject, false);
  }

  public final void setSceneWithFocus(Object paramAnimationObject, MenuScreen paramMenuScreen)
  {
    this.exclusiveWidget = paramMenuScreen;
    applyScene((Animation)paramAnimationObject, false);
  }

  /**
   * A request is ignored when anim is already shown, or when a scene is in progress and anim is
   * non-null; null always clears the state. The scene is shown only if its first advance returns
   * true. It then starts from a copy of the current widgets painted into its Graphics, and is
   * posted to the UI thread. If that first advance returns false, the scene stays pending but is
   * never shown.
   */
  private void applyScene(Animation anim, boolean flag)
  {
    if ((this.shownScene != anim) && ((!this.inScene) || (anim == null)))
    {
      this.inScene = false;
      this.shownScene = null;
      this.transitioning = false;
      this.pendingScene = anim;
      if (this.pendingScene != null)
      {
        this.pendingScene.stopped = false;
        Animation newAnim = this.pendingScene;

        if( newAnim!=null && newAnim.advance()==true )
        {
          newAnim.setCanvas(this);

          Graphics newScreenGraphics = newAnim.getGraphics();
          if(newScreenGraphics!=null)
          {
            paint(newScreenGraphics);

            newAnim.drawOverlay(newScreenGraphics);
          }
          this.shownScene = newAnim;

          this.shownScene.frameCount = 0;
          GuiMaster.runOnUiThread( this.shownScene );
        }

      }
    }
  }

  public final Object getPendingScene()
  {
    return this.pendingScene;
  }

  public final boolean hasShownScene()
  {
    return this.shownScene != null;
  }

  public final boolean isTransitioning()
  {
    return this.transitioning;
  }

  /**
   * Marks both scenes stopped but keeps the references; paint and applyScene clear them later.
   */
  public final void invalidateScenes()
  {
    this.transitioning = false;
    if (this.pendingScene != null)
      this.pendingScene.stopped = true;
    if (this.shownScene != null)
      this.shownScene.stopped = true;
  }

  /**
   * Paints from the last element backwards and skips anything that is not a CanvasLayer.
   */
  private void paintWidgets(Graphics g)
  {
    for (int i = this.widgets.size() - 1; i >= 0; i--)
    {
      Object localObject = 
              this.widgets.elementAt(i);
      if (!(localObject instanceof CanvasLayer)) {
        continue;
      }
      CanvasLayer cl = 
              (CanvasLayer)localObject;
      if (cl == this.exclusiveWidget)
        break;
      cl.paint(g);
    }
  }

  public GameScreen() {
    setFullScreenMode(GuiMaster.fullDisplay);
    this.widgets = new Vector();

    ScreenManager display;
    // When the canvas reports a width or height of zero, the best image size from the
    // ScreenManager is used in its place.
    this.screenWidth = (getWidth() > 0 ? getWidth() : (display = GuiMaster.getDisplayHolder()).display.getBestImageWidth(0));

    this.screenHeight = (getHeight() > 0 ? getHeight() : (display = GuiMaster.getDisplayHolder()).display.getBestImageHeight(0));
    this.pointerHistory = new VelocityTracker();

    // For a width of 240 the edges fall at 80 and 160; paint recomputes them after a size change.
    this.leftZoneEdge = this.rightZoneEdge = this.screenWidth / 3;
    this.rightZoneEdge = (this.rightZoneEdge << 1);
    this.topZoneEdge = this.bottomZoneEdge = this.screenHeight / 3;
    this.bottomZoneEdge = (this.bottomZoneEdge << 1);

    // In full-screen mode there are no commands, so soft keys reach keyPressed directly.
    if(!GuiMaster.fullDisplay) {
      setCommandListener(this);
      addCommand(actionCommand);
      addCommand(okCommand);
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    if(command==actionCommand) {
      this.keyPressed(MenuScreen.keyRightSoft);
    }else {
      // Every command other than actionCommand becomes a press of key -5.
      this.keyPressed(-5);
    }
  }

  public final int getScreenWidth() {
    return this.screenWidth;
  }

  public final int getScreenHeight() {
    return this.screenHeight;
  }

  /**
   * Running this on the UI thread only requests a repaint.
   */
  public final void run() {
    repaint();
  }

  protected final void keyPressed(int key) {
    try {
      // While a scene is in progress, or when there is no widget list, the key's game action goes
      // only to the pending scene.
      if ((this.inScene) || (this.widgets == null)) {
        if(this.pendingScene!=null) {
          this.pendingScene.shouldStop(getGameAction(key));
        }
      } else {
        for (int i = this.widgetCount - 1; (i >= 0); i--) 
        {
          // Every element is cast to MenuScreen; a null element is skipped.
          MenuScreen widget = (MenuScreen)this.widgets.elementAt(i);
          if(widget!=null && widget.isKeyDown(key)) {
            break;
          }
        }
      }
      // Any key press sets the backlight level to 2, unless the level reads -1. Throwables are
      // logged, so a failing widget does not end the event.
      if( GuiMaster.instance!=null && GuiMaster.instance.backLight!=null && GuiMaster.instance.backLight.getLevel()!=-1 )
        GuiMaster.instance.backLight.setLevel(2);
    } catch (Throwable localThrowable) { Log.logException("key err", localThrowable);}
  }

  /**
   * Offers the repeated key to the widgets from the top down through isKeyReleased, until one
   * returns true; while a scene is in progress the key is dropped.
   */
  protected final void keyRepeated(int paramInt) {
    if ((this.inScene) || (this.widgets == null))
      return;
    for (int i = this.widgetCount - 1; (i >= 0) && 
      (!((MenuScreen)this.widgets.elementAt(i)).isKeyReleased(paramInt)); i--);
  }

  /**
   * Offers the released key to the widgets from the top down through isKeyPressed.
   */
  protected final void keyReleased(int paramInt) {
    if ((this.inScene) || (this.widgets == null))
      return;
    for (int i = this.widgetCount - 1; (i >= 0) && 
      (!((MenuScreen)this.widgets.elementAt(i)).isKeyPressed(paramInt)); i--);
  }

  /**
   * While a scene is in progress, a true result from the pending scene's shouldStop sets
   * doubleClick, so the next pointerReleased does not dispatch to the widgets.
   */
  private void dispatchZoneAction(int paramInt) {
    if ((this.inScene) || (this.widgets == null)) {
      if ((this.pendingScene != null) && (this.pendingScene.shouldStop(paramInt)))
        this.doubleClick = true;
      return;
    }
    // A widget that took the press gets the zone action alone, whatever isKeyRepeated returns.
    if (this.pressedWidget != null) {
      this.pressedWidget.isKeyRepeated(paramInt);
      return;
    }
    for (int i = this.widgetCount - 1; i >= 0; i--)
      if (((MenuScreen)this.widgets.elementAt(i)).isKeyRepeated(paramInt)) {
        break;
      }
  }

  protected final void pointerPressed(int x, int y)
  {
    // Each press starts a new velocity sample; clearing the timestamps makes pointerReleased skip
    // slots left over from an earlier drag.
    this.pointerHistory.velocityX = 0.0F;
    this.pointerHistory.velocityY = 0.0F;
    this.pointerHistory.count = 0;
    this.pointerHistory.lastTime = System.currentTimeMillis();
    this.pointerHistory.lastY = y;
    this.pointerHistory.lastX = x;

    for (int i = 0; i < 6; i++) {
      this.pointerHistory.timestamps[i] = 0L;
    }

    long l = System.currentTimeMillis();
    // A press at 1000 ms after one at 900 ms gives a gap of 100 ms, which is below 250, so this
    // press is a double click and is not dispatched.
    this.doubleClick = ((l - this.lastPointerTime) < 250L);
    this.lastPointerTime = l;
    this.pressedWidget = null;
    if (this.widgets == null)
      return;
    // The start point is recorded for double clicks too, but not when there is no widget list.
    this.startX = x;
    this.startY = y;
    if (this.doubleClick)
      return;
    // Outside a scene, the first widget from the top that accepts the press becomes pressedWidget;
    // during a scene, the press goes to shownScene.onStep.
    if (!this.inScene) {
      for (int i = this.widgetCount - 1; i >= 0; i--) {
        MenuScreen ms = (MenuScreen)this.widgets.elementAt(i);
        if (!ms.isPointerPressed(x, y))
          continue;
        this.pressedWidget = ms;
        break;
      }
    }
    else if (this.shownScene != null)
      this.shownScene.onStep(x, y);
    if( GuiMaster.instance!=null && GuiMaster.instance.backLight!=null && GuiMaster.instance.backLight.getLevel()!=-1 )
      GuiMaster.instance.backLight.setLevel(2);
    // the outer thirds of the screen act as directional zones, the rest as fire
    int i = 0;
    // On a 240x320 screen the edges are 80/160 and 106/212. A press at (30,150) dispatches 2,
    // (120,300) dispatches 6 and (120,150) dispatches 8, while (30,20), a corner, dispatches
    // nothing. This runs even after a widget took the press.
    if (x < this.leftZoneEdge)
      i = 2;
    else if (x > this.rightZoneEdge)
      i = 5;
    if (i == 0) {
      if (y < this.topZoneEdge)
        i = 1;
      else if (y > this.bottomZoneEdge)
        i = 6;
    }
    else if ((y < this.topZoneEdge) || (y > this.bottomZoneEdge)) {
      return;
    }
    if (i != 0) {
      dispatchZoneAction(i);
      return;
    }
    dispatchZoneAction(8);
  }

  /**
   * The velocity is the mean of dx/dt over the slots with a positive dt, in pixels per
   * millisecond, and it needs more than two samples. For example, slots of (10 px, 5 ms), (20 px,
   * 10 ms) and (6 px, 6 ms) give (2+2+1)/3 ≈ 1.67.
   */
  protected final void pointerReleased(int x, int y)
  {
    VelocityTracker vt = this.pointerHistory;
    if (vt.count > 2)
    {
      int k = 0;
      for (int i = 0; i < 6; i++) {
        long l = vt.timestamps[i];
        if (l <= 0L) continue;
        vt.velocityX += vt.xs[i] / l;
        vt.velocityY += vt.ys[i] / l;
        k++;
      }

      if (k > 0)
      {
        vt.velocityX /= k;
        vt.velocityY /= k;
      }
      else
      {
        vt.velocityX = 0.0F;
        vt.velocityY = 0.0F;
      }
    }
    else
    {
      vt.velocityX = 0.0F;
      vt.velocityY = 0.0F;
    }

    // The release of a double click is dropped, and the flag is cleared for the next press.
    if (this.doubleClick)
    {
      this.doubleClick = false;
      return;
    }
    if (this.pressedWidget != null) {
      this.pressedWidget.isPointerReleased(x, y);
    }
    else {
      for (int i = this.widgetCount - 1; (i >= 0); i--) {
        if (((MenuScreen)this.widgets.elementAt(i)).isPointerReleased(x, y))
          break;
      }
    }
    // During a scene the release also reaches the shown scene, after the widgets have seen it.
    if( inScene && shownScene!=null ) {
      shownScene.onStart();
    }
    this.doubleClick = false;
  }

  protected final void pointerDragged(int x, int y)
  {
    VelocityTracker vt = this.pointerHistory;
    long l = System.currentTimeMillis();
    long dt = l - vt.lastTime;
    float dy = y - vt.lastY;
    float dx = x - vt.lastX;

    // A sample is taken only after more than 4 ms and more than 2 px of movement since the last
    // one. Until then the last point is kept, so small moves add up into a single sample.
    if (dt > 4L) {
      float r2 = dx * dx + dy * dy;
      if (r2 > 4.0F) {
        // The slot is count modulo 6, so only the latest six samples count; the seventh sample,
        // with count 6, overwrites slot 0.
        int i = vt.count % 6;
        vt.timestamps[i] = dt;
        vt.xs[i] = dx;
        vt.ys[i] = dy;
        vt.count += 1;

        vt.lastTime = l;
        vt.lastY = y;
        vt.lastX = x;
      }

    }
    // A live, visible scene takes the drag through onResize, and the widgets do not see it.
    if ((this.inScene) && (this.shownScene != null) && (this.shownScene.alive) && (this.shownScene.isVisible()))
    {
      this.shownScene.onResize(x, y);
      return;
    }

    if (this.pressedWidget != null) {
      this.pressedWidget.isPointerDragged(x, y);
    }
    else {
      for (int i = this.widgetCount - 1; i >= 0; i--)
        if (((MenuScreen)this.widgets.elementAt(i)).isPointerDragged(x, y))
        {
          break;
        }
    }
  }

  public final void sizeChanged(int paramInt1, int paramInt2) {
    // After the first call, a change is accepted only when it fits one of the listed patterns. For
    // example, 240x320 to 240x300 is ignored, since the height shrinks by only 20, while 240x320
    // to 320x240 and 240x320 to 240x100 are both accepted.
    boolean bool = ((this.screenWidth == paramInt1) && (paramInt2 > this.screenHeight)) || ((this.screenWidth < paramInt1) && (paramInt2 == this.screenHeight)) || ((this.screenWidth < paramInt1) && (this.screenHeight > paramInt2)) || ((this.screenWidth > paramInt1) && (this.screenHeight < paramInt2)) || ((this.screenWidth == paramInt1) && (Math.abs(this.screenHeight - paramInt2) > 200));

    if ((this.firstSize) || (bool)) {
      this.firstSize = false;
      // The relayout itself waits for the next paint.
      this.needsRelayout = true;
      this.screenWidth = paramInt1;
      this.screenHeight = paramInt2;
      repaint();
    }
  }

  public final void forceRepaint()
  {
    super.repaint();
  }

  protected final void paint(Graphics paramGraphics) {
    // needsRelayout is cleared in finally, so a widget whose update throws does not cause a
    // relayout on every frame; an IllegalArgumentException also ends this paint.
    if (this.needsRelayout) {
      try {
        this.leftZoneEdge = this.rightZoneEdge = this.screenWidth / 3;
        this.rightZoneEdge = (this.rightZoneEdge << 1);
        this.topZoneEdge = this.bottomZoneEdge = this.screenHeight / 3;
        this.bottomZoneEdge = (this.bottomZoneEdge << 1);
        try {
          for (int i = 0; i < this.widgets.size(); i++) {
            ((MenuScreen)this.widgets.elementAt(i)).update();
          }
        }
        catch (IllegalArgumentException localIllegalArgumentException1) {
          throw localIllegalArgumentException1;
        }
        finally
        {
          this.needsRelayout = false;
        }
      }
      catch (IllegalArgumentException localIllegalArgumentException2) {
        return;
      }
    }
    int i;
    Object localObject2;
    // Outside a scene, widgets are painted from the bottom up.
    if (!this.inScene)
      for (i = 0; i < this.widgetCount; i++)
      {
        Object localObject1 = this.widgets.elementAt(i);
        if ((localObject1 instanceof CanvasLayer)) {
          localObject2 = (CanvasLayer)localObject1;
          ((CanvasLayer)localObject2).paint(paramGraphics);
        }
      }
    if (this.shownScene == null)
      return;
    i = this.shownScene.getHeight();
    int j = this.shownScene.getWidth();
    int k = this.shownScene.getTop();

    int m = paramGraphics.getClipWidth();
    int n = paramGraphics.getClipHeight();
    int i1 = paramGraphics.getClipY();

    // When the scene is not dirty, has a positive size, and its top, height or width differ from
    // the clip, all widgets are painted again before the frame. i1 then stops holding the clip top
    // and is reused as the loop index.
    if ((!this.shownScene.dirty) && (i > 0) && (j > 0) && (
      (k != i1) || (i != n) || (j != m)))
    {
      for (i1 = 0; i1 < this.widgetCount; i1++) {
        localObject2 = this.widgets.elementAt(i1);
        if ((localObject2 instanceof CanvasLayer))
        {
          CanvasLayer w = (CanvasLayer)localObject2;
          w.paint(paramGraphics);
        }
      }
    }
    // A dead scene ends the scene state here. If it was in progress, the widgets are painted one
    // last time.
    if (!this.shownScene.alive) {
      if (this.inScene) {
        for (i = 0; i < this.widgetCount; i++) {
          localObject2 = this.widgets.elementAt(i);
          if ((localObject2 instanceof CanvasLayer))
          {
            CanvasLayer cl = (CanvasLayer)localObject2;
            cl.paint(paramGraphics);
          }
        }
      }
      this.inScene = false;
      this.transitioning = false;
      this.shownScene = null;
      return;
    }

    Runnable r;
    // While advance is true, step draws a frame and the scene stays in progress. Otherwise, paint
    // draws the last frame and the scene is dropped. Either way, a returned Runnable is posted to
    // the UI thread.
    if (this.shownScene.advance()) {
      this.inScene = true;
      r = this.shownScene.step(paramGraphics);
      if (this.shownScene.enabled)
        paintWidgets(paramGraphics);
    } else {
      this.inScene = false;
      r = this.shownScene.paint(paramGraphics);
      if (this.shownScene.enabled)
        paintWidgets(paramGraphics);
      this.shownScene = null;
    }
    if (r != null)
      GuiMaster.runOnUiThread(r);
  }

  public final boolean containsWidget(MenuScreen paramMenuScreen)
  {
    return this.widgets != null ? this.widgets.contains(paramMenuScreen) : false;
  }

  public final void addWidget(MenuScreen paramMenuScreen)
  {
    // A widget that is already present is not inserted again, but its getData is still called.
    if (!this.widgets.contains(paramMenuScreen)) {
      int i = 1;
      int j = paramMenuScreen.size2();
      // The new widget is inserted before the first widget with a strictly larger size2, so equal
      // values keep their order of adding. For example, sizes [1,2,4] plus 3 give [1,2,3,4].
      for (int k = 0; (i != 0) && (k < this.widgetCount); k++) {
        MenuScreen w = 
                (MenuScreen)this.widgets.elementAt(k);
        if (w.size2() > j) {
          this.widgets.insertElementAt(paramMenuScreen, k);
          i = 0;
        }
      }
      if (i != 0)
        this.widgets.addElement(paramMenuScreen);
      this.widgetCount = this.widgets.size();

      if ((paramMenuScreen instanceof CanvasLayer)) {
        CanvasLayer cl = (CanvasLayer)paramMenuScreen;
        cl.setCanvas(this);
      }
    }
    paramMenuScreen.getData();
  }

  /**
   * getData is called even when the widget was not in the list.
   */
  public final void removeWidget(MenuScreen paramMenuScreen) {
    this.widgets.removeElement(paramMenuScreen);
    paramMenuScreen.getData();
    this.widgetCount = this.widgets.size();
  }

  public final MenuScreen getTopWidget()
  {
    // Needs at least one widget: on an empty Vector, lastElement throws NoSuchElementException.
    return this.widgets != null ? (MenuScreen)this.widgets.lastElement() : null;
  }

  public final void removeAllWidgets()
  {
    if (this.widgets != null) {
      this.widgets.removeAllElements();
      this.widgetCount = 0;
    }
  }

  protected final void hideNotify() {
    // A canvas set again while shown stays shown (the emulator then sends a late hideNotify).
    this.suspended = !isShown();
  }

  protected final void showNotify() {
    this.suspended = false;
  }

  public final boolean isSuspended() {
    return this.suspended;
  }

  /** Lets the layers repaint again and repaints. */
  public final void start() {
    this.suspended = false;
    repaint();
  }

  /** Drops the repaints of the layers until start. */
  public final void stop() {
    this.suspended = true;
  }

  public final boolean isActive() {
    // Active only while shown and not stopped or hidden.
    return isShown() && !this.suspended;
  }

  public final boolean hasFocus() {
    return isCurrentDisplay();
  }

  /**
   * Runs the scene given as parameter with returnScreen keeping the input, and shows this
   * canvas.
   */
  public final void show(Object parameter, MenuScreen returnScreen) {
    setSceneWithFocus(parameter, returnScreen);
    GuiMaster.getDisplayHolder().setScreen(this);
  }

  /** Same as updateTopWidget. */
  public final boolean isAlive() {
    return updateTopWidget();
  }

  /** Same as setScene: runs the animation as the scene. */
  public final void add(Animation animation) {
    setScene(animation);
  }

  /** Same as setScene. */
  public final void addAnimation(Animation animation) {
    setScene(animation);
  }

  /** Same as setScene; null ends the running scene. */
  public final void attach(Object animation) {
    setScene(animation);
  }

  /** The scene being run, null when there is none. */
  public final Animation getCurrent() {
    return this.pendingScene;
  }

  /** True while a scene is shown. */
  public final boolean isBusy() {
    return this.shownScene != null;
  }

  /** True while the shown scene is in progress. */
  public final boolean isRunning() {
    return this.inScene;
  }

  public final boolean isCurrentDisplay() {
    ScreenManager instance;

    // Compares against the screen that ScreenManager records as current, not against Display.
    return (instance = GuiMaster.getDisplayHolder()).currentScreen == this;
  }

  public final int size2() {
    return 2;
  }
}
