/*
 * Fetches the whole specialist list from WebServiceDAO into a SpecialistVL. When the list notifies
 * its subscriber, the callback picks the entry whose externUserId equals the "externUserId" extra
 * and fills the inflated specialist_detail layout with it. The subscription is added in onCreate
 * before the request and removed in onDestroy. The callback runs on the main thread through
 * MediktorCallback's default subscription, so it sets views directly.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.model.vl.GenericVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;
import com.zenrolia.mediktor.lib.utils.MediktorCallback;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

import java.util.ArrayList;
import java.util.List;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * A specialist's name, rating and specialties, for the "externUserId" extra, from the service's
 * specialist list.
 */
public class SpecialistDetailActivity extends GenericActivity {

    /** The service's specialists. */
    public static class SpecialistVL extends GenericVL<ExternUserVO> {
    }

    /**
     * The callback reads specialists from this list, not from the message it receives.
     */
    protected SpecialistVL specialists = new SpecialistVL();

    protected MediktorCallback callback = new MediktorCallback() {
        @Override
        public void processMessage(RFMessageNotifyParams params, RFMessage message) {
            // Every entry is checked and each match is shown, so with duplicate ids the last match
            // stays on screen. No match leaves the layout unfilled.
            for (ExternUserVO specialist : specialists) {
                if (specialist.getExternUserId().equals(getIntent().getStringExtra("externUserId"))) {
                    showSpecialist(specialist);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflate with a parent attaches specialist_detail to fragment_container at once, so the
        // findViewById calls in showSpecialist can find its views.
        getLayoutInflater().inflate(R.layout.specialist_detail, findViewById(R.id.fragment_container));
        specialists.addSubscriber(callback);
        WebServiceDAO.getInstance().doRequestSpecialists(specialists);
    }

    @Override
    protected void onDestroy() {
        specialists.removeSubscriber(callback);
        super.onDestroy();
    }

    protected void showSpecialist(ExternUserVO specialist) {
        // The full name serves as both title and name text; a null valuation on the rating bar
        // shows as 0.
        setTitle(specialist.getFullName());
        ((TextView) findViewById(R.id.tvSpecialistName)).setText(specialist.getFullName());
        ((RatingBar) findViewById(R.id.rbSpecialistValuationMini)).setRating(specialist.getValuation() != null ? specialist.getValuation().floatValue() : 0);
        // Null specialties give an empty string. Names are joined with "/", so Cardiology and
        // Dermatology become "Cardiology/Dermatology".
        List<String> names = new ArrayList<>();
        if (specialist.getSpecialties() != null) {
            for (SpecialtyVO specialty : specialist.getSpecialties()) {
                names.add(specialty.getName());
            }
        }
        ((TextView) findViewById(R.id.tvSpecialties)).setText(TextUtils.join("/", names));
    }
}
