/*
 * Tests the optional-data screen by showing an OptionalDataFragment for one category, calling
 * updateData, and then driving it through taps on its list rows or its search box. Most cases
 * first write the stored grouped statements that the screen reads. Answers are read back through
 * getResponses, where every response must be YES and only the statement ids are compared, in
 * order. The cases cover the first row excluding the others, a category of 15 statements being
 * shown as an OptionalDataSearchFragment instead, and a category with nothing stored that waits
 * for fetched statements. The helpers expect the fragment to sit in R.id.fragment_container of the
 * base class's activity.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;

import org.junit.Test;

import java.util.*;

public class OptionalDataFragmentTest extends UiaTestBase {


    /** Category "c" with n statements c0.., as a sync stored it. */
    private void open(int n) {
        host();
        // Builds the JSON list with a comma before every entry but the first; for n = 2 it gives
        // {"statementId":"c0",...},{"statementId":"c1",...}.
        String statements = "";
        for (int i = 0; i < n; i++) {
            statements += (i > 0 ? "," : "") + "{\"statementId\":\"c" + i + "\",\"description\":\"Statement " + i + "\"}";
        }
        Utils.writeFile("groupedStatements.json", "[{\"categoryId\":\"c\",\"name\":\"Habits\",\"statements\":[" + statements + "]}]");
        Bundle arguments = new Bundle();
        arguments.putString("categoryId", "c");
        OptionalDataFragment fragment = new OptionalDataFragment();
        show(fragment, arguments);
        // updateData is called directly, and frames() runs before any row is looked up.
        fragment.updateData();
        frames();
    }

    private OptionalDataFragment shown() {
        return (OptionalDataFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private List<String> answered() {
        List<String> ids = new ArrayList<>();
        for (StatementResponseVO response : shown().getResponses()) {
            // A response other than YES fails the test at once, so answered() checks the answer
            // kind as well as listing the ids.
            assertTrue(StatementResponseEnum.YES.equivalent(response.getResponse()));
            ids.add(response.getStatement().getStatementId());
        }
        return ids;
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so row()
        // only reaches positions that are on screen.
        return ((RecyclerView) activity.findViewById(R.id.lvOptionalData)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(View view) {
        view.performClick();
        frames();
    }

    @Test
    public void checkboxesAnswerStatementsAndTheFirstOneExcludesTheOthers() {
        open(3);
        assertEquals("Habits", activity.getTitle().toString());
        tap(row(1));
        tap(row(2));
        assertEquals(Arrays.asList("c1", "c2"), answered());
        tap(row(0));
        assertEquals(Arrays.asList("c0"), answered());
        // The row's itemView is itself the CompoundButton, so the cast reads its checked state
        // directly.
        assertFalse(((CompoundButton) row(1)).isChecked());
        // Exclusion works both ways: picking c2 after c0 leaves only c2.
        tap(row(2));
        assertEquals(Arrays.asList("c2"), answered());
        assertFalse(((CompoundButton) row(0)).isChecked());
    }

    /** Types the text and taps the one suggestion left. */
    private void pick(String text) {
        // Expects the search box to be the first child of the fragment's root LinearLayout.
        AutoCompleteTextView search = (AutoCompleteTextView) ((LinearLayout) shown().getView()).getChildAt(0);
        search.setText(text);
        frames();
        // Exactly one suggestion must match, so position 0 is the intended statement; with ids
        // 0..14, "Statement 5" matches only c5, while "Statement 1" would also match 10 to 14.
        assertEquals(1, search.getAdapter().getCount());
        // Calls the listener directly, with null views and position 0, without opening the
        // dropdown.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        frames();
    }

    @Test
    public void fifteenStatementsOpenTheSearch() {
        open(15);
        assertTrue(shown() instanceof OptionalDataSearchFragment);
        pick("Statement 5");
        assertEquals(Arrays.asList("c5"), answered());
        // Row 0: the exclusive option; then the picked statements.
        tap(row(0).findViewById(R.id.iv_search_check));
        assertEquals(Arrays.asList("c0"), answered());
        // Picking c7 while c0 is answered replaces c0, just as a checkbox tap does.
        pick("Statement 7");
        assertEquals(Arrays.asList("c7"), answered());
        // Row 1 is the picked c7, below the exclusive row 0; cancelling it removes the only
        // answer.
        tap(row(1).findViewById(R.id.ivCancel));
        assertEquals(new ArrayList<String>(), answered());
    }

    /** On a new device nothing is stored: the spinner shows until the fetched statements arrive. */
    @Test
    public void newDeviceShowsTheSpinnerUntilTheStatementsArrive() {
        host();
        Bundle arguments = new Bundle();
        // Nothing is written for "cat1" in this test, so the screen has no stored statements for
        // it.
        arguments.putString("categoryId", "cat1");
        OptionalDataFragment fragment = new OptionalDataFragment();
        show(fragment, arguments);
        fragment.updateData();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        RecyclerView list = activity.findViewById(R.id.lvOptionalData);
        SdkTestSupport.await(() -> list.getVisibility() == View.VISIBLE);
        // The 3 items and the "Background" title come from the fetched data, not from anything
        // this test writes.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Background", activity.getTitle().toString());
    }
}
