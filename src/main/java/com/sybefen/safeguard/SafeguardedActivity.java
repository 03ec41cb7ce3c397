/*
 * Subclasses put their setup in onCreateSafeguarded and their teardown in onDestroySafeguarded.
 * They need SafeguardManager.init to have run in the Application.
 */
package com.sybefen.safeguard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import timber.log.Timber;

/**
 * An activity restored by the system in a process where the launch activity never ran starts the
 * launch activity instead and finishes. Otherwise it runs onCreateSafeguarded.
 */
public abstract class SafeguardedActivity extends AppCompatActivity {

    private boolean setUp;

    protected abstract void onCreateSafeguarded(@Nullable Bundle savedInstanceState);

    protected abstract void onDestroySafeguarded();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SafeguardManager manager = SafeguardManager.getInstance();

        // A null savedInstanceState means a fresh start, which always runs normally, even if the
        // launch activity was never created.
        if (savedInstanceState != null && !manager.wasLaunchActivityCreated()) {
            Timber.d("Restored without the launch activity, restarting from it");
            Intent intent = new Intent().setClassName(this, manager.getLaunchActivityName());
            // CLEAR_TASK together with NEW_TASK drops the restored task, so the launch activity
            // starts as its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setUp = true;
        onCreateSafeguarded(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // setUp stays false after a redirect, so teardown never runs for setup that did not
        // happen.
        if (setUp) onDestroySafeguarded();
        super.onDestroy();
    }
}
