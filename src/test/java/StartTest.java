import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startEndsOnTheSoundPrompt() {
        Phone phone = Phone.start();
        phone.waitFor(LoadingScreen.class);
        assertTrue(phone.screenText(), phone.screenText().contains("Would you like to enable in-game sounds?"));
    }
}
