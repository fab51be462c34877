package com.zenrolia.mediktor.evaluatorlib.view.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.evaluatorlib.view.fragment.AutoReplaceFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

/**
 * The symptom search screen; the "hint" extra is the input's hint.
 */
public class AutoReplaceActivity extends GenericActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(AutoReplaceFragment.class);
    }
}
