/*
 * Supplies text, a label, a description and a formatText hook taking HTML.
 */
package unnamed;

public interface TextSource extends Listener
{
    String getText();
    String formatText(String html);
    String getLabel();
    String getDescription();
}
