package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** JsonConverter: numbers written into JSON keep their value whatever the device's language. */
public class JsonConverterTest {

    private Locale saved;

    @Before
    public void locale() {
        saved = Locale.getDefault();
    }

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void numbersKeepTheirValue() {
        // a decimal comma language
        Locale.setDefault(Locale.GERMANY);
        assertEquals("1.5", new JsonPrimitive(1.5).toJsonString());
    }
}
