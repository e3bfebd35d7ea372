/*
 * Supplies one shared CellFactory and rebuilds the StatisticCell array for a list of statistics.
 * getInstance creates the instance lazily, under a lock on the class object looked up by name.
 * updateCells reuses the existing cells when the count matches and otherwise allocates new ones.
 */
package unnamed;

public class CellFactory {
	private static CellFactory instance = null;
	private static Class cellFactoryClass;

	/**
	 * Lazy singleton with a double check. The lock is CellFactory's own class, loaded by name. If that
	 * lookup fails, it surfaces as NoClassDefFoundError.
	 */
	public static CellFactory getInstance () {
		Class mythr;
		
		if (instance == null) {
			if (cellFactoryClass == null) {
				mythr = loadClass("unnamed.CellFactory");
				cellFactoryClass = mythr;
			}
			else
				mythr = cellFactoryClass;
			
			synchronized (mythr)
			{
				if (instance == null)
					instance = new CellFactory();			
			}
		}
		
		return instance;
	}
	
	
	/**
	 * Every element of newValues is cast to Statistic. When the lengths match, each existing cell
	 * is re-bound in place and the same array is returned, so callers must keep the returned
	 * array. Zero values yield an empty array.
	 */
	public static StatisticCell[] updateCells (StatisticCell existingCells[], Object newValues[], Rect bounds) {
		
		int cellCount = newValues.length;
		StatisticCell newCells[] = null;
		
		if (existingCells != null && existingCells.length == cellCount) {
			for (int i=0; i<newValues.length; i++) {						
				((StatisticCell) existingCells[i]).setValue ((Statistic) newValues[i], bounds);
			}
			newCells = existingCells;
		}
		else {
			newCells = new StatisticCell[newValues.length];
			
			for (int i=0; i<newValues.length; i++) {
				newCells[i] = new StatisticCell ((Statistic) newValues[i], bounds);
			}
		}
		
		return newCells;
	}
	
	
	private CellFactory() {
	}


	private static Class loadClass(String lcname) {
		try {
			return Class.forName(lcname);	
		}
		catch (ClassNotFoundException localClassNotFoundException) {
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}
}
