/*
 * Turns on "PC Connect" in the settings' Plugins form, then connects as a PC on local port 1521.
 * It sends FTP-style commands and checks each reply code.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/** "PC Connect" switched on in the settings' plugin group, and a PC talking to the phone. */
public class PcConnectJobsTest {

    @Test
    public void switchedOnThePhoneAnswersAPcOnPort1521() throws Exception {
        Phone phone = Phone.start();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Plugins");
        phone.waitFor("Plugins");
        phone.pick("PC Connect", "Ein");
        Socket pc = null;
        // The listener starts some time after the choice is made, so connecting is retried for up
        // to five seconds.
        for (int i = 0; i < 100 && pc == null; i++) {
            try {
                pc = new Socket("127.0.0.1", 1521);
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(pc.getInputStream(), "UTF-8"));
            OutputStream out = pc.getOutputStream();
            // Skips the greeting line.
            in.readLine();
            // All four commands go out at once; their replies are read in order, and the reply to
            // QUIT is not read.
            out.write("CWD /c/navbr/\r\nPWD\r\nCWD /c/nothing/\r\nQUIT\r\n".getBytes("UTF-8"));
            out.flush();
            String cwd = in.readLine();
            String pwd = in.readLine();
            String missing = in.readLine();
            assertTrue(cwd, cwd.startsWith("250"));
            assertTrue(pwd, pwd.startsWith("257 \"/c/navbr"));
            // Changing to a folder that does not exist must answer 550.
            assertTrue(missing, missing.startsWith("550"));
        } finally {
            pc.close();
        }
    }
}
