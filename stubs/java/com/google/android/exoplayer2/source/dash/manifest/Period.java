/*
 * Stand-in for ExoPlayer 2's Period (ExoPlayer 2 is not served from Maven Central). A period of a DASH manifest: its adaptation sets and the DRM scheme ids its content protection names.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public final class Period {

    public final String id;
    public final List<AdaptationSet> adaptationSets;
    /** schemeIdUri of each ContentProtection element of the period. */
    public final List<String> protectionSchemes;

    public Period(String id, List<AdaptationSet> adaptationSets, List<String> protectionSchemes) {
        this.id = id;
        this.adaptationSets = adaptationSets;
        this.protectionSchemes = protectionSchemes;
    }
}
