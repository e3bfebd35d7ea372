package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Later starts, after "Exit" on the MENU page. */
public class RestartJobsTest {

    @Test
    public void theVersionIsCountedOnceAndLaterStartsReturnToTheMapScreen() throws Exception {
        Phone phone = Phone.start().restart();
        phone.waitFor(GameScreen.class);
        assertEquals("1.3", PropertyManager.getInstance().getProperty("version"));
        assertEquals("1", PropertyManager.getInstance().getProperty("update"));

        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        assertEquals("1", PropertyManager.getInstance().getProperty("update"));
    }
}
