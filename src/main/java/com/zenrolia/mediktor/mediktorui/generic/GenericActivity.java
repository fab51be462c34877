package com.zenrolia.mediktor.mediktorui.generic;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

/**
 * Base of the SDK activities: a toolbar with an up arrow that closes the screen, over a container for the
 * screen's fragment.
 */
public class GenericActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Hosts the fragment class, or the replacement registered for it, with the intent extras as arguments. */
    protected Fragment showFragment(Class fragmentClass) {
        Fragment fragment = (Fragment) MediktorApp.getInstance().getNewInstance(fragmentClass);
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
