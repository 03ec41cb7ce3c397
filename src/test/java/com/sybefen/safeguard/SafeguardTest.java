/*
 * Checks that a main screen recreated from a saved Bundle sends the user back to the splash screen
 * until a splash has been set up in the same process, after which it stays open and builds its
 * tabs.
 */
package com.sybefen.safeguard;

import android.content.Intent;
import android.os.Bundle;

import com.wanotifir.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.MainActivity;
import actualizar.whatsapp.SplashActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SafeguardTest extends AppTest {

    @Test
    public void restoredActivityRestartsFromTheLaunchActivityUnlessItRanInThisProcess() {
        // The system restores the main screen in a new process: the splash never ran here.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).create(new Bundle()).get();
        Intent restart = shadowOf(restored).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags together make the splash the root of a fresh task, clearing the restored
        // screen's old task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(restored.isFinishing());
        assertNull(restored.findViewById(R.id.tab_layout));

        // This must come after the first half, because once a splash has run the restart branch is
        // no longer taken.
        Robolectric.buildActivity(SplashActivity.class).setup();
        restored = Robolectric.buildActivity(MainActivity.class).create(new Bundle()).get();
        assertFalse(restored.isFinishing());
        assertNotNull(restored.findViewById(R.id.tab_layout));
    }
}
