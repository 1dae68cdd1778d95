/*
 * Shows a card with an editor for one annotation's title, loaded in onCreate from the AnnotationID
 * argument. OK saves the edited title, posts an AnnotationModifiedEvent and finishes the hosting
 * activity; Cancel finishes it without saving. Back instead pops this fragment from its container.
 * The card is capped in width on wide displays, and stopping the fragment posts an event asking
 * for the soft keyboard to be dismissed.
 */
package quabevio.melvovio.fragments.annotations;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import quabevio.melvovio.R;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;

import de.greenrobot.event.EventBus;

import unnamed.Annotation;
import unnamed.AppData;
import unnamed.OTString;

public class NoteTitleFragment extends OTFragment {

    private EditText mEditTitle;
    private TextView mOk;
    private TextView mCancel;
    private CardView mCardView;
    private Annotation mAnnotation;

    public NoteTitleFragment() {}

    public static NoteTitleFragment newInstance(Bundle b) {
        NoteTitleFragment fragment = new NoteTitleFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A missing AnnotationID reads as 0; if no annotation is found, mAnnotation stays null and
        // the editor starts empty.
        long annoId = getArguments().getLong("AnnotationID");
        mAnnotation = AppData.getInstance().getAnnotation(annoId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nux_fragment_note_title, container, false);

        mCardView = rootView.findViewById(niv.quabevio.melvovio.R.id.card_view);
        mEditTitle = rootView.findViewById(R.id.edit_title);
        mOk = rootView.findViewById(R.id.ok);
        mCancel = rootView.findViewById(R.id.cancel);

        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable click so doesn't get passed to parent
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is saved as typed; an empty string is stored too.
                OTString title = new OTString(mEditTitle.getText().toString());

                if (mAnnotation != null) {
                    mAnnotation.setTitle(title);
                    mAnnotation.Save();

                    AnnotationModifiedEvent event = new AnnotationModifiedEvent(mAnnotation.GetObjectId());
                    // This is a normal, non-sticky post, so only subscribers registered right now
                    // receive it.
                    EventBus.getDefault().post(event);
                }

                // Both OK and Cancel finish the whole activity, so this screen is expected to be
                // its activity's only content.
                getActivity().finish();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        String title;

        if (mAnnotation != null) {

            title = mAnnotation.getTitle().value;
            mEditTitle.setText(title);

        }

        // caps the card width at 600dp
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Example: on a 1440 px wide display where 600dp converts to 1200 px, the card width is
        // set to 1200; on a display narrower than that, the layout width is left as inflated.
        int maxWidth = (int) UIUtils.convertDpToPixels(600.0f);
        if (width > maxWidth) {
            mCardView.getLayoutParams().width = maxWidth;
        }



        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posted on every stop, whether the dialog was confirmed, cancelled or just backgrounded.
        EventBus.getDefault().post(new DismissSoftKeyboardEvent());
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }
}
