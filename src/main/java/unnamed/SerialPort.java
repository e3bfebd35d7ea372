/*
 * Reads a serial port through a CommConnection opened from the URL held in portName. After
 * opening, it writes the $STA start command. close sends $STO and then releases the streams and
 * the connection. openStream hands the input stream to readers, and it is null if opening failed.
 * Only the constructor with a URL and writeLine or setPath open the port; the no-argument
 * constructor leaves it closed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

public final class SerialPort implements NmeaStream, RecordStore2
{
  private String portName = null;
  private CommConnection connection;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;

  public SerialPort()
  {
  }

  public SerialPort(String params)
  {
    this.portName = params;
    if (open())
    {
      sendStart();
    }
  }

  /**
   * Commands are CR LF terminated and sent with the default encoding. Callers ignore the false
   * returned on IOException, which is only logged.
   */
  private boolean sendStart()
  {
    String data1 = "$STA\r\n";
    try
    {
      this.outputStream.write(data1.getBytes());
      this.outputStream.flush();
    }
    catch (IOException ioe)
    {
      Log.logError("Unable to send start command");
      return false;
    }
    return true;
  }

  private boolean sendStop()
  {
    String data1 = "$STO\r\n";
    try
    {
      this.outputStream.write(data1.getBytes());
      this.outputStream.flush();
    }
    catch (IOException ioe)
    {
      Log.logError("Unable to send stop command");
      return false;
    }
    return true;
  }

  /**
   * Opens the connection, then the input stream, then the output stream. When a step fails, it
   * closes what this call opened earlier, nulls those fields, logs and returns false. New streams
   * overwrite the fields without closing ones from an earlier open.
   */
  private boolean open()
  {
    try
    {
      this.connection = ((CommConnection)Connector.open(this.portName));
    }
    catch (IOException ioe)
    {
      this.connection = null;
      Log.logError("Unable to open port");
      return false;
    }
    try
    {
      this.inputStream = this.connection.openInputStream();
    }
    catch (IOException ioe)
    {
      this.inputStream = null;
      try
      {
        this.connection.close();
      }
      catch (IOException localIOException)
      {
      }
      finally
      {
        this.connection = null;
      }
      Log.logError("Unable to open input stream");
      return false;
    }
    try
    {
      this.outputStream = this.connection.openOutputStream();
    }
    catch (IOException ioe)
    {
      this.outputStream = null;
      try
      {
        this.inputStream.close();
      }
      catch (IOException localIOException1)
      {
      }
      finally
      {
        this.inputStream = null;
      }
      try
      {
        this.connection.close();
      }
      catch (IOException localIOException2)
      {
      }
      finally
      {
        this.connection = null;
      }
      Log.logError("Unable to open output stream");
      return false;
    }
    return true;
  }

  /**
   * Each step has its own try, so one failure does not skip the rest. Stop is sent only while a
   * connection exists. After this call every field is null, so a second call only requests garbage
   * collection.
   */
  public final void close()
  {
    try
    {
      if (this.connection != null) sendStop();
    }
    catch (Exception localException1) {
    }
    try
    {
      if (this.inputStream != null) this.inputStream.close();
    }
    catch (Exception localException2) {
    }
    try {
      if (this.outputStream != null) this.outputStream.close();
    }
    catch (Exception localException3) {
    }
    try {
      if (this.connection != null) this.connection.close();
    }
    catch (Exception localException4) {
    }
    this.outputStream = null;
    this.inputStream = null;
    this.connection = null;
    System.gc();
  }

  /**
   * Returns null until a successful open.
   */
  public final InputStream openStream() {
    return this.inputStream;
  }

  public final String toString()
  {
    return this.portName;
  }

  /**
   * Stores the port URL and reopens the port, sending the start command on success.
   */
  public final void writeLine(String params)
  {
    this.portName = params;
    if (open())
      sendStart();
  }

  /** The stored reader ("gpsreader") is rebuilt through RecordStore2, as BtGpsReader is. */
  public final void setPath(String params)
  {
    writeLine(params);
  }

  /** A live port, read through openStream, like BtGpsReader. */
  public final boolean exists()
  {
    return false;
  }

  public final String readText()
  {
    return null;
  }
}
