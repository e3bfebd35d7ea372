package unnamed;

/**
 * ChangeListener is the mark that all listeners must by implemented, if want to be informed about a data update.
 */
public interface ChangeListener {
   /**
    * A OnChangeEvent, the implementation has to do something.
    */
   public void onChanged();
}
