/*
 * Bundles a reading plan with the values needed to show it: cover URL, blurred bitmap, progress
 * figures, title, next assignment, days behind and an audio flag. The constructor fixes all of
 * these. Three public flags stay mutable and start as false.
 */
package quabevio.melvovio.fragments.nrp.data;

import android.graphics.Bitmap;

import unnamed.ReadingPlan;

public class CurrentPlan {
    public final ReadingPlan plan;
    /**
     * Not set by the constructor, so it starts false; it is public with no setter, so outside code
     * changes it.
     */
    public boolean askedToSetGoal;
    public final String coverUrl;
    public final Bitmap blurred;
    public final int percentProgress;
    public final int estimatedProgress;
    public final String title;
    public final String nextAssignment;
    public final int daysBehind;
    public final boolean isAudio;

    /**
     * Both flags default to false and are flipped only by code outside this class.
     */
    public boolean isImageLoaded;

    public boolean isLaidOut;


    public CurrentPlan(ReadingPlan plan, String coverUrl, Bitmap blurred, int percentProgress, int estimatedProgress, String title, String nextAssignment, int daysBehind, boolean isAudio) {
        this.plan = plan;
        this.coverUrl = coverUrl;
        this.blurred = blurred;
        this.percentProgress = percentProgress;
        this.estimatedProgress = estimatedProgress;
        this.title = title;
        this.nextAssignment = nextAssignment;
        this.daysBehind = daysBehind;
        this.isAudio = isAudio;
    }
}
