/*
 * Tests the personal info screen. open() returns only once the profile reply is shown; tests then
 * edit fields, choose a sex in its popup and save, checking the cached UserInfo and a freshly
 * opened screen. The avatar test feeds each result back by hand: the info screen starts
 * PictureCutActivity for a result, which asks for a gallery pick and then a crop, and the cut
 * screen's result goes back to the info screen, which uploads the image. The dispatch server then
 * serves the image as a PNG. The failure cases are a missing sex, an expired token and an
 * unreachable host.
 */
package passenger.dadiba.xiamen.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.activity.PictureCutActivity;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;

/** Job 23: the profile shown from paxsearch, edited and saved through paxmodify, and the avatar picked and uploaded. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void profileShownEditedAndSaved() {
        Run.signIn("13900232001");
        PersonalInfoActivity info = open();
        // The phone number is shown with its middle four digits replaced by asterisks.
        assertEquals("139****2001", text(info, R.id.userPhoneNum));
        assertEquals("未设置", text(info, R.id.userSex));

        ((TextView) info.findViewById(R.id.userNickName)).setText("小鹭");
        ((TextView) info.findViewById(R.id.userAge)).setText("28");
        info.findViewById(R.id.userSex).performClick();
        // The sex choice is the application's latest popup window; btn_gril gives 女, as the
        // reopened screen shows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_gril).performClick();
        info.findViewById(R.id.tb_btn_right).performClick();
        Run.toast("修改成功");
        // A successful save also updates the name held in the cached user.
        assertEquals("小鹭", UserInfo.getInstance(info).getName());

        // A new screen loads the profile again, so what it shows comes from the save.
        PersonalInfoActivity again = open();
        assertEquals("小鹭", text(again, R.id.userNickName));
        assertEquals("女", text(again, R.id.userSex));
        assertEquals("28", text(again, R.id.userAge));
    }

    @Test
    public void pickedAvatarReachesServer() throws Exception {
        UserInfo user = Run.signIn("13900232002");
        PersonalInfoActivity info = open();
        info.findViewById(R.id.userAvatar).performClick();
        // The avatar click must start PictureCutActivity for a result; this intent is used later
        // to hand the cut screen's result back.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PictureCutActivity.class.getName(), pick.intent.getComponent().getClassName());

        PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class, pick.intent).setup().get();
        cut.findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(cut).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result carries a content URI, after which the cut screen asks for a crop.
        shadowOf(cut).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(cut).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x4A, 0x90, 0xE2));
        // The crop result carries the bitmap under "data"; the cut screen must then finish with
        // RESULT_OK.
        shadowOf(cut).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());

        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The expected upload is the same bitmap as PNG at quality 100, compared byte for byte
        // with what the server serves.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        final URL avatar = new URL(AppTestRunner.SERVER.getBaseUrl() + "avatar/" + user.getUserNo() + ".png");
        Run.until("the avatar on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // HTTP 200 at the avatar URL marks the upload as done.
                return ((HttpURLConnection) avatar.openConnection()).getResponseCode() == 200;
            }
        });
        assertArrayEquals(png.toByteArray(), Run.bytes("avatar/" + user.getUserNo() + ".png"));

        final ImageView again = open().findViewById(R.id.userAvatar);
        Run.until("the uploaded avatar on a later visit", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Width 200 identifies the photo that was uploaded.
                return again.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth() == 200;
            }
        });
    }

    @Test
    public void saveNeedsSexAndFailedSaveKeepsCachedName() throws Exception {
        UserInfo user = Run.signIn("13900232003");
        // The name is changed only in the cache; the failed saves below must leave it as it is.
        user.setName("旧昵称");
        PersonalInfoActivity info = open();
        ((TextView) info.findViewById(R.id.userNickName)).setText("新昵称");
        info.findViewById(R.id.tb_btn_right).performClick();
        // Saving without a sex is refused with a toast.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.userSex).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_boy).performClick();
        // An invalid token makes the server refuse the save with the expired-login message, and
        // the cached name is kept.
        user.setToken("expired");
        info.findViewById(R.id.tb_btn_right).performClick();
        Run.toast("登录已失效，请重新登录");
        assertEquals("旧昵称", user.getName());

        // HOST is static; the finally block restores it so later tests reach the dispatch server.
        Constant.HOST = Run.deadHost();
        try {
            info.findViewById(R.id.tb_btn_right).performClick();
            Run.toast("网络不给力，请检查网络设置");
            // After the network failure the loading dialog must be closed.
            assertFalse(info.loadDialog.isShowing());
        } finally {
            Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
        }
    }

    private static PersonalInfoActivity open() {
        ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        final PersonalInfoActivity info = c.get();
        Run.until("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Text in the auth field marks the profile reply as applied to the screen.
                return text(info, R.id.userApplayAuth).length() > 0;
            }
        });
        return info;
    }
}
