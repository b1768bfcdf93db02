/*
 * Checks app and activity start-up. The Application gives AppsFlyer the dev key from resources and
 * a conversion listener. A set-up GameActivity reports the Play store id and the expected OBB file
 * name, marks the SDK as in use and shows the GL view as its content. Destroying the activity
 * clears GF2BaseActivity.mainActivity.
 */
package com.bradero.fabulous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.appsflyer.AppsFlyerLib;
import com.bradero.game.GameBaseActivity;
import com.bradero.lib.GF2BaseActivity;
import com.bradero.lib.GF2GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void appStartHandsAppsFlyerTheDevKeyAndAListener() {
        // The Application's start-up has already run when the test begins, so the test only reads
        // what it left behind.
        FabulousApp app = (FabulousApp) RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.appsflyer_dev_id), AppsFlyerLib.getInstance().devKey);
        assertNotNull(AppsFlyerLib.getInstance().conversionListener);
    }

    @Test
    public void gameStartsAndClearsItsActivityOnDestroy() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();

        assertEquals("main.506705.com.bradero.fabulous6.obb", GF2BaseActivity.getObbDataFileName());
        assertEquals("googleplay", GF2BaseActivity.getStoreID());
        assertTrue(GameBaseActivity.usingSDK);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(GF2GLSurfaceView.mainView, content.getChildAt(0));

        // mainActivity is cleared by the destroy step at the end of this chain.
        controller.pause().stop().destroy();
        assertNull(GF2BaseActivity.mainActivity);
    }
}
