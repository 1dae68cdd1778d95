package quabevio.melvovio.fragments.containers

/**
 * Style settings of a container (activity or host fragment) that fragments and their toolbars
 * read from the current container (FragmentContainerTracker.currentContainer()).
 */
interface IContainerConfig {
    var toolbarHeightDp: Int
    var titleFontSizeSp: Int
    var shouldBoldTitle: Boolean
    var backgroundAttribute: Int
}
