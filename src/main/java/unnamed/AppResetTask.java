/*
 * Resets the application's global state so it can start again from scratch. run clears the browser
 * singleton and shuts the GUI first, then stops every task executor, then resets the static
 * singletons, caches and connections of the map, GPS, messaging, tracking and menu code, and ends
 * by clearing the browser's static views and commands and suggesting garbage collection.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class AppResetTask implements Runnable
{
	public final void run()
	{
		NavBrowser.instance=null;
		GuiMaster.shutdown();
		
		if(TaskExecutor.executors!=null)
		{
			for(int i=0; i < TaskExecutor.executors.length; i++)
			{
				// Each slot has its own try, so an exception in one executor is printed and the
				// remaining slots are still handled.
				try
				{
					if(TaskExecutor.executors[i]!=null)
					{
						if(TaskExecutor.executors[i].thread!=null)
						{
							TaskExecutor.executors[i].thread = null;
						}
						
						if(TaskExecutor.executors[i].timer !=null)
						{
							// Cancelling before dropping the reference stops tasks already
							// scheduled on the timer.
							TaskExecutor.executors[i].timer.cancel();
							TaskExecutor.executors[i].timer = null;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace() ;
				}
			}
		}
		// New ten-slot arrays replace the old ones, so executors created after the reset start
		// empty.
		TaskExecutor.executorIds = new int[0x0a];
		TaskExecutor.executors = new TaskExecutor[0x0a];
		MapView2.releaseAll();
		App.resetState();
		FileRecordStore.clearCache();
		
		GpsManagementMenu.clearInstance() ;
		GpsReaderFactory.reset();
		PropertyViewer.reset();
		LicenseManager.reset();
		GpsSource.reset();
		PlaceSearchForm.resetInstance();
		AddressBookScreen.clearInstance() ;
		NmsListScreen.clearInstance();
		SmsGateway.clearInstance();
		ComposeForm.reset();
		TrackManager.resetProperties();
		PropertyInfo.resetCache() ;
		
		MenuItem.clearMinHeightCache() ;
		PoiManager.instance = null ;
		HttpConnection2.shutdown() ;
		ContentManager.reset() ;
		AppDirectory.clearInstance();
		NmsMessage.clearCache() ;

		SessionTimer.stopTimer();
		AppContext.setBrowser(null);
		StatisticsManager.clearInstance();
		MapSymbols.reset();
		
		Geometry.doNothing(); 
		KeyAssign.host = null ;
		KeyAssign.instance=null;
		
		LiveTracking.instance=null ;
		LiveTracking.trackListener = null;
		TrackSearch.stop();
		TrackStatistic2.appContext = null;
		TrackStatistic2.instance=null;
		WaypointMenu.appContext=null;
		WaypointMenu.instance=null;
		
		App.host = null;
		HeightProfileView.clearActive() ;
		NavBrowser.setLoading((MenuItem)null);
		NavBrowser.setFirstRun((MenuItem)null);
		NavBrowser.setLocationSearch((MenuItem)null);
		NavBrowser.positionCmd=null;
		NavBrowser.setSearchResult(null);
		NavBrowser.setGps(null);
		NavBrowser.setMap(null);
		NavBrowser.setTrack(null);
		
		NavBrowser.destinationCmd=null;
		NavBrowser.setNms(null);
		NavBrowser.instance=null;
		
//		suggest gc		
		System.gc();
	 
	}
}
