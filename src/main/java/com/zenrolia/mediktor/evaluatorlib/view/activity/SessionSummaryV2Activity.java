package com.zenrolia.mediktor.evaluatorlib.view.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.EvaluatorSummaryFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * Shows a session's summary: EvaluatorSummaryFragment with this screen's extras ("currentSession",
 * "sessionId", "feedback") as its arguments.
 */
public class SessionSummaryV2Activity extends GenericActivity {
    protected GenericFragment summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        summary = (GenericFragment) showFragment(EvaluatorSummaryFragment.class);
    }

    /** The summary's views exist from onStart on: fill them. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        summary.updateData();
    }
}
