package unnamed;

import core.otReader.webTextView.otWebTextView;

/**
 * Content that a history event can hold in place of a location: its content is stored with the
 * event and display shows it again on a web text view.
 */
public interface HistoryTarget
{
  JsonObjectValue getContent();
  
  long getId();
  
  void display(otWebTextView textView);
}
