/*
 * Stand-in for the Kotlin extension of androidx.navigation:navigation-fragment-ktx (Maven Central
 * serves navigation-fragment 2.3.5, but not its -ktx). Only the member the app calls.
 */
@file:JvmName("FragmentKt")

package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

/**
 * The NavController of the NavHostFragment that holds this fragment.
 */
fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
