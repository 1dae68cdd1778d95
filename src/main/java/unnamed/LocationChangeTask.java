package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otReader.webTextView.otWebTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * Performs a two-stage location change in a web text view.
 */

public final class LocationChangeTask extends ComparableObject implements Task {
  /** The view where the reader is running. */
  private WeakHolder<otWebTextView> viewRef;
  /** The location that the page reports back. */
  private Location pendingLocation;
  /** The event that we wait on. */
  private ManualResetEvent stageGate;
  /** The location that the reader asked us to move to. */
  private Location location;

  /**
   * Creates an instance of the navigation task.
   */

  public LocationChangeTask(otWebTextView view, Location location) {
    // Null what needs to be null
    this.viewRef = new WeakHolder<otWebTextView>(view);
    // Stays null until the page reports a stage-two location.
    this.pendingLocation = null;

    // Create the gate
    this.stageGate = new ManualResetEvent(false);

    // Record everything
    this.location = location;

    // Register for change events now that we're ready
    otNotificationCenter.Instance().Register(this, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", "WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE");
  }

  /**
   * @return Returns a human-readable name of the task to use for debugging.
   */

  @Override
  public String TaskName() {
    return "com.vendor.biblestudy.webTextView.changeLocationEvent";
  }

  /**
   * Asks the page to begin the location change, waits for it to answer, then
   * performs the full location change.
   */

  @Override
  public void doTask(CancelToken token) {
    // Don't remain alive longer than we should
    otWebTextView view = this.viewRef.ref.get();
    Location targetLocation = this.location;
    // The view is held weakly. If it has been collected, or no target was given, nothing is sent
    // to the page.
    if (targetLocation == null || view == null) {
      return;
    }

    // Tell the page to begin changing location
    JsonValue ready = targetLocation.ToJsonValue();
    String location = ready.toJsonString();
    String method = OTString.joinStrings(".", "BiblePlus", "TextView", "Location", "beginChangeLocation");
    OTString script = WebTextViewScripts.buildCall(method, location);
    // The page answers with one of the two registered notifications, and either one sets the gate.
    view.RunJavascriptOnPage(script);

    // Wait for the page to let us know its ready, at most 200 waits.
    int timeoutInterval = 100;
    int maxTimeoutIterations = 200;
    // Each wait passes 100 to waitForSignal. The loop ends on the signal, on cancellation, or
    // after the 201st unsignalled wait. Running out of waits is not an error, and the task
    // continues with whatever location was reported.
    for (int i = 0; !token.cancelled.get() && !this.stageGate.waitForSignal(timeoutInterval);) {
      if (++i > maxTimeoutIterations) {
        break;
      }
    }

    // Bail if we've been cancelled.
    if (token.cancelled.get()) {
      return;
    }

    // Now that we're idle, we can decide to use the value we deem appropriate.
    Location pendingLocation = this.pendingLocation;
    // This is null after a timeout or a single-stage answer, and then no full change is made.
    if (pendingLocation != null) {
      try {
        view._doFullLocationChange(pendingLocation, token);
      }
      catch (otException error) {
        // Errors from the full change are logged, not rethrown.
        String errorMessage = String.format("Failed full location change: '%1$s'", error.GetErrorMessage());
        otLogger.Instance().LogError(errorMessage);
      }
    }
  }

  /**
   * Helper function that listens for notifications from the web text view.
   */

  @Override
  public void HandleNotification(ComparableObject sender, String event, ComparableObject message) {
    // Only listen for messages from our own view
    if (sender != this.viewRef.ref.get()) {
      // Notifications from other views are ignored, and so is everything once this view has been
      // collected.
      return;
    }

    // Remember the location that the page reports
    if (event == "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE" || StringUtils.equals(event, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE")) {
      AttributeMap map = ComparableObject.asType(message, AttributeMap.class);
      JsonObjectValue json = map == null ? null : ComparableObject.asType(map.ToJsonValue(), JsonObjectValue.class);
      // A message without a parsable object leaves pendingLocation null. The gate below is set for
      // both events, so a single-stage change also ends the wait.
      this.pendingLocation = json == null ? null : Location.parseLocation(json);
    }

    // Signal that we've got some data
    this.stageGate.set();
  }
}
