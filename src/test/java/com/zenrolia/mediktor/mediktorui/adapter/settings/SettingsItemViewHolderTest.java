/*
 * Binds one SettingsItemViewHolder first to a switch row and then to an arrow row with a tinted
 * icon. Because the holder is reused, the second binding must undo what the first one set: the
 * switch visibility and checked state, and the visibility of the action and icon views.
 */
package com.zenrolia.mediktor.mediktorui.adapter.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.*;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.mediktorui.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsItemViewHolderTest {

    @After
    public void tearDown() {
        // Clears the SDK state that setUpSdk installed, so the next test starts from scratch.
        SdkTestSupport.reset();
    }

    /** A settings list (as an app hosts it) shows a switch row and an arrow row with a tinted icon. */
    @Test
    public void switchRowAndArrowRowWithTintedIcon() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SdkTestSupport.setUpSdk(activity);
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        // The row is inflated against the list for its layout params but not attached; the next
        // line adds it.
        SettingsItemViewHolder holder = new SettingsItemViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item_settings, list, false));
        list.addView(holder.rootView);

        MKSettingsItemInfo toggle = new MKSettingsItemInfo();
        toggle.name = "Notifications";
        toggle.description = "Daily";
        toggle.toggleValue = true;
        // A toggle row: the description goes to tvValue, the switch shows toggleValue, the arrow
        // is GONE, and with no icon drawable the icon is INVISIBLE rather than GONE.
        holder.setViewModel(toggle);
        assertEquals("Notifications", holder.tvTitle.getText().toString());
        assertEquals("Daily", holder.tvValue.getText().toString());
        assertEquals(View.VISIBLE, holder.switchCompat.getVisibility());
        assertTrue(holder.switchCompat.isChecked());
        assertEquals(View.GONE, holder.ivAction.getVisibility());
        assertEquals(View.INVISIBLE, holder.ivIcon.getVisibility());

        MKSettingsItemInfo arrow = new MKSettingsItemInfo();
        arrow.name = "Language";
        arrow.iconDrawable = R.drawable.ic_mdk_icon_settings_dark;
        arrow.iconTintColor = Color.RED;
        // Rebinding must hide the switch and also uncheck it, so the previous row's true value
        // does not remain.
        holder.setViewModel(arrow);
        assertEquals(View.GONE, holder.switchCompat.getVisibility());
        assertFalse(holder.switchCompat.isChecked());
        assertEquals(View.VISIBLE, holder.ivAction.getVisibility());
        assertEquals(View.VISIBLE, holder.ivIcon.getVisibility());
        // The icon drawable is set asynchronously, so the test waits for it before reading the
        // tint.
        SdkTestSupport.await(() -> holder.ivIcon.getDrawable() != null);
        // The tint is applied as a SRC_IN color filter, so every opaque pixel of the icon takes
        // the color red.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), holder.ivIcon.getDrawable().getColorFilter());
    }
}
