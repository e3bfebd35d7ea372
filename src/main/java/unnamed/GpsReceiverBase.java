package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * GPS source that runs on its own thread. start opens a reader and starts run(), which turns
 * NMEA sentences into fixes. After failures it retries up to 4 times before it gives up.
 */
abstract class GpsReceiverBase
extends GpsSource
implements Runnable
{

  private GpsReader protocolHandler=null;
  private NmeaStream reader=null;
  private Thread thread=null;
  private boolean stopped=false;
  // 1: connected, 2: connecting, 3: disconnected
  private int state=3;
  private volatile NmeaSentence lastFix=null;
  private int reconnectTrials=0;

  /**
   * run() creates and starts it. stop() stops and joins it before it waits for the receiver
   * thread.
   */
  private GpsWatchdog watchdog;

    /**
     * Returns the connection state code (1, 2 or 3) described above.
     */
    public final int getState()
    {
        return state;
    }

    /** Method called by GUI invoking connection setup */
    public final void start(int param)
    {
        try
        {
            // Locked on this so two callers cannot both pass the isThreadAlive check. The
            // reconnect in run() locks the same monitor.
            synchronized (this)
            {
                if (isThreadAlive())
                {
                    Log.logErrorToConsole("0026 Schon verbunden!");
                    return;
                }
                // Created before the reader so createReaderInternal can attach the line reader to
                // it.
                protocolHandler=createProtocolHandler2();

                NmeaStream reader2;
                if ((reader2=createReaderInternal(param))!=null)
                {
                    // Stays 2 (connecting) until run() gets its first fix.
                    state=2;
                    notifyListeners(null);

                    // Start the receiver thread to now accept incoming data.

    stopped=false;

    if   (reader2==null)            { Log.logError("start reader==0");        return; }
    if (protocolHandler==null) { Log.logError("mProtocolHandler==0"); return; }
    if (isThreadAlive())        { Log.logError("start - Thread was already started!");
      throw new RuntimeException("0028 Thread was already started!"); }

    reader  =reader2;
    thread   =new Thread(this,"GpsReceiverBase");
    thread.start();
                }
                else
                {
                    // A null reader leaves the source disconnected and starts no thread.
                    state=3;
                    notifyListeners(null);
                }
            }
        }
        catch (Exception e)
        {
            state=3;
            notifyListeners(null);
            Log.logException("Open Reader failed!",e);
            // State 3 is already reported, so the caller sees the failure and a consistent state.
            throw sneakyThrow(e);
        }
    }

  public final LocationFix getLastLocation()
  {
    // Locks the class object, not the instance monitor used by start and the reconnect.
    synchronized(getClass())
    {
      return lastFix;
    }
  }

  /*** ABSTRACT METHODS ***/

  /** Subclasses override to create a NMS reader */
  protected NmeaStream createReader2(int param1) throws Exception
  {
    throw sneakyThrow(new MessageException("0027 createProtocolHandler() - not implemented"));
  }

  /**
   * Subclasses must override this. The base version always throws.
   */
  protected GpsReader createProtocolHandler2()
  {
    throw sneakyThrow(new MessageException("0027 createProtocolHandler() - not implemented"));
  }
    /**
     * Attaches the reader's stream to the parser. If opening fails, the reader is closed and the
     * exception is rethrown, so no half-open reader is returned.
     */
    private NmeaStream createReaderInternal(int param1) throws Exception
    {
        NmeaStream reader2=createReader2(param1);
  try
  {
      if (reader2!=null&&protocolHandler!=null)
      {
        // Only when both exist. A null reader2 is passed back unchanged.
        protocolHandler.setStream(reader2.openStream());
      }
        return reader2;
  }
  catch (Exception e)
  {
    Log.logException("createReaderInternal",e);
    if (reader2!=null)
      reader2.close();
    throw e;
  }
    }

  /**
   * Close errors are only logged. reader is nulled either way, so run() takes the reconnect path.
   */
  private void closeReader()
  {
    if   (reader==null)    {
      return;    }
    try    {      reader.close();    }
    catch(Exception e)    { Log.logException("Closing Reader failed!",e);    }
    reader=null;  }

  /**
   * Returns at once once stopped is set, whether by an earlier stop or by run() ending or giving
   * up.
   */
  public final void stop()
  {
    // Avoid multiple stop requests...
    if   (stopped)    {
      return;    }
    try
    {
      if(watchdog!=null)
      {        
        GpsWatchdog watchdog1=watchdog;
        if   (watchdog1.isAlive())
        {
          watchdog1.stopRequested=true;
          try          { watchdog1.join();} catch(Exception e){}
        }
      }
      // Set only after the watchdog has been joined. run() checks this flag on each loop round.
      stopped=true;
      // wait for the receiver thread to end

    if   (isThreadAlive())
    {
      // Waits until run() sees stopped and finishes its own cleanup.
      thread.join();
    }
    }catch (Exception e)    { Log.logException("Close Reader failed!",e);   }
    protocolHandler=null;
    thread=null;
    state=3;
    try    {      notifyListeners(null);    }catch(Exception e)    { Log.logException("Close Reader failed!",e); }  }

  private boolean isThreadAlive()
  {
    return thread!=null?thread.isAlive():false;
  }

  public void run()
  {
    int ioFailuresInRow=0;
    int parseFailuresInRow=0;
    boolean reconnect=false;
    NmeaSentence fix=null;
    // A new watchdog is created on each run. It publishes queued fixes about once per second.
    watchdog=new GpsWatchdog(this,1000);
    watchdog.start();
      while (!stopped) // Reconnect allowed only if not explicit disconnected
      {
        try // Exception Handler while receiving gps data
        {
          if (reader==null)
          {
            Log.logError("We do not have a reader! reconnect: "+reconnect);
          }
          else
          {
            String sentance;
            // Local copy, because stop() may null the field while this loop runs.
            GpsReader protocolHandler2=protocolHandler;
            int i=0;
            // We MUST have a parser
            if (protocolHandler2.lineReader==null)
            {
              throw new MessageException("0081 readGpsInformation() - mReader==null");
            }
            // Read sentences until we get a fix or run into too many failures
            readloop:
            do
            {
              // i counts sentences in this attempt. More than 100 without a fix throws.
              i++;
              sentance=protocolHandler2.lineReader.readLine();
              Log.writeNmeaLog(sentance);
              protocolHandler2.queueSentence(sentance);
              protocolHandler2.flushPending(false);
              fix=protocolHandler2.nmeaSentence;

              if (fix!=null)
              {
                fix=(NmeaSentence)fix.copy();
        
                // Got a regular fix
                            state=1;
                // Reset failure counters after successful read.
                            reconnectTrials=0;
                parseFailuresInRow=0;
                ioFailuresInRow=0;
                reconnect=false;
                // Hand the fix to the watchdog, which publishes it
                if (!watchdog.pending)
                  {
                    // If the watchdog still holds an unpublished fix, this one is not queued, but
                    // it still becomes lastFix.
                    watchdog.pendingFix=fix;
                    watchdog.pending=true;
                  }
                lastFix=fix;
                break readloop;
              }
              else
                if (i>100)
                {
                    // Too many sentences without a fix lands in the general handler, which forces
                    // a reconnect.
                    throw new MessageException("0082 readGpsInformation - too many invalid sentences! @",""+i);
                }
        } while(true);
      }
    }
    catch (IOException e)
    {
      state=3;
      notifyListeners(null);
      Log.logException("IO failed!",e);
      // Any IO failure triggers a reconnect.
      ioFailuresInRow++;
      if (ioFailuresInRow>0)
      {
        reconnect=true;
      }
    }
    catch(NmeaParseException e)
    {
      Log.logException("readGpsInformation failed (parser error)!",e);
      // Parser errors reconnect only after more than 10 of them in a row.
      state=3;
      notifyListeners(null);
      parseFailuresInRow++;
      if (parseFailuresInRow>10)
      {
        reconnect=true;
      }
    }
    catch(Exception e)
    {
      state=3;
      notifyListeners(null);
      Log.logException("readGpsInformation failed!",e);
      {
        // Any other exception reconnects at once.
        reconnect=true;
      }
    }

    // Also taken when there was no reader at all.
    if (reconnect||reader==null)
    {
      closeReader();
      // Up to 4 attempts, 1 s apart. Only a fix resets reconnectTrials to 0, so failed attempts
      // accumulate.
      if (reconnectTrials<4)
      {
        try
        {
          Thread.sleep(1000);
        } catch (Exception e2){}
        // Same monitor as start, so a reconnect and a new connection do not overlap.
        synchronized(this)
        {
          reconnectTrials++;
          Log.logInfo("Before reconnect, trial: "+reconnectTrials,30);
          try
          {
            // On failure reader stays null, so the next loop round comes straight back here.
            reader=createReaderInternal(1);
          }
          catch (Exception e3)
          {
            Log.logException(
              TextTools.format(
"0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\n" +
"Bitte schalten Sie ihr Mobiltelefon aus und wieder ein und " +
"starten dann ape@map erneut.",
             new String[]{""+reconnectTrials}
              )
              +
              "\n\n"
              +
              "Exception:\n"
              ,e3);
          }
          Log.logInfo("After reconnect, trial: "+reconnectTrials,30);
        }
      }
      else
      {
        // Giving up ends the loop, and the cleanup below runs.
        stopped=true;
        Log.logErrorToConsole(TextTools.format(
"0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\n" +
"Bitte schalten Sie ihr Mobiltelefon aus und wieder ein und " +
"starten dann ape@map erneut.",
         new String[]{""+reconnectTrials}
          )
          )
;
      }
    }
      } // end of while (not stopped)
    // Runs whether the loop ended through stop() or by giving up. Setting stopped makes a later
    // stop() return at once.
    GpsWatchdog watchdog1=watchdog;
    if (watchdog1!=null)
    {
      watchdog1.stopRequested=true;
      try          { watchdog1.join();} catch(Exception e){}
    }
    state=3;
    notifyListeners(null);
    stopped=true;
    closeReader();
    protocolHandler=null;
    Log.logInfo("GpsReceiverBase - Left Thread!",30);
  } // end of run()

  /** Rethrows the given throwable without wrapping it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

}
