/*
 * Builds an NMEA stream for a GPS receiver and remembers it in the gpsreader property.
 * createReader2 first tries the stored, deserialized reader unless the mode is 3, and otherwise
 * creates a new one. A new reader comes from BtGpsReader for a given moniker, or from SerialPort
 * for a moniker starting with comm. Otherwise it comes from a device listing, asking the user when
 * there are several devices and connecting to the first service of the chosen one.
 * registerProperty defines the property once until reset() is called.
 */
package unnamed;

import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

public final class GpsReaderFactory extends GpsReceiverBase {

    /**
     * The one-argument constructor sets at most one of moniker and commUrl; when both are null,
     * getReaderNew searches for devices.
     */
    private String moniker = null;
    private String commUrl = null;
    private boolean autoConnect = false;

    /**
     * Static, so the property is defined once for the whole class until reset() clears this flag.
     */
    static private boolean propertyRegistered = false;
        
    public GpsReaderFactory() {
        this.moniker = null;
    }
    
    public GpsReaderFactory(String moniker) {
        // A null moniker throws NullPointerException here because startsWith is called on it.
        if (moniker.startsWith("comm")) { commUrl = moniker; }
        else { this.moniker = moniker; }
    }

    /**
     * A built-in receiver such as the serial one is connected at start-up when autoConnect is set.
     */
    public GpsReaderFactory(String moniker, boolean autoConnect) {
        this(moniker);
        this.autoConnect = autoConnect;
    }

    public final boolean isAutoConnect() {
        return autoConnect;
    }

    protected final GpsReader createProtocolHandler2() {
        return new GpsReader();
    }

    /**
     * Mode 1 returns only the stored reader, which may be null. Mode 3 skips storage and always
     * creates a new reader. Any other mode uses the stored reader when present and creates one
     * otherwise. A new reader is saved as its class name, an '@' and its toString(). If saving
     * fails, the reader is closed and the exception rethrown.
     */
    protected final NmeaStream createReader2(final int mode) throws Exception {
    	
    	Log.logInfo("createReader-0", 30);
    	
        NmeaStream reader = null;
        if(mode != 3) {
        	reader = createReaderFromStorage();
	        if(mode==1) return reader;
        }
        if (reader == null) {
            Log.logInfo("createReader - No reader created from storage", 30);
            reader = getReaderNew();
            try {
                if (reader != null) {
                    Log.logInfo("createReader - Store the reader.", 30);
                    PropertyManager.getInstance().setProperty("gpsreader",
                            reader.getClass().getName() + '@' + reader.toString());
                } else {
                    Log.logErrorToConsole("0024 createReader - No reader found.");
                }

            } catch (Exception ex) {
                Log.logException("createReader - ???: reader: " + reader, ex);
                if (reader != null) {
                    reader.close();
                }
                
            	throw ex;
            }
        }
        
        return reader;
    }

    /**
     * Returns null when deserializing the stored property throws; the failure is only logged.
     */
    private static NmeaStream createReaderFromStorage() {
        NmeaStream result = null;
        try {
            NmeaStream instance = (NmeaStream) ObjectSerializer.deserialize(PropertyManager.getInstance()
                    .getProperty("gpsreader"));
            result = instance;
        } catch (Exception e) {
            Log.logInfo("createReaderFromStorage() failed!: " + PropertyManager.getInstance().getProperty("gpsreader")+"  " + e, 10);
        }
        return result;

    }


    /**
     * Shows a searching ticker on the current screen and removes it on both success and failure.
     * The do/while(false) lets break skip the device search once a moniker or comm URL already
     * decides the reader.
     */
    private NmeaStream getReaderNew() throws Exception {
        NmeaStream reader = null;
        Screens disp = DisplayManager.getDisplayCanvas();
        Displayable prev = disp.current;
        if(prev != null) prev.setTicker(new Ticker("Suche GPS Geräte..."));
        try {
            do {
                Log.logInfo("getReaderNew - 0", 30);
                if (this.moniker != null) {
                    reader = new BtGpsReader(this.moniker);
                    break;
                } else if (commUrl != null) {
                    reader = new SerialPort(commUrl);
                    break;
                }
                
                
                RecordList deviceStore = new RecordList();
                DeviceEntry.addDevicesTo(deviceStore);
                Log.logInfo("getReaderNew - filled GpsMoniker list, size: " + deviceStore.records.size(), 30);
                if(deviceStore.records.size() <= 0) {
                    throw new RuntimeException("Kein GpsReader gefunden!");
                }
                int cresta = -1;
                DeviceEntry selectedDevice = null;
                if(deviceStore.records.size() == 0) {
                    cresta = -1;
                } else if(deviceStore.records.size() == 1) {
                    cresta = 0;
                    selectedDevice = deviceStore.getRecord(0);
                } else {
                    String[] deviceNames = deviceStore.getRecordNames(); 
                    cresta = SelectionList.select("Bitte wähle ein GPS Gerät", deviceNames);
                    Log.logInfo("Chosen device idx: " + cresta, 30);
                    Log.logInfo("Chosen device: " + (cresta >= 0 ? deviceNames[cresta] : null), 30);
                    if (cresta >= 0) {
                        selectedDevice = deviceStore.getRecord(cresta);
                    }
                }
                
                final DeviceEntry deviceEntry = selectedDevice;
                if(deviceEntry == null) {
                    Log.logInfo("getReaderNew - No Gps Reader selected", 10);
                    throw new RuntimeException("Kein GpsReader gewählt!");
                }
                
                Log.logInfo("getReaderNew - Before create actual reader (from moniker)", 30);
                // Searches the chosen device's services with 30000L as the second argument and
                // connects to the first record found, with no authentication or encryption.
                BluetoothServiceSearch serviceSearch = new BluetoothServiceSearch(deviceEntry.device, 30000L);
                if (serviceSearch.size()<1) throw new MessageException("0015 createReader() - no service found!"); 
                ServiceRecord sr = (ServiceRecord) serviceSearch.elementAt(0);
                String serviceURL = sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false); 
                reader = new BtGpsReader(serviceURL);
                
                
                Log.logInfo("getReaderNew - After create actual reader (from moniker)", 30);
                break;
                
            } while (false);
        } catch (Exception ex) {
            // The ticker is cleared before rethrowing, so a failed search does not leave it on
            // screen.
            if(prev != null) prev.setTicker(null);
            throw ex;
        }
        try {
            if(prev != null) prev.setTicker(null);
            return reader;
        } catch (Exception ex) {
            // Reached only if clearing the ticker throws; the new reader is then closed and not
            // returned.
            try {
                Log.logException("createReaderNew() - disp.setTicker(" + prev + ")", ex);
                if (reader != null) reader.close();
            } catch (Exception ignored) {
                // cleanup failures are ignored, the original error is rethrown
            }
            throw ex;
        }
        
    }
    
    
    /** Lets the next registerProperty register the property again. */
    public static void reset() {
        propertyRegistered = false;
    }

    public static void registerProperty() {
        // Does nothing once registered; a failed definition leaves the flag false, so the next
        // call tries again.
        if(propertyRegistered) return;

        try {
            PropertyManager.getInstance().defineProperty(
                    "gpsreader",
                    null,
                    new PropertyInfo(4, 
                            1,
                            4, 
                            "Speichert das letzte erfolgreich verwendete GPS Gerät!\n" +
                            "Wenn du diese property zurücksetzt muss nach neuen GPS Geräten gesucht werden beim nächsten Verbinden."
                    )
            );

            GpsReaderFactory.propertyRegistered = true;
        } catch (Exception ex) {
            Log.logAndShowException("0025 GpsReceiver creation propertie(s) failed! @", ex);
        }
    }

}
