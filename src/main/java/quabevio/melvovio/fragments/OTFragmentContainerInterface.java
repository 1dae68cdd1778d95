/*
 * Stack of fragments that OTFragments are pushed onto, replaced in and popped from, with a focused
 * fragment, a volume handler and a toolbar container.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.interfaces.VolumeHandler;

public interface OTFragmentContainerInterface
{
	void push(Class fragmentClass, Bundle args, Fragment parent);
	void replace(Fragment newFragment, Class replaceClass, Bundle args);
	void pop();
	void pop(Fragment parent);

	void popAll();
	void popToRoot(Fragment rootfrag);

	int numberElements();

	View getAnchor();
	/**
	 * Callers in these files treat the last index, numberElements() - 1, as the top of the stack,
	 * for example index 1 in a stack of two.
	 */
	Fragment peek(int index);

	void setFocused(Fragment frag);
	void setVolumeHandler(VolumeHandler handler);

	void popAllInWin1();
	void popAllInWin2();

	Fragment getFocused();

	ToolBarContainer getToolBarContainter();
}
