package quabevio.melvovio.views.windowLinkButton

private const val PREFS_FILE = "window_link_button_prefs"

private const val PREF_PARALLEL_BUTTON_VISIBLE = "PREF_PARALLEL_BUTTON_VISIBLE"
private const val PREF_RESOURCE_GUIDE_BUTTON_VISIBLE = "PREF_RESOURCE_GUIDE_BUTTON_VISIBLE"

private const val PREF_PARALLEL_LOCKED = "PREF_PARALLEL_LOCKED"
private const val PREF_RELATED_CONTENT_LOCKED = "PREF_RELATED_CONTENT_LOCKED"

private const val PREF_HAS_SHOWN_RELINK_TUTORIAL = "PREF_HAS_SHOWN_RELINK_TUTORIAL"
private const val PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL = "PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL"

//Alpha values
const val ALPHA_UNLINKED = 0.5f
/**
 * Opacity ranks the states: locked 1.0, linked 0.75, unlinked 0.5.
 */
const val ALPHA_LOCKED = 1.0f
const val ALPHA_LINKED = 0.75f

private const val DURATION = 300L
