/*
 * Drives the SDK's game-facing lifecycle calls and checks their side effects. Exit is answered
 * through the latest alert dialog's buttons. Pause, resume, hide and destroy are read off the
 * float window view that login adds to the game's content. Channel reports are checked through the
 * recorded TurboAgent and GismSDK calls and the server's channel logs, and stored state through
 * PreferenceUtil.
 */
package com.solnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.solnevik.core.common.bean.UnionRoleInfo;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LifecycleTest extends SdkTest {
    @Test
    public void exitConfirmedReportsAndExitsDeclinedContinues() throws Exception {
        // tt_name demo,UC selects the channel whose exit report lands in GismSDK.calls.
        server.switches.put("byIsEnableKS", true).put("tt_name", "demo,UC").put("tt_aid", "3");
        initSdk();
        List<String> answers = new ArrayList<>();
        ExitCallBack callBack = new ExitCallBack() {
            @Override
            public void onExit() {
                // Records whether the channel's exit report was already made when the game is told
                // to exit, so the order of the two is checked.
                answers.add("exit " + GismSDK.calls.contains("exit"));
            }

            @Override
            public void onContinueGame() {
                answers.add("continue");
            }
        };
        // Positive confirms and gives onExit; negative declines and gives onContinueGame. idle()
        // runs any work the click posted.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            sdk().exit(game, callBack);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With no Activity there is no dialog, and the expected answers show the game is told to
        // continue.
        sdk().exit(null, callBack);
        assertEquals(List.of("exit true", "continue", "continue"), answers);
    }

    @Test
    public void lifecycleReportsActiveAndShowsHidesAndReleasesTheFloatWindow() throws Exception {
        server.switches.put("byIsEnableKS", true).put("byChannelLog", true).put("tt_name", "demo,KS").put("tt_aid", "5");
        initSdk();
        // Preset to 1 before onCreate, whose reports the channel log wait and the TurboAgent list
        // expect.
        PreferenceUtil.putInt(game, "activeerandom", 1);
        sdk().onCreate(game, null);
        // The expected entry contains the tt_aid value 5.
        await(() -> server.channelLogs.contains("2 5  "));
        loggedIn("gina");
        ViewGroup content = game.findViewById(android.R.id.content);
        // The float window is the last child that login added to the content frame.
        View floatWindow = content.getChildAt(content.getChildCount() - 1);
        sdk().onPause(game);
        assertEquals(View.GONE, floatWindow.getVisibility());
        sdk().onResume(game);
        assertEquals(View.VISIBLE, floatWindow.getVisibility());
        sdk().showOrHideFloatWindow(false);
        assertEquals(View.GONE, floatWindow.getVisibility());
        // The recorded order follows the calls made: the report before login, register during
        // login, then one pause and one resume. Hiding by hand adds no call.
        assertEquals(List.of("active", "register", "pause Activity", "resume Activity"), TurboAgent.calls);

        // onDestroy clears the login flag, removes the float window and stores its own preference
        // marker.
        sdk().onDestroy(game);
        assertFalse(PreferenceUtil.getBoolean(game, "is_login"));
        assertEquals(null, floatWindow.getParent());
        assertEquals("any_onDestroy", PreferenceUtil.getString(game, "any_onDestroy"));
        // A resume after destroy must not bring the removed window back.
        sdk().onResume(game);
        assertEquals(null, floatWindow.getParent());
    }

    @Test
    public void redPacketStoresTheRole() {
        UnionRoleInfo role = new UnionRoleInfo();
        role.setServer_id("s9");
        role.setServer_name("North");
        role.setRole_id("r9");
        role.setRole_name("Mage");
        role.setRole_level("12");
        // No login is needed; each role field is stored under the key paired with it below.
        sdk().redPacket(game, role);
        for (String[] kept : new String[][]{{"server_id", "s9"}, {"server_name", "North"}, {"role_id", "r9"},
                {"role_name", "Mage"}, {"role_level", "12"}}) {
            assertEquals(kept[1], PreferenceUtil.getString(game, kept[0]));
        }
    }
}
