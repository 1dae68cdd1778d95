package com.melvovio.bible.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import quabevio.melvovio.R

/**
 * The navigation graphs' destination for the privacy settings. ConsentSettingsFragment is a
 * platform fragment (the settings headers need one), so it is added through the activity's
 * platform FragmentManager into this fragment's container, as NotificationSettingsContainerFragment
 * does for the notification settings. The navigation arguments are passed on.
 */
class ConsentSettingsContainerFragment : Fragment() {

    private var consentFragment: ConsentSettingsFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val containerView = inflater.inflate(R.layout.fragment_notification_settings_container, container, false)
        val fragment = ConsentSettingsFragment()
        fragment.arguments = arguments
        requireActivity().fragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        consentFragment = fragment
        return containerView
    }

    override fun onDestroyView() {
        // The platform fragment leaves with the view that holds it.
        consentFragment?.let { requireActivity().fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        consentFragment = null
        super.onDestroyView()
    }
}
