package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.ProfileEditFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

/**
 * Edits the personal data of the user of the "externUserId" extra.
 */
public class NewEditProfileActivity extends GenericActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(ProfileEditFragment.class);
    }
}
