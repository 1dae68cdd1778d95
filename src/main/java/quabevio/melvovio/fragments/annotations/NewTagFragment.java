/*
 * Provides a small form for naming a tag: OK posts a sticky TagCreationEvent and closes, Cancel or
 * back just closes. When the entered name matches an existing item, the event carries that item's
 * object id; otherwise it is posted without an id. The toolbar and the otFragmentViewWrapper are
 * built together with the content in onCreateView.
 */
package quabevio.melvovio.fragments.annotations;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.events.TagCreationEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import de.greenrobot.event.EventBus;

import unnamed.AppData;
import unnamed.OTString;
import unnamed.UserTag;

public class NewTagFragment extends OTFragment {

    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView =  inflater.inflate(R.layout.fragment_new_tag, container, false);

        editText = mRootView.findViewById(R.id.tag_title);
        BaseTextView buttonOk = mRootView.findViewById(R.id.create_tag_ok);
        BaseTextView buttonCancelButton = mRootView.findViewById(R.id.create_tag_cancel);

        buttonOk.setOnClickListener(view -> {
            OTString tagName = new OTString(editText.getText().toString());

            // An empty name does nothing and leaves the form open.
            if(tagName.value.length() > 0){
                // The lookup finds an existing item by name; a miss produces an event without an
                // id.
                UserTag tag = AppData.getInstance().getNamedItem(tagName);
                TagCreationEvent tagCreationEvent = tag == null ? new TagCreationEvent() :
                            new TagCreationEvent(tag.GetObjectId());

                // Posting sticky lets a listener that is not registered yet receive the event once
                // it registers.
                EventBus.getDefault().postSticky(tagCreationEvent);
                close();
            }
        });


        buttonCancelButton.setOnClickListener(view -> close());

        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(view -> onBackPressed());

        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);

        BaseTextView textView = mToolbarView.findViewById(R.id.note_title);
        textView.setText(getString(R.string.annotations_create_tag));
        // Toolbar font and size are only set when the fragment is hosted in an activity.
        if (inActivity()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setFamilyAndStyle("SourceSansPro", "regular");
        }

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);

        return wrapper;

    }

    private void close(){
        // Focus is cleared and the keyboard hidden before popping, so the keyboard does not stay
        // up over the previous screen.
        editText.clearFocus();
        UIUtils.hideSoftKeyboard(editText);
        getContainer().pop(this);
    }

    public NewTagFragment() {}

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }
}
