/*
 * Both launch overloads write the target container id into the caller's Bundle under
 * FragmentTargetContainers.TargetKey, so args must not be null.
 */
package quabevio.melvovio.fragments.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class FragmentLauncher
{
	public static void launch(Activity ownerActivity, int target, Class toLaunch, Bundle args)
	{
		args.putInt(FragmentTargetContainers.TargetKey, target);
	}

	public static void launch(Activity ownerActivity, int target, Class toLaunch, Bundle args, View animSource)
	{
		args.putInt(FragmentTargetContainers.TargetKey, target);
	}
}
