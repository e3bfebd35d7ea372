package unnamed;

public class LinkHandler {
    public static Event listener = null;
    public static Integer listenerId = null;

    public LinkHandler() {
    }

    public static boolean handleLink(String link) {
        if("OVERVIEW".equalsIgnoreCase(link)) {
            if(listener != null) {
                listener.fire(listenerId);
            }

            // Counts as handled even when no listener is set.
            return true;
        } else if(link.startsWith("http://") || link.startsWith("tel:")) {
            try {
                AppContext.instance.getMidlet().platformRequest(link);
                return true;
            } catch (Exception e) {
                Log.logException("Starting Url " + link, e);
                return false;
            }
        } else {
            return false;
        }
    }
}
