/*
 * Home-screen side drawer with a header showing the user's avatar and name, and five menu items
 * whose taps reach a delegate as SelectedMenuItemType values. Construction inflates the header and
 * menu, looks up their views and starts loading tinted icons. updateData refreshes the name,
 * avatar, visibility and localized titles from the app singletons. checkBadgeNumber shows the
 * unread message count on the activity item and caches it for calls that don't force a refresh.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.navigation.NavigationView;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

public class MKHomeSideMenuNavigationView extends NavigationView {

    /**
     * setDelegate must be called before the user can tap an item, because the selection listener
     * calls the delegate directly.
     */
    public interface MKHomeSideMenuNavigationViewDelegate {
        void onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType item);
    }

    protected MKHomeSideMenuNavigationViewDelegate delegate;

    protected MKExternUserAvatar civAvatar;

    protected TextView tvNickname, tvNumMessages;
    protected MenuItem navProfileFragment;
    protected MenuItem navSpecialistsFragment;
    protected MenuItem navActivityFragment;
    protected MenuItem navGlossaryFragment;
    protected MenuItem navSettingsFragment;

    public enum SelectedMenuItemType {
        /**
         * Self user profile
         */
        PROFILE,
        SPECIALIST,
        ACTIVITY,
        GLOSSARY,
        /**
         * Settings
         */
        SETTINGS
    }

    public void setDelegate(MKHomeSideMenuNavigationViewDelegate delegate) {
        this.delegate = delegate;
    }

    public MKHomeSideMenuNavigationView(Context context) {
        super(context);

        init();
    }

    public MKHomeSideMenuNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MKHomeSideMenuNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Order matters: the header must be added before initHeader reads getHeaderView(0), and the
     * menu must be inflated before initMenu looks up its items.
     */
    protected void init() {
        View header = inflate(getContext(), R.layout.mk_home_nav_header, null);
        addHeaderView(header);

        inflateMenu(R.menu.mk_home_menu_view);

        initMenu();
        initHeader();
    }

    protected void initHeader() {
        civAvatar = getHeaderView(0).findViewById(R.id.civAvatar);
        tvNickname = getHeaderView(0).findViewById(R.id.tvNickname);
    }

    /**
     * Glide loads the drawable asynchronously, so the icon is applied later in the callback. From
     * Q the icon gets a blend-mode filter plus, as on O and P, an icon tint list; below O a
     * PorterDuff filter is used instead. On O or later with no activity or app context, the
     * callback returns early and the item keeps its inflated icon.
     */
    protected void loadMenuIcon(MenuItem item, int resource) {
        Glide.with(this).load(resource).transform().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    resource.mutate();
                    resource.setColorFilter(new BlendModeColorFilter(getResources().getColor(R.color.CCMain), BlendMode.SRC_ATOP));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Context context = MediktorApp.getInstance().getCurrentActivity();
                    if (null == context) {
                        context = MediktorApp.getInstance().getAppContext();
                    }
                    if (null == context) return;
                    item.setIconTintList(ContextCompat.getColorStateList(context, R.color.CCMain));
                } else {
                    resource.mutate();
                    resource.setColorFilter(getResources().getColor(R.color.CCMain), PorterDuff.Mode.SRC_ATOP);
                }

                item.setIcon(resource);
                item.setChecked(true);
            }
        });
    }

    protected void initMenu() {
        navProfileFragment = getMenu().findItem(R.id.nav_profile_fragment);
        navSpecialistsFragment = getMenu().findItem(R.id.nav_specialists_fragment);
        navActivityFragment = getMenu().findItem(R.id.nav_activity_fragment);
        navGlossaryFragment = getMenu().findItem(R.id.nav_glossary_fragment);
        navSettingsFragment = getMenu().findItem(R.id.nav_settings_fragment);

        loadMenuIcon(navProfileFragment, R.drawable.ic_mdk_icon_user_dark);
        loadMenuIcon(navSpecialistsFragment, R.drawable.ic_mdk_icon_chatbot_dark);
        loadMenuIcon(navActivityFragment, R.drawable.ic_mdk_icon_activity_dark);
        loadMenuIcon(navGlossaryFragment, R.drawable.ic_mdk_icon_dictionary_dark);
        loadMenuIcon(navSettingsFragment, R.drawable.ic_mdk_icon_settings_dark);

        // Maps each menu id to its enum value; any other id returns false, so that item is not
        // shown as selected.
        setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_profile_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.PROFILE);
                return true;
            } else if (item.getItemId() == R.id.nav_activity_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.ACTIVITY);
                return true;
            } else if (item.getItemId() == R.id.nav_glossary_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.GLOSSARY);
                return true;
            } else if (item.getItemId() == R.id.nav_settings_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.SETTINGS);
                return true;
            } else if (item.getItemId() == R.id.nav_specialists_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.SPECIALIST);
                return true;
            }

            return false;
        });
    }

    public void updateData() {
        // The name falls back to an empty string when there is no user or no full name; both name
        // and avatar are hidden for unauthenticated users.
        tvNickname.setText(MediktorCoreApp.getInstance().getExternUser() != null && MediktorCoreApp.getInstance().getExternUser().getFullName() != null ? MediktorCoreApp.getInstance().getExternUser().getFullName() : "");
        civAvatar.setExternUser(MediktorCoreApp.getInstance().getExternUser());
        civAvatar.setColor(getResources().getColor(R.color.CCMain));
        tvNickname.setVisibility(MediktorApp.getInstance().isAuthenticatedUser() ? View.VISIBLE : View.GONE);
        civAvatar.setVisibility(!MediktorApp.getInstance().isAuthenticatedUser() ? View.GONE : View.VISIBLE);

        // Forces a fresh count from MessageBO on every refresh.
        checkBadgeNumber();

        // Each item is null-checked because findItem returns null when the inflated menu lacks
        // that id; titles come from Utils.getText by key.
        if (navProfileFragment != null) {
            navProfileFragment.setTitle(Utils.getText("tmk548"));
        }

        if (navSpecialistsFragment != null) {
            navSpecialistsFragment.setTitle(Utils.getText("tmk1459"));
        }

        if (navActivityFragment != null) {
            navActivityFragment.setTitle(Utils.getText("tmk267"));
        }

        if (navGlossaryFragment != null) {
            navGlossaryFragment.setTitle(Utils.getText("tmk372"));
        }

        if (navSettingsFragment != null) {
            navSettingsFragment.setTitle(Utils.getText("tmk373"));
        }
    }

    /**
     * Last count computed by checkBadgeNumber(true); it is returned unchanged when force is false.
     */
    protected long badgeNumber = 0;

    public long checkBadgeNumber() {
        return checkBadgeNumber(true);
    }

    /**
     * With force false no query runs and the cached value is returned. Otherwise the unread count
     * in open groups is shown on the activity item's action view: 3 shows "3" and makes the badge
     * visible, while 0 hides it. In both cases the count is cached.
     */
    public long checkBadgeNumber(boolean force) {
        long countMessages;

        if (!force) {
            return badgeNumber;
        }

        MessageBO bo = MediktorApp.getBO(MessageBO.class);

        countMessages = bo.countUnreadMessagesInOpenGroups();

        // If the activity item is missing, tvNumMessages keeps its last value, which is null until
        // first found, so no badge is updated.
        if (navActivityFragment != null)
            tvNumMessages = (TextView) navActivityFragment.getActionView();

        if (tvNumMessages != null) {
            if (countMessages > 0) {
                tvNumMessages.setText(String.valueOf(countMessages));
                // Writes the same action view again. The long is narrowed to int here, while the
                // text set above uses the full long.
                setNavItemCount(navActivityFragment, (int) countMessages);
                tvNumMessages.setVisibility(VISIBLE);
            } else {
                tvNumMessages.setVisibility(GONE);
            }
        }

        badgeNumber = countMessages;

        return countMessages;
    }

    protected void setNavItemCount(MenuItem navItem, int count) {
        // Expects the item's action view to be a TextView; a zero or negative count clears the
        // text.
        if (navItem != null)
            ((TextView) navItem.getActionView()).setText(count > 0 ? String.valueOf(count) : null);
    }

}
