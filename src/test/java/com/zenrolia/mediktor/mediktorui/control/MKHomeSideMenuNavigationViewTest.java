/*
 * Hosts MKHomeSideMenuNavigationView in an activity, with the SDK pointed at the test server. One
 * test fires every menu item and checks that the delegate receives them in the order of
 * SelectedMenuItemType. The other checks the header and badge, first anonymous and then after a
 * login that also syncs texts and groups, and with messages saved in an open group. updateData()
 * must be called again after each change, because the header is only refreshed when it runs.
 */
package com.zenrolia.mediktor.mediktorui.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.business.*;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vo.*;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;
import com.zenrolia.mediktor.mediktorui.control.MKHomeSideMenuNavigationView.SelectedMenuItemType;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MKHomeSideMenuNavigationViewTest {

    private Activity activity;
    private MediktorApp app;
    private MKHomeSideMenuNavigationView menu;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SdkTestSupport.startServer();
        app = SdkTestSupport.setUpSdk(activity);
        menu = new MKHomeSideMenuNavigationView(activity);
        activity.setContentView(menu);
    }

    @After
    public void tearDown() {
        // The menu icons' loads end while the SDK is still set up
        Glide.tearDown();
        // Runs the work still queued on the main looper, so nothing is left over when the SDK is
        // reset.
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestSupport.reset();
    }

    /** The app's side menu hands each chosen item to its delegate. */
    @Test
    public void eachItemReachesTheDelegate() {
        List<SelectedMenuItemType> picked = new ArrayList<>();
        // Each choice is appended, so the list keeps both order and duplicates.
        menu.setDelegate(picked::add);
        for (int id : new int[]{R.id.nav_profile_fragment, R.id.nav_specialists_fragment, R.id.nav_activity_fragment,
                R.id.nav_glossary_fragment, R.id.nav_settings_fragment}) {
            menu.getMenu().performIdentifierAction(id, 0);
        }
        // One callback per id, in the order of the enum's constants.
        assertEquals(Arrays.asList(SelectedMenuItemType.values()), picked);
    }

    @Test
    public void headerTitlesAndBadgeFollowTheUser() {
        menu.updateData();
        assertEquals(View.GONE, menu.tvNickname.getVisibility());
        assertEquals(View.GONE, menu.civAvatar.getVisibility());
        // Before login the header hides the nickname and the avatar, and the avatar holds "?".
        assertEquals("?", menu.civAvatar.getText());

        ServerInfoVO info = app.getServerInfo();
        info.setNewUsername("maria");
        info.setNewPasswordAndHashIt("secret");
        MediktorApp.getBO(ConfigurationBO.class).doLogin(info);
        MediktorApp.getBO(ConfigurationBO.class).doSyncLocalization();
        MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroups();
        // The login, the localization and the group sync must all have finished before messages
        // are saved into an open group.
        SdkTestSupport.await(() -> app.isAuthenticatedUser() && !Utils.getText("tmk548").equals("tmk548")
                && !MediktorApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.OPEN).isEmpty());
        String openGroup = MediktorApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.OPEN).get(0).getExternUserGroupId();
        // Two unread messages from the specialist in the open group, one of the user's own
        for (String source : new String[]{"eu1", "eu1", app.getExternUserId()}) {
            MessageVO message = new MessageVO();
            // A random id, so the three saves do not share one.
            message.setMessageId("m" + Math.random());
            message.setGroupId(openGroup);
            message.setSourceId(source);
            message.save();
        }

        menu.updateData();
        assertEquals("maria", menu.tvNickname.getText().toString());
        assertEquals(View.VISIBLE, menu.civAvatar.getVisibility());
        // The avatar shows the first letter of the nickname "maria".
        assertEquals("m", menu.civAvatar.getText());
        assertEquals(ContextCompat.getColor(activity, R.color.CCMain), menu.civAvatar.getAvatarBackgroundColor());
        // The badge counts 2: the third message, sent by the user, is not counted.
        assertEquals("2", menu.tvNumMessages.getText().toString());
        assertEquals(View.VISIBLE, menu.tvNumMessages.getVisibility());
        // Title keys in the order of the menu's items, compared by position.
        String[] titles = {"tmk548", "tmk1459", "tmk267", "tmk372", "tmk373"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(Utils.getText(titles[i]), menu.getMenu().getItem(i).getTitle().toString());
        }
    }
}
