/*
 * An AudioResource that also supplies a VerseChooser.
 */
package unnamed;

public interface AnnotationRecord extends AudioResource {
    VerseChooser getVerseChooser();
}
