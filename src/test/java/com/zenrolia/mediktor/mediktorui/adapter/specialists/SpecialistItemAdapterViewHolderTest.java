/*
 * Binds SpecialistItemAdapterViewHolder to a specialist fetched from the test server, with the
 * localization synced first. It checks the row content, the tap that opens
 * SpecialistDetailActivity, and the status text for each online and status combination. It also
 * checks the purchase spinner together with its delegate. The same holder and specialist object
 * are changed and rebound through reloadData, so the steps in statusProductsAndTheUnpaidPurchase
 * depend on their order.
 */
package com.zenrolia.mediktor.mediktorui.adapter.specialists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.business.*;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.model.support.*;
import com.zenrolia.mediktor.lib.model.vo.*;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;
import com.zenrolia.mediktor.mediktorui.activity.SpecialistDetailActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SpecialistItemAdapterViewHolderTest {

    private Activity activity;
    private ExternUserVO specialist;
    private SpecialistItemAdapterViewHolder holder;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SdkTestSupport.startServer();
        SdkTestSupport.setUpSdk(activity);
        // Filled in place by the request; the await below waits until it holds at least one
        // specialist.
        SpecialistDetailActivity.SpecialistVL specialists = new SpecialistDetailActivity.SpecialistVL();
        WebServiceDAO.getInstance().doRequestSpecialists(specialists);
        MediktorApp.getBO(ConfigurationBO.class).doSyncLocalization();
        // Utils.getText returns the key itself until localization is synced, so a changed "activo"
        // text means the texts have arrived.
        SdkTestSupport.await(() -> !specialists.isEmpty() && !Utils.getText("activo").equals("activo"));
        specialist = specialists.get(0);
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        list.addView(activity.getLayoutInflater().inflate(R.layout.list_item_specialist, list, false));
        // The holder wraps the row that was already added to the list, so performClick and
        // findViewById work on a view that is attached.
        holder = new SpecialistItemAdapterViewHolder(list.getChildAt(0), activity);
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    private String text(int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** A specialists list row shows the service's specialist; a tap opens the detail screen. */
    @Test
    public void rowShowsTheSpecialistAndOpensItsDetail() {
        holder.setItem(specialist);
        assertEquals(specialist.getFullName(), text(R.id.tvSpecialistName));
        // The server's rating of 4.5 must reach the mini rating bar, compared within 0.01.
        assertEquals(4.5f, holder.rbSpecialistValuationMini.getRating(), 0.01);
        // The rating count is shown in parentheses, so 12 reads "(12)".
        assertEquals("(12)", text(R.id.tvSpecialistValuationMiniCount));
        assertEquals("General practice", ((TextView) holder.vSpecialtiesContainer.getChildAt(0)).getText().toString());

        holder.itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The tap starts an intent that carries the specialist's id as "externUserId"; building
        // the detail screen from that same intent must show the same name.
        assertEquals(specialist.getExternUserId(), detail.getStringExtra("externUserId"));
        Activity screen = Robolectric.buildActivity(SpecialistDetailActivity.class, detail).setup().get();
        SdkTestSupport.await(() -> specialist.getFullName().equals(((TextView) screen.findViewById(R.id.tvSpecialistName)).getText().toString()));
    }

    @Test
    public void theLoadMoreRowIsLeftBare() {
        View loadMore = activity.getLayoutInflater().inflate(R.layout.item_listview_loadmore, null);
        // The load-more layout has none of the row's views, so the holder leaves its fields unset
        // instead of failing.
        assertNull(new SpecialistItemAdapterViewHolder(loadMore, activity).text1);
    }

    @Test
    public void statusProductsAndTheUnpaidPurchase() {
        // The server's first product, the one the spinner offers and the delegate must receive.
        ExternUserProductVO chat = specialist.getExternUserProducts().get(0);
        ExternUserProductVO elsewhere = new ExternUserProductVO();
        elsewhere.setVisible(true);
        // Visible but active only for another extern user id; together with the plain product
        // added next, it must add no spinner entry.
        elsewhere.setActiveExternUserIds(Collections.singletonList("other"));
        specialist.getExternUserProducts().add(elsewhere);
        specialist.getExternUserProducts().add(new ExternUserProductVO());
        List<ExternUserProductVO> bought = new ArrayList<>();
        // A one-element array, so the anonymous delegate reads the value changed later in the
        // test.
        boolean[] automatic = {true};
        holder.setDelegate(new SpecialistItemAdapterViewHolder.SpecialistItemAdapterViewHolderBuySpecialistDelegate() {
            public boolean shouldInitBuyChatlineAuthomaticaly() {
                return automatic[0];
            }

            public void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO product) {
                bought.add(product);
            }

            public String getBuyButtonText() {
                return "Buy";
            }
        });
        holder.setItem(specialist);
        Spinner spinner = holder.itemView.findViewById(R.id.spnBuy);
        // Two entries: the placeholder at position 0 and the chat product at position 1, labeled
        // with its name and price.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Chat (€1.99)", spinner.getAdapter().getItem(1));
        // The placeholder's view shows the delegate's button text instead of a product.
        assertEquals("Buy", ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString());

        String[] texts = {"extern_user_connected", "tmk1221", "tmk1222", "tmk1252"};
        for (int i = 0; i < texts.length; i++) {
            specialist.setOnline(i == 0);
            // For i = 0 the specialist is online with status values()[0]; for i = 1, 2, 3 it is
            // offline with values()[0], values()[1] and values()[2]. Each case maps to the text
            // key at the same index.
            specialist.setStatus(ExternUserStatus.values()[Math.max(i - 1, 0)]);
            // reloadData rebinds from the same specialist object, so the status changes made above
            // become visible.
            holder.reloadData();
            assertEquals(Utils.getText(texts[i]), text(R.id.tvSpecialistStatus));
        }

        // The placeholder row picks nothing; the store answers unpaid, so no chat opens
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        listener.onItemSelected(spinner, null, 0, 0);
        listener.onItemSelected(spinner, null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(bought.isEmpty());
        automatic[0] = false;
        // Once automatic buying is off, choosing the chat entry hands that product to
        // buySpecialistChatline exactly once.
        listener.onItemSelected(spinner, null, 1, 1);
        assertEquals(Collections.singletonList(chat), bought);

        // With an open chat the product reads active
        MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroups();
        // The sync must produce at least one OPEN group before the spinner labels are rebuilt.
        SdkTestSupport.await(() -> !MediktorApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.OPEN).isEmpty());
        holder.reloadData();
        // The price in the label is replaced by the localized "activo" text.
        assertEquals("Chat (" + Utils.getText("activo") + ")", spinner.getAdapter().getItem(1));
    }
}
