/*
 * Builds one EditText per id returned by getPersonalDataIds, tags it with that id and fills it
 * from the current ExternUserVO. save reads each row back by its tag into that user object. It
 * then writes the server info to file, passes the user to the config manager and finishes the
 * activity. A subclass adds items by overriding the id list together with getPersonalData and
 * setPersonalData.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The current user's personal data, one editable row per item; saving stores them with the server info
 * and tells the app.
 */
public class ProfileEditFragment extends GenericFragment {

    /** Personal-data item ids. */
    public static final int PERSONAL_DATA_FULL_NAME = 1;
    public static final int PERSONAL_DATA_IMAGE_FACE = 2;

    protected ExternUserVO externUser;
    protected LinearLayout llPersonalData;

    /** The ids of the items shown, in order. */
    protected List<Integer> getPersonalDataIds() {
        return Arrays.asList(PERSONAL_DATA_FULL_NAME, PERSONAL_DATA_IMAGE_FACE);
    }

    protected String getPersonalData(int id) {
        // Any id other than the full name is treated as the face image, in both this getter and
        // setPersonalData.
        return id == PERSONAL_DATA_FULL_NAME ? externUser.getFullName() : externUser.getImageFace();
    }

    protected void setPersonalData(int id, String value) {
        if (id == PERSONAL_DATA_FULL_NAME) {
            externUser.setFullName(value);
        } else {
            externUser.setImageFace(value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_edit_fragment, container, false);
        externUser = MediktorApp.getInstance().getExternUser();
        llPersonalData = view.findViewById(R.id.llPersonalData);
        for (Integer id : getPersonalDataIds()) {
            EditText row = new EditText(getContext());
            // The tag is how save maps each row back to its item, so a row's position in the
            // layout does not matter.
            row.setTag(id);
            row.setText(getPersonalData(id));
            llPersonalData.addView(row);
        }
        view.findViewById(R.id.btSaveProfile).setOnClickListener(v -> save());
        return view;
    }

    /** Takes the rows' texts, saves them and closes the screen. */
    protected void save() {
        for (int i = 0; i < llPersonalData.getChildCount(); i++) {
            // Every child of llPersonalData must be one of these tagged EditText rows; any other
            // child makes the cast fail.
            EditText row = (EditText) llPersonalData.getChildAt(i);
            setPersonalData((Integer) row.getTag(), row.getText().toString());
        }
        MediktorApp app = MediktorApp.getInstance();
        // The fields are copied into externUser before this call, so both the file write and the
        // config update see the edited values.
        app.getServerInfo().saveToFile();
        app.getAppConfigManager().updateExternUserInfo(externUser);
        getActivity().finish();
    }
}
