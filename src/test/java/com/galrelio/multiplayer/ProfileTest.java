/*
 * Exercises the lobby's profile editing for a guest: picking an avatar, the nickname rules and the
 * picture upload that only VIPs may use. `check` reuses the open nickname dialog or opens it,
 * types a name, presses Check and waits until the message is neither its old text nor the
 * "checking" text. `save` presses the same button, which acts as Save after a successful check,
 * and waits for the server's alert.
 */
package com.galrelio.multiplayer;

import static com.galrelio.multiplayer.MultiplayerSteps.alert;
import static com.galrelio.multiplayer.MultiplayerSteps.await;
import static com.galrelio.multiplayer.MultiplayerSteps.enterLobby;
import static com.galrelio.multiplayer.MultiplayerSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelio.AppDriver;
import com.galrelio.activity.subscription.ActivitySubscriptionInterstitial;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.buracoitaliano.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.vip.VIPManager;
import com.galrelio.vip.VIPType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private static int avatarShown(Activity lobby) {
        // Reads which drawable resource the lobby's avatar image was built from, so the test can
        // compare it with `R.drawable` ids.
        return shadowOf(((ImageView) lobby.findViewById(R.id.playerAvatar)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the nickname dialog, types the name and presses Check; returns the dialog's message. */
    private static String check(AppDriver app, Activity lobby, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.inputNick) == null) {
            app.click(R.id.playerNick);
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.inputNick)).setText(name);
        TextView message = dialog.findViewById(R.id.message);
        String before = message.getText().toString();
        String checking = lobby.getString(R.string.change_nick_checking);
        dialog.findViewById(R.id.button_check).performClick();
        // Waiting only for a change from the old text would stop at the interim "checking"
        // message, so both texts are excluded.
        await(app, () -> !message.getText().toString().equals(before) && !message.getText().toString().equals(checking));
        return message.getText().toString();
    }

    /** Presses Save (the checked button) of the nickname dialog and waits for the answer's alert. */
    private static void save(AppDriver app, Activity lobby) {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_check).performClick();
        await(app, () -> alert(lobby) != null);
    }

    @Test
    public void aGuestChangesAvatarAndNameFindsThemAgainOnTheNextSignInAndUploadsAPicture() throws Exception {
        AppDriver app = new AppDriver();
        ActivityMultiplayer lobby = enterLobby(app);

        app.click(R.id.playerAvatar);
        Dialog avatars = ShadowDialog.getLatestDialog();
        GridView grid = avatars.findViewById(R.id.gridview);
        // Grid position 2 is the third avatar, which the assertions below expect to be `avatar_3`.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        avatars.findViewById(R.id.button_save).performClick();
        await(app, () -> alert(lobby) != null);
        assertEquals(lobby.getString(R.string.success_change_avatar), alert(lobby));
        tap(lobby, "DialogAlert");
        assertEquals(R.drawable.avatar_3, avatarShown(lobby));

        assertEquals(lobby.getString(R.string.change_nick_available), check(app, lobby, "Painted.Queen"));
        save(app, lobby);
        tap(lobby, "DialogAlert");
        app.settle(200);
        assertTrue(app.texts().toString(), app.texts().contains("Painted.Queen"));
        app.screenshot("target/multiplayer-profile.png");

        app.click(R.id.buttonBack);
        // Signing in again reloads the profile, so the new name and avatar must have been kept by
        // the server.
        ActivityMultiplayer again = enterLobby(app);
        assertTrue(app.texts().toString(), app.texts().contains("Painted.Queen"));
        assertEquals(R.drawable.avatar_3, avatarShown(again));

        app.click(R.id.playerAvatar);
        avatars = ShadowDialog.getLatestDialog();
        // Without VIP the upload button opens the subscription interstitial with flow moment
        // AVATAR instead of a picker.
        avatars.findViewById(R.id.buttonUploadProfileImage).performClick();
        app.settle(200);
        assertTrue(app.front() instanceof ActivitySubscriptionInterstitial);
        assertEquals(SubscriptionFlowMomentType.AVATAR.name(), String.valueOf(app.front().getIntent().getExtras().get("FLOW_MOMENT_TYPE")));
        app.front().finish();
        app.settle(200);

        // Once VIP is set, the same button starts an `ACTION_GET_CONTENT` request.
        new VIPManager(again).setVIP(true, VIPType.VIP_SUBSCRIPTION);
        avatars.findViewById(R.id.buttonUploadProfileImage).performClick();
        app.settle(200);
        Intent gallery = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Writes a 64 × 64 PNG to the cache and returns its file URI as the picker's result.
        File picked = new File(again.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.settle(200);
        grid = avatars.findViewById(R.id.gridview);
        // Picking a grid avatar after a picture must switch the preview back to `avatar_3`.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ImageView preview = avatars.findViewById(R.id.imageViewCurrentAvatar);
        assertEquals(R.drawable.avatar_3, shadowOf(preview.getDrawable()).getCreatedFromResId());
        avatars.findViewById(R.id.buttonUploadProfileImage).performClick();
        app.settle(200);
        gallery = app.started.get(app.started.size() - 1);
        // The picture is picked again so that it, not the grid avatar, is what Save uploads.
        shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.settle(200);
        avatars.findViewById(R.id.button_save).performClick();
        await(app, () -> alert(again) != null);
        assertEquals(again.getString(R.string.success_change_avatar), alert(again));
        // After the upload the avatar becomes a URL on the local server on port 8082.
        assertTrue(PlayerProfile.INSTANCE.getAvatar(), PlayerProfile.INSTANCE.getAvatar().startsWith("http://127.0.0.1:8082/"));
        tap(again, "DialogAlert");
        // The uploaded image loads asynchronously, so the test waits until it shows as a bitmap.
        await(app, () -> ((ImageView) again.findViewById(R.id.playerAvatar)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) again.findViewById(R.id.playerAvatar)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aNameNeedsThreeCharactersMustBeNewAndFreeAndTheServerTakesAChangeOnceAWeek() throws Exception {
        AppDriver app = new AppDriver();
        ActivityMultiplayer lobby = enterLobby(app);
        String guestName = PlayerProfile.INSTANCE.getUsername();

        // Two characters fail the three-character minimum, and the current name fails because it
        // must be new.
        assertEquals(lobby.getString(R.string.change_nick_min_3_chars), check(app, lobby, "ab"));
        assertEquals(lobby.getString(R.string.change_nick_must_be_new), check(app, lobby, guestName));
        assertEquals(lobby.getString(R.string.change_nick_available), check(app, lobby, "Rules.one"));
        save(app, lobby);
        assertEquals(lobby.getString(R.string.success_change_nickname), alert(lobby));
        tap(lobby, "DialogAlert");

        // The former guest name is now rejected as invalid.
        assertEquals(lobby.getString(R.string.change_nick_invalid), check(app, lobby, guestName));
        assertEquals(lobby.getString(R.string.change_nick_available), check(app, lobby, "Rules.two"));
        save(app, lobby);
        // A second change within a week is refused by the server, and the name stays at Rules.one.
        assertTrue(alert(lobby), alert(lobby).startsWith("Your nickname was changed less than a week ago."));
        assertEquals("Rules.one", PlayerProfile.INSTANCE.getUsername());

        tap(lobby, "DialogAlert");
        app.click(R.id.playerNick);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.inputNick);
        Button button = dialog.findViewById(R.id.button_check);
        // Editing the text while a check is in flight must re-enable the button and reset its
        // label to Check, so the new name gets checked before any save.
        input.setText("Rules.three");
        button.performClick();
        input.setText("Rules.four");
        await(app, button::isEnabled);
        assertEquals(lobby.getString(R.string.check), button.getText().toString());
    }
}
