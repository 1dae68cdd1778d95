/*
 * Keeps one token string in memory, mirrored to SharedPreferences. init binds the file and loads
 * the saved value, or an empty string if none is stored. setToken then writes synchronously with
 * commit. Before init, only the in-memory value changes.
 */
package quabevio.melvovio.consent.firebase

import android.content.Context
import android.content.SharedPreferences

const val file = "FirebaseTokenPersister";
const val TokenKey = "TokenKey";

internal class FirebaseTokenPersister private constructor() {

	companion object {
		private var pref: SharedPreferences? = null

		private var _token: String = "";

		fun init(context: Context) {
			pref = context.getSharedPreferences(file, 0)
			load();
		}

		val token: String
			get() = _token

		fun setToken(token: String) {
			_token = token;
			save();
		}

		private fun save() {
			pref?.edit()?.putString(TokenKey, _token)?.commit()
		}

		private fun load() {
			_token = pref?.getString(TokenKey, "") ?: ""
		}
	}
}
