package quabevio.melvovio.views.tutorials

/**
 * Shape of the hole a tutorial mask leaves open. Passed between screens by ordinal.
 */
enum class MaskType {
    None,
    Rectangle,
    Circle
}
