/*
 * Asks the list to scroll to the section for one character.
 */
package quabevio.melvovio.fragments.library.events;

public final class ScrollToCharacter {

    /**
     * The NUL character stands for the top of the list rather than any letter.
     */
    public static final char TOP_OF_LIST = '\0';

    public final char character;

    public ScrollToCharacter(char character) {
        this.character = character;
    }
}
