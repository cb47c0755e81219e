/*
 * Tests three helpers that the game activity keeps in private fields, reached through
 * TestHelp.field: the emailer, the share support and the image picker. Each test opens the game
 * with a null intent through TestGame and writes its input file into internal storage. It then
 * drives one helper and checks the intent that the shadow activity recorded. It also checks the
 * files left on disk, or the engine calls recorded after TestGame.clearEngine.
 */
package com.selnedor.game.util;

import static com.selnedor.game.util.TestHelp.field;
import static com.selnedor.game.util.TestHelp.read;
import static com.selnedor.game.util.TestHelp.write;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selnedor.TestGame;
import com.selnedor.railmaze.RailMazeGameActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareMailPickTest
{
    @Test
    public void mailSendsAttachmentsAsProviderUris() throws Exception
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        File save = write(new File(game.getFilesDir(), "mail/save.dat"), "s");
        ((Emailer) field(game, "m_emailer")).send(new String[] {"help@localhost"}, "Save", "attached",
                new String[] {save.getPath(), null});
        // Mail is started without a result request, unlike share below.
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Save", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The file moves to external storage, which the provider serves.
        assertEquals(asList(Uri.parse("content://com.selnedor.railmaze.provider/external_files/mail/save.dat")),
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // The file's content turns up under the external files dir, and the next line shows the
        // internal copy is gone, so the file was moved rather than copied.
        assertEquals("s", read(new File(game.getExternalFilesDir(null), "mail/save.dat")));
        assertFalse(save.exists());
    }

    @Test
    public void shareTellsTheEngineOnReturn() throws Exception
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        File shot = write(new File(game.getFilesDir(), "shot.png"), "png");
        ((ShareSupport) field(game, "m_shareSupport")).share(new String[0], "Look", "my maze", new String[] {shot.getPath()});
        // Share, unlike mail, is started for a result, which is what lets the return reach the
        // engine.
        Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
        File moved = new File(game.getExternalFilesDir(null), "shot.png");
        assertEquals(asList(Uri.parse("file://" + moved)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue(moved.exists());
        TestGame.clearEngine();
        // Even a cancelled result is reported to the engine as executed (true).
        shadowOf(game).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertTrue(TestGame.engineGot("nativeOnShareExecuted(true)"));
    }

    @Test
    public void pickedImageIsCroppedSavedAsPngAndReported() throws Exception
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        ShadowActivity activity = shadowOf(game);
        ImagePicker picker = field(game, "m_imagePicker");
        String target = game.getFilesDir() + "/avatar/me.png";
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

        picker.pickImageAndSaveToFile(target);
        // With no crop activity registered yet, picking succeeds but cropping cannot start, so
        // only a toast appears.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals("Cannot find image crop app", ShadowToast.getTextOfLatestToast());

        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.example.crop";
        cropper.activityInfo.name = "Crop";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setDataAndType(picked.getData(), "image/*"), cropper);
        picker.pickImageAndSaveToFile(target);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        Intent crop = activity.getNextStartedActivityForResult().intent;
        // The crop is asked for a 256-pixel-wide output.
        assertEquals(256, crop.getIntExtra("outputX", 0));
        TestGame.clearEngine();
        // a crop without a picture is no pick
        activity.receiveResult(crop, Activity.RESULT_OK, new Intent());
        activity.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(TestGame.engineGot("nativeOnImagePicked(" + target + ")"));
        // A PNG file opens with byte 0x89 and then "PNG", so characters 1 to 3 of the decoded text
        // show the bitmap was saved as PNG.
        assertEquals("PNG", read(new File(target)).substring(1, 4));
    }
}
