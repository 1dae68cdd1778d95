/*
 * Footer of the audio player that offers volume, playback speed, a driving screen and Bluetooth
 * settings. Tapping volume or speed shows one shared popup card with the matching control and
 * hides the other. Each change on either seek bar restarts a 2.5-second handler timer that hides
 * the card again. The volume bar treats its progress as a percentage of the music stream. The
 * speed bar maps its position through AudioSpeedHelper, stores the speed, relabels the button and
 * applies it to the shared ExoPlayer. The fragment also takes over the hardware volume keys when
 * the host activity accepts a VolumeHandler.
 */
package quabevio.melvovio.fragments.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import quabevio.olivetree.R;
import quabevio.melvovio.activities.DrivingActivity;
import quabevio.melvovio.audio.service.PlayerInstance;
import quabevio.melvovio.audio.util.AudioSpeedHelper;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.UIUtils;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.xw.repo.BubbleSeekBar;

import java.text.DecimalFormat;

/**
 * Implements VolumeHandler so the host can route volume keys here, and BubbleCallBack so the speed
 * bar asks getBubbleText for its bubble label.
 */
public class PlaybackFooterFragment extends Fragment implements VolumeHandler, BubbleSeekBar.BubbleCallBack {
    /**
     * Attaches the caller's bundle as arguments; onCreate reads the product id from it.
     */
    public static PlaybackFooterFragment newInstance(Bundle bundle) {
        PlaybackFooterFragment fragment = new PlaybackFooterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View mVolume;
    private View mSpeed;
    private TextView mSpeedLabel;

    private View mDriving;
    private View mConnect;

    private View mPopupCard;

    private View mVolumeContainer;
    private SeekBar mVolumeSeek;

    private View mSpeedContainer;
    private BubbleSeekBar mSpeedSeek;

    /**
     * Milliseconds the popup card stays up after the last interaction, passed to postDelayed.
     */
    private final static int VOLUME_DELAY = 2500;
    /**
     * Created in onResume, so it is still null while onCreateView runs.
     */
    private Handler mHandler;
    /**
     * A single shared runnable, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private Runnable mPopupRunnable = () -> hidePopupCard();

    private long mProductId;
    // Use onCreate to do non ui stuff
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to -1 when the key is absent; with no arguments at all the field keeps
            // its default of 0.
            mProductId = getArguments().getLong("ProductID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nux_playback_footer, container, false);

        mVolume = view.findViewById(R.id.volume);
        mSpeed = view.findViewById(R.id.speed);
        mSpeedLabel = (TextView) view.findViewById(R.id.speed_label);

        mDriving = view.findViewById(R.id.driving);
        mConnect = view.findViewById(R.id.connect);


        mPopupCard = view.findViewById(R.id.popup_card_view);
        mVolumeContainer = view.findViewById(R.id.volume_control_view);
        mVolumeSeek = (SeekBar) view.findViewById(R.id.volume_seek);
        mSpeedContainer = view.findViewById(R.id.speed_control_view);
        mSpeedSeek = (BubbleSeekBar) view.findViewById(R.id.speed_seek);

        mVolume.setOnClickListener(v -> showVolumeControls());
        // Opens the driving screen in a new activity, passing the product id in the intent extras.
        mDriving.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("ProductId", mProductId);

            Intent intent = new Intent(getActivity(), DrivingActivity.class);
            intent.putExtras(bundle);

            getActivity().startActivity(intent);
        });
        mConnect.setOnClickListener(v -> handleConnect());

        // Tablets never show the driving button.
        if (UIUtils.isTablet()) {
            mDriving.setVisibility(View.GONE);
        }

        mVolumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any movement, including the programmatic setProgress from updateVolumeSeek,
                // postpones the auto-hide.
                resetPopupCounter();

                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Only user drags change the stream volume.
                if (fromUser && audioManager != null) {
                    int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float percent = progress / 100.0f;
                    // Progress is a percentage of the stream maximum, truncated: with max 15,
                    // progress 50 gives 0.5 × 15 = 7.5, so volume 7. Flag 0 changes the volume
                    // without showing the system volume panel.
                    int newVol = (int)(percent * maxVol);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSpeedSeek.setBubbleCallBack(this);
        // Tick labels appear only on the even sections 0, 2, 4, 6 and 8; the odd steps get text
        // only in the bubble from getBubbleText.
        mSpeedSeek.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @NonNull
            @Override
            public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {
                // Drops the labels the bar supplied so only these five remain.
                array.clear();

                array.put(0, "0.5x");
                array.put(2, "1.0x");
                array.put(4, "1.5x");
                array.put(6, "2.0x");
                array.put(8, "3.0x");

                return array;
            }
        });

        mSpeedSeek.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                resetPopupCounter();
                // Runs for every progress change, including the setProgress at the end of
                // onCreateView, so the stored speed and the player are written then too.
                float newValue = AudioSpeedHelper.progressToSpeed(progress);
                AudioSpeedHelper.set(newValue);

                // The pattern "#.##" drops trailing zeros: 1.25 shows as 1.25x and 1.0 as 1x.
                DecimalFormat df = new DecimalFormat("#.##");
                String movement = "x";

                String newText = df.format(newValue) + movement;
                mSpeedLabel.setText(newText);
                // The second argument is pitch; 1.0 keeps the pitch unchanged while the speed
                // changes.
                PlaybackParameters param = new PlaybackParameters(newValue, 1.0f);
                ExoPlayer player = PlayerInstance.getInstance().getPlayer();
                // The player may not exist yet; the value stored through AudioSpeedHelper above is
                // kept either way.
                if (player != null) {
                    player.setPlaybackParameters(param);
                }

                mSpeedSeek.getConfigBuilder();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });

        mSpeed.setOnClickListener(v -> showSpeedControls());

        // An empty listener makes the card consume taps so they do not reach views beneath it.
        mPopupCard.setOnClickListener(v -> {
            // No Op
        });

        // Registers here so volume keys route to this fragment as soon as its view exists.
        overrideVolumeButtons();

        // Restores the bar to the stored speed; this fires the progress listener above.
        mSpeedSeek.setProgress(AudioSpeedHelper.speedToProgress(AudioSpeedHelper.get()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once and kept across later resumes, so hide runnables posted earlier stay
        // cancellable.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    /**
     * Raises music volume one step without sound or vibration, then shows the volume popup synced
     * to the new level. Returns true even when no AudioManager is found.
     */
    @Override
    public boolean handleVolumeUp() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            showVolumeControls();
        }
        return true;
    }

    /**
     * Mirrors handleVolumeUp, lowering the volume one step.
     */
    @Override
    public boolean handleVolumeDown() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            showVolumeControls();
        }
        return true;
    }

    private void handleConnect() {
        // Sends the user to the system Bluetooth settings screen.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * Only one of the two controls is visible inside the shared card at a time.
     */
    private void showVolumeControls() {
        mVolumeContainer.setVisibility(View.VISIBLE);
        mSpeedContainer.setVisibility(View.GONE);
        // Syncs the bar before showing it, since hardware keys may have changed the volume since
        // it was last shown.
        updateVolumeSeek();
        showPopupCard();
    }

    private void showSpeedControls() {
        mSpeedContainer.setVisibility(View.VISIBLE);
        mVolumeContainer.setVisibility(View.GONE);
        updateSpeedSeek();
        showPopupCard();
    }

    private void updateVolumeSeek() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // This is the inverse of the seek listener. Example: volume 7 of 15 gives 0.466, then
            // progress 46. The listener only writes the stream volume when fromUser is true, so
            // this setProgress does not change the volume.
            float percent = volume / (float)maxVol;
            int intPercent = (int)(percent * 100);
            mVolumeSeek.setProgress(intPercent);
        }
    }

    private void updateSpeedSeek() {
        mSpeedSeek.setProgress(AudioSpeedHelper.speedToProgress(AudioSpeedHelper.get()));
    }

    private void showPopupCard() {
        mPopupCard.setVisibility(View.VISIBLE);

        resetPopupCounter();
    }

    /**
     * Also cancels any pending hide so the runnable does not run again on a card that is already
     * hidden.
     */
    public void hidePopupCard() {
        mPopupCard.setVisibility(View.GONE);

        mHandler.removeCallbacks(mPopupRunnable);
    }

    /**
     * Cancel then repost gives a sliding timeout: the card hides 2500 ms after the last call. The
     * catch swallows any failure, such as mHandler still being null during onCreateView, in which
     * case no hide is scheduled.
     */
    private void resetPopupCounter() {
        try {
            mHandler.removeCallbacks(mPopupRunnable);
            mHandler.postDelayed(mPopupRunnable, VOLUME_DELAY);
        }
        catch (Throwable e) {
        }
    }

    private void overrideVolumeButtons() {
        FragmentActivity activity = getActivity();
        // Does nothing when the host activity cannot accept a volume handler.
        if (!(activity instanceof OTFragmentContainerInterface)) {
            return;
        }

        OTFragmentContainerInterface volumeInterface = (OTFragmentContainerInterface) activity;
        volumeInterface.setVolumeHandler(this);
    }

    // Speed Bubble
    @Override
    public String getBubbleText(String s, String s1) {
        // Builds the full nine-step label table on each call and looks up the first argument
        // parsed as an integer, so section 3 shows 1.25x. A non-numeric string throws
        // NumberFormatException, and a key outside 0–8 gives null.
        SparseArray<String> array = new SparseArray<>();

        array.clear();

        array.put(0, "0.5x");
        array.put(1, "0.75x");
        array.put(2, "1.0x");
        array.put(3, "1.25x");
        array.put(4, "1.5x");
        array.put(5, "1.75x");
        array.put(6, "2.0x");
        array.put(7, "2.5x");
        array.put(8, "3.0x");

        int key = Integer.valueOf(s);
        return array.get(key);
    }
}
