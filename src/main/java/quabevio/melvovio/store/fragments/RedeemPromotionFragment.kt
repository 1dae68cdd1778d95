/*
 * Redeems the promotion code passed in the fragment's arguments, shows the outcome, then removes
 * itself. Once the view exists, it fetches the account and asks it to redeem the code. The result
 * is handled on the UI thread: the image is set to a check on success and is made visible either
 * way. Two seconds later the fragment pops itself from its container.
 */
package quabevio.melvovio.store.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragment

import unnamed.AccountState
import unnamed.AccountStateListener
import unnamed.RedeemPromotionCallback

const val KEY_GIVEAWAY_CODE = "KEY_GIVEAWAY_CODE"

private const val DISMISS_DELAY = 2000L

class RedeemPromotionFragment : OTFragment() {

    /**
     * This is read once, on first use, and is null when there are no arguments or no code;
     * onViewCreated then redeems an empty string.
     */
    private val promotionCode by lazy { arguments?.getString(KEY_GIVEAWAY_CODE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.promotion_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val image : ImageView? = view.findViewById(R.id.image)

        val code = promotionCode?: ""

        AccountState.GetAccount(AccountStateListener { account1 ->
            account1.RedeemPromotion(code, object : RedeemPromotionCallback{
                override fun HandleRedeem(success: Boolean) {
                    // The result may come after the fragment has left its activity, and in that
                    // case nothing is shown or popped.
                    if(getOTActivity() != null) {
                        getOTActivity()?.runOnUiThread{
                            if(success) {
                                image?.setImageResource(R.drawable.check)
                            }
                            image?.visibility = View.VISIBLE

                            // The delay already posts to the main looper, yet the pop still goes
                            // through runOnUiThread, which skips it if the activity is gone by
                            // then.
                            getOTActivity()?.Delay(DISMISS_DELAY) {
                                getOTActivity()?.runOnUiThread{
                                   onBackPressed()
                                }
                            }
                        }
                    }
                }
            })
        })
    }

    override fun onResume() {
        super.onResume()

        getToolbar()?.visibility = View.GONE
    }

    override fun onBackPressed() {
        getContainer().pop(this)
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    private fun getOTActivity(): FragmentActivity? = activity

    private fun getToolbar(): View? = mToolbarView

    /**
     * Runs block on the main thread once delayMillis have passed.
     */
    private fun FragmentActivity.Delay(delayMillis: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
    }

    override fun reset() {

    }
}
