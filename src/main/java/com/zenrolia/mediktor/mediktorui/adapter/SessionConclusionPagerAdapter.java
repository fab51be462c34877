/*
 * Supplies at most one page: none until setSession receives a session, then one
 * SummaryBannersFragment created through the app's instance factory. The page's arguments carry
 * the session as JSON and the feedback flag. The setters do not refresh the pager themselves.
 * After the caller calls notifyDataSetChanged, getItemPosition makes the pager rebuild the page
 * with the current values.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.fragment.SummaryBannersFragment;

/**
 * Tabs of a session's conclusion: the summary banners, once there is a session.
 */
public class SessionConclusionPagerAdapter extends FragmentStatePagerAdapter {
    protected SessionVO session;
    protected boolean feedback;

    public SessionConclusionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public void setSession(SessionVO session) {
        this.session = session;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment page = (Fragment) MediktorApp.getInstance().getNewInstance(SummaryBannersFragment.class);
        Bundle args = new Bundle();
        // The session is passed as a JSON string inside the arguments, which the fragment keeps
        // when it is recreated.
        args.putString("currentSession", session.toJsonString());
        args.putBoolean("feedback", feedback);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return session == null ? 0 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has the same localized title.
        return Utils.getText("summary");
    }

    /** Pages are rebuilt whenever the session changes. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
