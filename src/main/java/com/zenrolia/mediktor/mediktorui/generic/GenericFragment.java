package com.zenrolia.mediktor.mediktorui.generic;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;
import rfmessagingbus.controller.RFMessageReceiver;
import rfmessagingbus.controller.RFMessageSubscriptionParams;
import rfmessagingbus.controller.RFThreadExecutionMode;

/**
 * Base of the SDK screens: gets bus notifications on the main thread, has an options menu and shows its
 * title in the host activity.
 */
public abstract class GenericFragment extends Fragment implements RFMessageReceiver {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getTitle() != null) {
            getActivity().setTitle(getTitle());
        }
    }

    public String getTitle() {
        return null;
    }

    /** Reloads the screen's data. */
    public void updateData() {
    }

    /** The host activity's toolbar. */
    public Toolbar getToolbar() {
        return getActivity().findViewById(R.id.toolbar);
    }

    /** Shows another screen (its registered replacement, if any) in the host, with this screen's arguments. */
    public void navigateTo(Class fragmentClass, boolean addToBackStack) {
        Fragment fragment = (Fragment) MediktorApp.getInstance().getNewInstance(fragmentClass);
        fragment.setArguments(getArguments());
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void processMessage(RFMessageNotifyParams subscribeParams, RFMessage message) {
    }

    @Override
    public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
        return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAIN_THREAD);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void processMessageProgress(RFMessageNotifyParams subscribeParams, RFMessage message) {
    }
}
