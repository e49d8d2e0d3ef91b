/*
 * Robolectric tests that drive the account screens by typing into their fields and clicking their
 * buttons. Each outcome is checked in MySession, in the Backend's store and log, in toasts, and in
 * the broadcasts the application sent. Answers from the Backend arrive later, so the tests wait on
 * a condition with a timeout through App.idleUntil instead of asserting straight after a click.
 * Each test that needs an account makes its own through newUser, with a random phone number and
 * its own id.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talbetra.qqs.R;
import com.talbetra.qqs.wxapi.WXEntryActivity;
import com.tordetra.contents.MySession;
import com.tordetra.testsupport.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import backend.Backend;
import backend.Store;

/** The account screens against the stand-in: log in, register, forgotten and changed password, log out, profile, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final MySession session = MySession.getInstance();

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void logInFromTheMeTab() {
        JSONObject u = newUser("abc123");
        // setup() takes the activity through create, start and resume. drainStarted then discards
        // the activities it launched, so the next activity found is the one opened by the tab
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainStarted();
        // Clicking the tab at index 3 while logged out is expected to open LoginActivity.
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        LoginActivity login = App.started(LoginActivity.class, 5000);

        logIn(login, u.getString("userPhone"), "abc123");
        // isFinishing turns true once the screen closes after a successful log-in; the 10-second
        // bound allows for the Backend's round trip.
        App.idleUntil("the log-in", login::isFinishing, 10000);
        assertEquals(u.getIntValue("id"), session.getUserId());
        assertEquals(u.getString("token"), session.getToken());
        assertEquals("normal", session.loginFlag());
        assertTrue(broadcast("loginUpdateCart"));
    }

    @Test
    public void logInRefusesAnEmptyOrBadPhoneAndAWrongPassword() {
        JSONObject u = newUser("abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case waits for a new toast of its own, so a toast left from the case before can't
        // satisfy the next one.
        assertEquals("请输入正确的手机号码", toast(() -> logIn(login, "", "abc123")));
        assertEquals("请输入正确的手机号码", toast(() -> logIn(login, "2380013800a", "abc123")));
        assertEquals("请输入密码", toast(() -> logIn(login, u.getString("userPhone"), "")));
        assertEquals("密码错误", toast(() -> logIn(login, u.getString("userPhone"), "abc124")));
        // A freshly generated random phone is not among the Backend's users, so this hits the
        // unregistered case.
        assertEquals("该手机号尚未注册", toast(() -> logIn(login, phone(), "abc123")));
        assertFalse(login.isFinishing());
        assertFalse(session.isLogin());
    }

    @Test
    public void registerWithTheCodeFromTheSmsLog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist_btn).performClick();
        SendCodeActivity reg = App.started(SendCodeActivity.class, 5000);
        // The same SendCodeActivity serves both registration and password reset; here they are
        // told apart by the title text.
        assertEquals("注册", text(reg, R.id.send_title_tv));

        String phone = phone();
        String code = requestCode(reg, phone);
        type(reg, R.id.login_code_num, code);
        type(reg, R.id.regist_phone_psd, "abc123");
        reg.findViewById(R.id.regist_btn).performClick();
        App.idleUntil("the registration", reg::isFinishing, 10000);

        // Finds the new account by phone, to check the password stored for it and that the session
        // now holds its id.
        JSONObject u = Backend.store().find("users", "userPhone", phone);
        assertEquals("abc123", u.getString("password"));
        assertEquals(u.getIntValue("id"), session.getUserId());
        App.idleUntil("the log-in screen closed by finishLogin", login::isFinishing, 5000);
    }

    @Test
    public void registerRefusesAWrongCodeAWeakPasswordAndATakenPhone() {
        SendCodeActivity reg = sendCode("reg");
        String code = requestCode(reg, phone());
        type(reg, R.id.regist_phone_psd, "abc123");
        assertEquals("请输入验证码", toast(() -> reg.findViewById(R.id.regist_btn).performClick()));
        // Builds a wrong code of the same length: drop the first digit, then append a digit that
        // differs from it. A code of 4821 becomes 8219, and a code of 9123 becomes 1230. The
        // result never equals the real code.
        type(reg, R.id.login_code_num, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        assertEquals("验证码错误", toast(() -> reg.findViewById(R.id.regist_btn).performClick()));
        type(reg, R.id.login_code_num, code);
        // Six letters and no digit, so the rule named in the expected toast refuses it even though
        // the length fits.
        type(reg, R.id.regist_phone_psd, "abcdef");
        assertEquals("请输入6-16位数字字母组合密码", toast(() -> reg.findViewById(R.id.regist_btn).performClick()));

        // A second screen asks for a code for an existing user's phone, with a valid code and
        // password, so only the taken-phone check can fail.
        SendCodeActivity taken = sendCode("reg");
        type(taken, R.id.login_code_num, requestCode(taken, newUser("abc123").getString("userPhone")));
        type(taken, R.id.regist_phone_psd, "abc123");
        assertEquals("该手机号已注册", toast(() -> taken.findViewById(R.id.regist_btn).performClick()));
        assertFalse(reg.isFinishing() || taken.isFinishing());
        assertFalse(session.isLogin());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        JSONObject u = newUser("abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_btn).performClick();
        SendCodeActivity forget = App.started(SendCodeActivity.class, 5000);
        assertEquals("找回密码", text(forget, R.id.send_title_tv));

        type(forget, R.id.login_code_num, requestCode(forget, u.getString("userPhone")));
        type(forget, R.id.regist_phone_psd, "new456");
        assertEquals("找回成功，请重新登录", toast(() -> forget.findViewById(R.id.regist_btn).performClick()));
        // Waits until the reset opens LoginActivity before checking that the reset screen has
        // finished.
        App.started(LoginActivity.class, 5000);
        assertTrue(forget.isFinishing());
        // newUser returns the very object it added to the users table, so the reset shows in its
        // password field without a new lookup.
        assertEquals("new456", u.getString("password"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        JSONObject u = newUser("abc123");
        App.signIn(u.getIntValue("id"));
        settings().findViewById(R.id.me_change_pwd_view).performClick();
        ChangePsdActivity change = App.started(ChangePsdActivity.class, 5000);

        // A wrong old password and a mismatched repeat each produce their own toast; only the
        // third call is expected to succeed.
        assertEquals("原密码错误", toast(() -> changePassword(change, "abc124", "new456", "new456")));
        assertEquals("请输入相同的密码", toast(() -> changePassword(change, "abc123", "new456", "new457")));
        changePassword(change, "abc123", "new456", "new456");
        // A successful change ends the login and opens LoginActivity, as the isFinishing and
        // isLogin checks below confirm.
        LoginActivity login = App.started(LoginActivity.class, 10000);
        assertTrue(change.isFinishing());
        assertFalse(session.isLogin());

        logIn(login, u.getString("userPhone"), "new456");
        App.idleUntil("the log-in with the new password", login::isFinishing, 10000);
        assertEquals(u.getIntValue("id"), session.getUserId());
    }

    @Test
    public void registeringKeepsThePasswordOutOfTheUrl() {
        SendCodeActivity reg = sendCode("reg");
        type(reg, R.id.login_code_num, requestCode(reg, phone()));
        type(reg, R.id.regist_phone_psd, "abc123");
        // Records the log's current size, so only the lines written by this registration are
        // searched for the password.
        int logged = Backend.logLines().size();
        reg.findViewById(R.id.regist_btn).performClick();
        App.idleUntil("the registration", reg::isFinishing, 10000);
        for (String line : Backend.logLines().subList(logged, Backend.logLines().size())) {
            assertFalse(line, line.contains("abc123"));
        }
    }

    @Test
    public void changingThePasswordKeepsBothPasswordsOutOfTheUrl() {
        JSONObject u = newUser("abc123");
        App.signIn(u.getIntValue("id"));
        ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class).setup().get();
        // Same approach as the registration test: only lines added after this point are searched,
        // here for both the old and the new password.
        int logged = Backend.logLines().size();
        changePassword(change, "abc123", "new456", "new456");
        App.idleUntil("the change", change::isFinishing, 10000);
        for (String line : Backend.logLines().subList(logged, Backend.logLines().size())) {
            assertFalse(line, line.contains("abc123") || line.contains("new456"));
        }
    }

    @Test
    public void editNicknameBirthdayAndAvatarUploadedThroughQiniu() {
        JSONObject u = newUser("abc123");
        App.signIn(u.getIntValue("id"));
        // Reports external storage as mounted, so the profile screen sees storage as available
        // while the avatar is being picked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings().findViewById(R.id.me_set_view).performClick();
        UserInfoActivity info = App.started(UserInfoActivity.class, 5000);

        // the avatar: picked from the gallery, cropped, uploaded by Qiniu's SDK to the stand-in on 127.0.0.1
        info.findViewById(R.id.me_head).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.select_phone_view).getVisibility());
        info.findViewById(R.id.carmer).performClick();
        // The first answer is the gallery pick, given as a content URI. The second answer is the
        // crop result, a bitmap in the data extra.
        answer(info, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Bitmap head = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.RED);
        answer(info, new Intent().putExtra("data", head));
        // Waits until something is logged under the qiniu tag. That first entry is expected to
        // hold the upload key before its first comma, followed by status and host details.
        App.idleUntil("the Qiniu upload", () -> !ShadowLog.getLogsForTag("qiniu").isEmpty(), 20000);
        String done = ShadowLog.getLogsForTag("qiniu").get(0).msg;
        assertTrue(done, done.contains("status:200") && done.contains("host:127.0.0.1"));
        // The key is the text before the first comma, and the Backend store must hold a file under
        // that key.
        String key = done.substring(0, done.indexOf(','));
        assertTrue(key.startsWith("avatar"));
        assertNotNull(Backend.store().file(key));

        // the birthday wheels start on this month and day, and on this year as far as the wheel goes (1955-2015)
        info.findViewById(R.id.birthday_view).performClick();
        // Confirms the wheels without turning them, so the displayed date is the one the wheels
        // started on.
        info.findViewById(R.id.btn_set).performClick();
        Calendar c = Calendar.getInstance();
        // The expected text keeps the screen's format, with a space after each dash. For month 3
        // and day 5 it ends in "- 03- 05".
        String birthday = String.format("%d- %02d- %02d", Math.min(2015, c.get(Calendar.YEAR)),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(birthday, text(info, R.id.birthday));

        // A lone space counts as an empty nickname.
        type(info, R.id.nick_edit, " ");
        assertEquals("昵称不能为空", toast(() -> info.findViewById(R.id.com_btn).performClick()));
        // Eleven characters, one more than the limit the expected toast names.
        type(info, R.id.nick_edit, "一二三四五六七八九十一");
        assertEquals("昵称长度不能大于10", toast(() -> info.findViewById(R.id.com_btn).performClick()));
        // Including the user's id makes the new name differ from one user to the next.
        type(info, R.id.nick_edit, "新名字" + u.getIntValue("id"));
        assertEquals("修改成功", toast(() -> info.findViewById(R.id.com_btn).performClick()));
        assertTrue(info.isFinishing());
        assertEquals("新名字" + u.getIntValue("id"), u.getString("userName"));
        assertEquals(key, u.getString("userAvatar"));
        // The stored birthday is the displayed text with its spaces removed.
        assertEquals(birthday.replace(" ", ""), u.getString("userBirthday"));
        Intent update = lastBroadcast("updateUser");
        // The updateUser broadcast carries the image URL the store derives from the uploaded key.
        assertEquals(Backend.store().image(key), update.getStringExtra("headUrl"));
    }

    @Test
    public void feedbackIsKeptForTheUser() {
        JSONObject u = newUser("abc123");
        App.signIn(u.getIntValue("id"));
        settings().findViewById(R.id.me_call_back_view).performClick();
        FeedBackActivity feed = App.started(FeedBackActivity.class, 5000);

        assertEquals("缺少参数content", toast(() -> feed.findViewById(R.id.commet_btn).performClick()));
        assertFalse(feed.isFinishing());
        type(feed, R.id.feed_back, "希望多些厨具试用");
        assertEquals("反馈成功", toast(() -> feed.findViewById(R.id.commet_btn).performClick()));
        assertTrue(feed.isFinishing());
        // Looks up the stored feedback by user id, tying the saved row to the user signed in at
        // the start.
        JSONObject row = Backend.store().find("feedback", "userId", u.getIntValue("id"));
        assertEquals("希望多些厨具试用", row.getString("content"));
    }

    @Test
    public void thirdPartyLogInEndsInTheCancelOrNoAppAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int logged = Backend.logLines().size();
        login.findViewById(R.id.qq_login_btn).performClick();
        // Only this button's cancel is read through a toast; the button before it is clicked only
        // for its effect on the Backend log checked at the end.
        assertEquals(login.getString(R.string.weibosdk_demo_toast_auth_canceled),
                toast(() -> login.findViewById(R.id.wb_login_btn).performClick()));
        login.findViewById(R.id.wx_login_btn).performClick();
        // The next button shows a dialog instead of a toast, and its message is read from the
        // latest AlertDialog.
        AlertDialog noApp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抱歉，您尚未安装微信或者微信版本过低", shadowOf(noApp).getMessage().toString());
        // WeChat's callback screen, had it been called, gets the user's cancel and closes
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

        App.idleUntil("the main looper", () -> true, 1000);
        // None of the third-party buttons may reach the Backend: its log must have exactly as many
        // lines as before the clicks.
        assertEquals(logged, Backend.logLines().size());
        assertFalse(login.isFinishing());
        assertFalse(session.isLogin());
    }

    // ------------------------------------------------------------------ helpers

    /** A user of its own in the stand-in (seed user 3's profile, a new id, phone and password). */
    private static JSONObject newUser(String password) {
        // Holds the store's lock, so the id from nextId and the row added cannot interleave with
        // another caller that locks the same store.
        Store s = Backend.store();
        synchronized (s) {
            // Cloned so the seeded user's own row stays unchanged, while the copy keeps that
            // user's other profile fields.
            JSONObject u = (JSONObject) s.find("users", "id", 3).clone();
            int id = s.nextId("users");
            u.put("id", id);
            u.put("userPhone", phone());
            u.put("password", password);
            u.put("token", "test-token-" + id);
            // Derived from the id, so each new user gets a different invite code.
            u.put("userInviteCode", "9" + id);
            u.put("userPresidentStatus", 0);
            s.table("users").add(u);
            return u;
        }
    }

    private static String phone() {
        // Eleven digits: 139 followed by a random number below 100000000, zero-padded to 8 digits,
        // so 42 gives 13900000042.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static SettingActivity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("param_userPresidentStatus", 0);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static SendCodeActivity sendCode(String todoTag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendCodeActivity.class)
                .putExtra("todoTag", todoTag);
        return Robolectric.buildActivity(SendCodeActivity.class, intent).setup().get();
    }

    /** Asks for the SMS code as the screen does and reads it from the stand-in's log. */
    private static String requestCode(SendCodeActivity screen, final String phone) {
        type(screen, R.id.login_phone_num, phone);
        screen.findViewById(R.id.get_code).performClick();
        // A one-slot array, because the lambda can only assign through an effectively final
        // reference.
        final String[] code = new String[1];
        App.idleUntil("the SMS code", () -> {
            for (String line : Backend.logLines()) {
                // Scans every line and keeps the last match, so if the same phone asked more than
                // once, the newest code wins. The code is the text after the line's last space.
                if (line.startsWith("sms " + phone + " ")) {
                    code[0] = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
            return code[0] != null;
        }, 10000);
        return code[0];
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.login_phone_num, phone);
        type(login, R.id.login_phone_psd, password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private static void changePassword(ChangePsdActivity change, String old, String password, String repeat) {
        type(change, R.id.ord_psd, old);
        type(change, R.id.new_psd, password);
        type(change, R.id.com_psd, repeat);
        change.findViewById(R.id.change_btn).performClick();
    }

    /** Answers the screen's last startActivityForResult (the gallery, the crop). */
    private static void answer(Activity activity, Intent result) {
        // Takes the intent of the next activity the screen started for a result, so receiveResult
        // delivers RESULT_OK to the matching request.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Does the action and waits for the toast it leads to (at once or after the stand-in's answer). */
    private static String toast(Runnable action) {
        // Counts the toasts first, so a toast already shown before the action isn't taken as this
        // action's answer.
        final int shown = ShadowToast.shownToastCount();
        action.run();
        App.idleUntil("a toast", () -> ShadowToast.shownToastCount() > shown, 10000);
        // Returns the latest toast's text, which after the wait is one shown after the action.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the text directly, without key events; the id must name a TextView or a subclass such
     * as EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean broadcast(String action) {
        return lastBroadcast(action) != null;
    }

    /**
     * Scans every broadcast the application sent so far and returns the last one with this action,
     * or null if there is none.
     */
    private static Intent lastBroadcast(String action) {
        Intent last = null;
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /**
     * Pops started intents until none are left, so later checks see only activities started after
     * this call.
     */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
