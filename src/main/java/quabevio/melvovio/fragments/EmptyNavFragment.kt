/*
 * Empty fragment with no layout or behaviour of its own.
 */
package quabevio.melvovio.fragments

import androidx.fragment.app.Fragment

class EmptyNavFragment : Fragment()
