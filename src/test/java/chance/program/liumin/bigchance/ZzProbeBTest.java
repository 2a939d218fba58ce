package chance.program.liumin.bigchance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.LooperMode(org.robolectric.annotation.LooperMode.Mode.LEGACY)
public class ZzProbeBTest {
    @Test
    public void probe() throws Exception {
        gameserver.GameServer s = gameserver.GameServer.get();
        System.out.println("PROBE B gs=" + gameserver.GameServer.class.getClassLoader() + " http="
                + com.sun.net.httpserver.HttpServer.class.getClassLoader() + " url=" + s.url()
                + " prop=" + System.getProperty("bigchance.server"));
        java.net.HttpURLConnection h = (java.net.HttpURLConnection) new java.net.URL(s.url() + "/x.png").openConnection();
        System.out.println("PROBE B png " + h.getInputStream().readAllBytes().length);
    }
}
