package com.evvirio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evvirio.authentication.LoginSelectionFragment;

/**
 * Login host: opens on LoginSelectionFragment, whose buttons swap in LoginFragment or
 * RegistrationFragment. The guest button of its layout starts hidden; RegistrationFragment shows it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_activity, new LoginSelectionFragment())
                    .commit();
        }
    }
}
