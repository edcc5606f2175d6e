/*
 * Starts the MIDlet under a Polish locale and checks that the main menu, the about screen and the
 * empty-trainings prompt show Polish texts.
 */
package unnamed;

import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in a JVM of its own: Dict's language is static. */
public class PolishTest {

    @BeforeClass
    public static void polishPhone() {
        // Set before the first start() so the phone reports this locale from its first launch.
        System.setProperty("microedition.locale", "pl-PL");
    }

    @Test
    public void plLocaleShowsThePolishText() throws Exception {
        start();
        await("Treneiro|Treningi|Rejestruj|O programie|Wyjdź");
        choose("O programie");
        await("O programie|", "Wersja: 1.0.0", "Strona WWW: ", "Wersja próbna: 30 dni");
        press("Wróć");
        await("Treningi");
        choose("Treningi");
        await("Brak treningów. Dodać nowy trening?");
        press("Tak");
        await("Nazwa treningu");
    }
}
