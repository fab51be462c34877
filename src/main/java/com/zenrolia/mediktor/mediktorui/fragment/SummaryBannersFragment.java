/*
 * Shows a session's summary banners as a vertical list and passes a feedback answer up to the
 * summary screen. onCreateView parses the session from the "currentSession" JSON argument and
 * hands it, with the "feedback" flag, to a NewSessionSummaryAdapter. sendFeedback forwards an
 * answer to each EvaluatorSummaryFragment in the same fragment manager, which does the sending.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.adapter.NewSessionSummaryAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * Summary tab of EvaluatorSummaryFragment: the banners of the session in "currentSession", with the
 * feedback row when "feedback" is true.
 */
public class SummaryBannersFragment extends GenericFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter comes from MediktorApp.getNewInstance with the context, the same factory
        // GenericActivity uses for its fragment classes, not from a constructor.
        NewSessionSummaryAdapter adapter = MediktorApp.getInstance().getNewInstance(NewSessionSummaryAdapter.class, getContext());
        // Needs arguments that carry the session as JSON. A missing "feedback" key reads as false,
        // so the feedback row is then left out.
        adapter.setSession(Utils.fromJson(getArguments().getString("currentSession"), SessionVO.class), getArguments().getBoolean("feedback"));
        list.setAdapter(adapter);
        return list;
    }

    /** The feedback row's answer ("yes" or "no"), handled by the summary screen. */
    public void sendFeedback(String answer) {
        // Looks only among the fragments of the manager hosting this one, so the summary screen
        // must sit there too. If none is found the answer is dropped, and if there are several
        // each one gets it.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof EvaluatorSummaryFragment) {
                ((EvaluatorSummaryFragment) fragment).sendFeedback(answer);
            }
        }
    }
}
