/*
 * Maps numeric text ids to user-interface strings in one of two languages, held as rows of a
 * table: row 0 is English and row 1 is Polish. A static row index, set at most once by
 * detectLanguage, decides which row text reads, so any text call made before detection returns row
 * 0. Callers pass fixed ids, for example 8 for Back, 16 for Save and 48 for OK.
 */
package unnamed;

/**
 * All members are static, so callers use the class directly and never need an instance.
 */
public final class Dict {
    /**
     * Row index into strings. It starts at 0 and becomes 1 only when detectLanguage sees a pl
     * locale.
     */
    static private int language = 0;
    /**
     * Both rows list their entries in the same order, so one id must name the same message in each
     * row. A new message has to go at the same position in both rows, and removing an entry shifts
     * every later id. Id 5 holds a placeholder entry that keeps the later ids in their positions.
     */
    static private String[][] strings = {
        {
            "Add New", "Edit", "Execute", "Delete", "Training", "NOT USED",
            "About", "Exit", "Back", "Trainings", "Start", "Select", "Done",
            "Start other", "New training", "Training name", "Save",
            "Delete all", "Add exercise", "Name", "Sets", "Break",
            "Add break", "Reps", "Weight", "Not enough memory",
            "Add training", "Saved", "Rename", "Organize", "Exercise",
            "Finished", "Not started", "Started", "Add", "Stop", "Copy",
            "Alarms", "Restart", "Set", "Time", "Minutes", "Seconds",
            "Edit exercise", "Edit break", "Backlight on", "Backlight off",
            "Exercise name", "OK", "Cancel", "Delete all trainings?",
            "Delete training?", "Delete?", "Paste", "Move", "Move up",
            "Move down", "Move to top", "Move to bottom",
            "Backlight", "Sound", "Vibra", "Training not finished. Pause?",
            "Break finished", "Yes", "No", "Enter training name",
            "Enter exercise name", "Training with such name already exists",
            "Deleted", "Not done", "Exercise with such name already exists",
            "Moved", "Version", "Website", "Volume", "Loading.\nPlease wait...",
            "Register", "Email", "Key", "Thank you for registering Treneiro",
            "Wrong email or key", "Registered to",
            "Trial version expired",
            "Trial version",
            "Trial version expired. Please buy full version at",
            "Days",
            "Closing training.\nPlease wait...",
            "Not enough memory to save all exercises",
            "Finish", "W", "R", "This trial version will expire in", "Day", "Buy on", "Next",
            "Add breaks between sets?", "Add breaks", "Added exercise",
            "No trainings. Add a new training now?",
            "Enter number of sets", "Add next", "Saving.\nPlease wait...",
            "Don't add"
        },{
            "Dodaj nowy", "Edytuj", "Wykonaj", "Usuń", "Trening", "NOT USED",
            "O programie", "Wyjdź", "Wróć", "Treningi", "Start", "Wybierz", "Zrobione",
            "St. inny", "Nowy trening", "Nazwa treningu", "Zapisz", "Usuń wszystkie",
            "Dodaj ćwiczenie", "Nazwa", "Serie", "Przerwa", "Dodaj przerwę",
            "Powt.", "Ciężar", "Zbyt mało pamięci", "Dodaj trening", "Zapisano",
            "Zmień nazwę", "Ustal kolejność", "Ćwiczenie", "Skończone",
            "Nie wystartowane", "Wystartowane", "Dodaj", "Stop",
            "Kopiuj", "Alarmy", "Restart", "Seria", "Czas", "Minuty", "Sekundy",
            "Edytuj ćwiczenie", "Edytuj przerwę", "Włącz podświetlenie", "Wyłącz podświetlenie",
            "Nazwa ćwiczenia", "OK", "Anuluj", "Usunąć wszystkie treningi?",
            "Usunąć trening?", "Usunąć?", "Wklej", "Przesuń", "W górę", "W dół",
            "Na samą górę", "Na sam dół", "Podświetlenie", "Dźwięk", "Vibra",
            "Trening nie skończony. Pauza?", "Przerwa skończona", "Tak","Nie",
            "Wpisz nazwę treningu", "Wpisz nazwę ćwiczenia","Trening o podanej nazwie juz istnieje",
            "Usunięto", "Nie zrobione", "Ćwiczenie o podanej nazwie juz istnieje",
            "Przesunięto", "Wersja", "Strona WWW", "Głośność", "Ładuję.\nProszę czekać...",
            "Rejestruj", "Email", "Klucz", "Dziękujemy za zarejestrowanie Treneiro",
            "Niepoprawny email lub klucz","Zarejestrowany dla",
            "Wersja próbna wyczerpana",
            "Wersja próbna",
            "Wersja próbna wyczerpana. Proszę kupić pełną wersję w",
            "Dni",
            "Zamykam trening.\nProszę czekać...",
            "Zbyt mało pamięci by zapisać wszystkie ćwiczenia",
            "Koniec", "W", "P",
            "Wersja próbna wygaśnie za", "Dzień", "Kup na", "Następny",
            "Wstawić przerwy między serie?","Wstaw przerwy", "Dodano",
            "Brak treningów. Dodać nowy trening?",
            "Wpisz liczbę serii", "Dodaj nast.", "Zapisuję.\nProszę czekać...",
            "Nie dodawaj"
        }
    };

    /**
     * Looks the id up in the current row. For example, text(16) gives Save with row 0 and Zapisz
     * with row 1.
     */
    static public String text(int nr) {
        try {
            return strings[language][nr];
        } catch (ArrayIndexOutOfBoundsException err) {
            // Rethrows with the id in the message so a bad id can be traced back to its caller. A
            // negative id and one past the end of the row both end up here.
            throw new ArrayIndexOutOfBoundsException("Thrown by Dict for id = "+nr);
        }
    }

    /**
     * Sets language from the microedition.locale system property. Only the part before the first
     * '-' is compared, so "pl-PL" and "pl" both select row 1. A device without the property
     * keeps the current row.
     */
    static public void detectLanguage() {
        // Devices that do not define this property return null here.
        String lang = System.getProperty("microedition.locale");
        if (lang == null) {
            return;
        }
        String langShort = lang;
        int minus = lang.indexOf("-");
        if (minus != -1) {
            langShort = lang.substring(0, minus);
        }
        // An en locale, like any locale other than pl, leaves the row as it is rather than
        // resetting it.
        if (langShort.equals("en"))
        {
        }
        else if(langShort.equals("pl"))
        {
            // Every later text call uses the Polish row. Strings fetched earlier, such as labels
            // of commands already built, keep their English text.
            language = 1;
        }
    }
}
