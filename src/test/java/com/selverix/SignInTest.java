/*
 * Robolectric tests that drive the app's main tabs, sign-in, SMS code, password reset,
 * registration, agreement, privacy and about screens by tapping and typing, then check toasts,
 * started intents, the saved token and what the backend server returns. Most tests chain screens
 * in order: a tap makes the app start an activity, and `follow` takes that intent off the
 * application's started-activity queue and launches the screen from it, so a `follow` must come
 * after the tap that starts its screen. The queue and the latest toast are state shared by all
 * tests, and `nextScreen`, `follow` and `startedForResult` each consume queue entries. Private
 * members (the server state, the countdown handler, `fastClick`) are reached through reflection.
 */
package com.selverix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Activity.MainNewActivity;
import com.selverix.Activity.about.AboutActivity;
import com.selverix.Activity.about.AboutSecretActivity;
import com.selverix.Activity.fans.FansActivity;
import com.selverix.Activity.user.ChooseActivity;
import com.selverix.Activity.user.LoginCodeActivity;
import com.selverix.Activity.user.LoginForgetActivity;
import com.selverix.Activity.user.LoginPasswordActivity;
import com.selverix.Activity.user.LoginPhoneActivity;
import com.selverix.Activity.user.RegisterAgreementActivity;
import com.selverix.Activity.user.RegisterCodeActivity;
import com.selverix.Activity.user.RegisterInviteActivity;
import com.selverix.Activity.user.RegisterPasswordActivity;
import com.selverix.Activity.user.RegisterPhoneActivity;
import com.selverix.Base.BaseActivity;
import com.selverix.Base.BaseFragment;
import com.selverix.Fragment.ClassifyFragment;
import com.selverix.Fragment.FansFragment1;
import com.selverix.Fragment.HomeFragment;
import com.selverix.Fragment.MineFragment;
import com.selverix.Utils.CacheUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs, signing in, registering, the agreement, privacy and about screens.
 */
public class SignInTest extends AppTest {

    @Test
    public void mainScreenTabs() {
        // The app opens on the home tab (index 0); the tabs are then visited in the order 2, 1, 0.
        MainNewActivity main = start(MainNewActivity.class);
        HomeFragment home = shown(main, HomeFragment.class);
        assertTabs(main, 0);
        tapTab(main, 2);
        assertNotNull(shown(main, ClassifyFragment.class));
        // The category names load asynchronously into `fg_content`, so the test polls until all
        // three are present.
        waitFor(() -> texts(main.findViewById(R.id.fg_content)).containsAll(Arrays.asList("女装", "男装", "数码")));
        assertTabs(main, 2);
        tapTab(main, 1);
        assertNotNull(shown(main, FansFragment1.class));
        assertTabs(main, 1);
        tapTab(main, 0);
        // The same `HomeFragment` instance comes back, so switching tabs hides and shows fragments
        // rather than building new ones.
        assertSame(home, shown(main, HomeFragment.class));
        assertTabs(main, 0);
        // Only tabs 0, 1 and 2 were visited, so three tab fragments exist and the 我的 fragment was
        // never added.
        assertEquals(3, tabFragments(main).size());
    }

    @Test
    public void signInChoice() {
        MainNewActivity main = start(MainNewActivity.class);
        // Tapping 我的 while signed out leads to the sign-in choice screen, not to a tab.
        tapTab(main, 3);
        ChooseActivity choose = follow(ChooseActivity.class);
        tap(choose, R.id.tv_register);
        // `nextScreen` takes the queued intent off the queue, so each tap below is checked on its
        // own; `tv_wx` queues nothing.
        assertEquals(RegisterInviteActivity.class.getName(), nextScreen());
        tap(choose, R.id.tv_phone);
        assertEquals(LoginPasswordActivity.class.getName(), nextScreen());
        tap(choose, R.id.tv_wx);
        assertNull(nextScreen());
        assertFalse(choose.isFinishing());
        tap(choose, R.id.img_close);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void passwordLogin() {
        ChooseActivity choose = start(ChooseActivity.class);
        tap(choose, R.id.tv_phone);
        LoginPasswordActivity login = follow(LoginPasswordActivity.class);
        type(login, R.id.et_password, "123456");
        // The password is filled but the phone is empty, so the login is refused with a toast.
        tap(login, R.id.tv_login);
        toast("请输入手机号");
        type(login, R.id.et_tel, "13800000001");
        tap(login, R.id.tv_login);
        // The login request completes asynchronously; the screen finishing marks success.
        waitFor(login::isFinishing);
        // A successful login also closes the choice screen that led to it.
        assertTrue(choose.isFinishing());
        assertEquals("小橙", mineName());
    }

    @Test
    public void smsLogin() throws Exception {
        LoginPasswordActivity login = start(LoginPasswordActivity.class);
        tap(login, R.id.tv_code);
        LoginPhoneActivity phone = follow(LoginPhoneActivity.class);
        type(phone, R.id.et_phone, "13800000002");
        tap(phone, R.id.tv_next);
        LoginCodeActivity screen = follow(LoginCodeActivity.class);
        // The code screen shows the number it was sent to with a leading "+".
        assertEquals("验证码已发送至 +13800000002", text(screen, R.id.tv_tel));
        String code = sms("13800000002");
        enterCode(screen, wrong(code));
        toast("请正确输入验证码");
        // One tick keeps the countdown running, so the resend label shows a number of seconds.
        tick(screen, 1);
        assertTrue(text(screen, R.id.tv_again).matches("\\d+秒后重新发送"));
        tap(screen, R.id.tv_again); // still counting down: nothing sent
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // After these 60 more ticks the countdown has ended and the label goes back to 重新发送.
        tick(screen, 60);
        assertEquals("重新发送", text(screen, R.id.tv_again));
        tap(screen, R.id.tv_again);
        toast("验证码发送成功，稍后请您输入");
        // The code is read again because the resend issued a new one.
        enterCode(screen, sms("13800000002"));
        toast("登录成功");
        // A successful SMS login closes the code, phone and password screens together.
        assertTrue(screen.isFinishing() && phone.isFinishing() && login.isFinishing());
        assertEquals("阿木", mineName());
    }

    @Test
    public void forgottenPassword() throws Exception {
        LoginPasswordActivity login = start(LoginPasswordActivity.class);
        tap(login, R.id.tv_forget);
        LoginForgetActivity forget = follow(LoginForgetActivity.class);
        type(forget, R.id.et_tel, "13800000003");
        tap(forget, R.id.tv_code);
        // Before sending, a confirmation dialog shows the number with the +86 prefix.
        assertTrue(texts(dialog()).contains("确定发送验证码到 +86 13800000003 ?"));
        tapDialog("确定");
        toast("验证码发送成功，稍后请您输入");
        // Once a code is sent, the phone field is locked so the code stays tied to that number.
        assertFalse(forget.findViewById(R.id.et_tel).isEnabled());
        String code = sms("13800000003");
        type(forget, R.id.et_code, wrong(code));
        type(forget, R.id.et_password, "abcdef");
        tap(forget, R.id.tv_finish);
        toast("验证码输入有误，请重新输入");
        type(forget, R.id.et_code, code);
        tap(forget, R.id.tv_finish);
        toast("密码修改成功，已为您重新登录");
        assertTrue(forget.isFinishing() && login.isFinishing());
        assertNotNull(CacheUtils.getString("user_token"));
        // The old password is refused and the new one accepted, so the reset changed the password
        // on the server.
        assertFalse(signsIn("13800000003", "123456"));
        assertTrue(signsIn("13800000003", "abcdef"));
    }

    @Test
    public void register() throws Exception {
        // A QR image encoding `XC0001` is written to the public Pictures directory, so the album
        // path below has a real file to decode.
        File qr = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "invite.png");
        assertTrue(qr.getParentFile().isDirectory() || qr.getParentFile().mkdirs());
        try (OutputStream out = new FileOutputStream(qr)) {
            CodeUtils.createImage("XC0001", 300, 300, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChooseActivity choose = start(ChooseActivity.class);
        tap(choose, R.id.tv_register);
        RegisterInviteActivity invite = follow(RegisterInviteActivity.class);
        tap(invite, R.id.tv_check);
        toast("请输入邀请码");

        tap(invite, R.id.img_qr);
        tapDialog("相册");
        // The album choice starts a pick-image activity for a result; its intent is checked and
        // then answered with the QR file's URI.
        IntentForResult album = startedForResult(invite);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        shadowOf(invite).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr)));
        // The invite screen decodes the picked image and shows the code it found as a toast.
        toast("XC0001");

        tap(invite, R.id.img_qr);
        tapDialog("拍照");
        IntentForResult camera = startedForResult(invite);
        // The camera choice starts the scanner for a result; the test builds that scanner from the
        // same intent and types a code into its first text field.
        CaptureActivity scanner = start(CaptureActivity.class, camera.intent);
        ((EditText) find(scanner.getWindow().getDecorView(), EditText.class, null)).setText("XC0002");
        tap(find(scanner.getWindow().getDecorView(), TextView.class, "确定"));
        // The scanner's result code and intent are handed back to the invite screen as if the
        // scanner had returned.
        shadowOf(invite).receiveResult(camera.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        toast("解析结果:XC0002");

        // Checking a valid code replaces the check button with the inviter's name and avatar.
        type(invite, R.id.et_invite, "XC0001");
        tap(invite, R.id.tv_check);
        waitFor(() -> invite.findViewById(R.id.rl_info).isShown());
        assertEquals("小橙", text(invite, R.id.tv_name));
        assertFalse(invite.findViewById(R.id.tv_check).isShown());
        waitFor(() -> ((ImageView) invite.findViewById(R.id.img_icon)).getDrawable() != null);
        tap(invite, R.id.tv_next);

        RegisterPhoneActivity phone = follow(RegisterPhoneActivity.class);
        type(phone, R.id.et_phone, "13800000001");
        tap(phone, R.id.tv_next);
        // A number that is already registered is refused at the phone step.
        toast("该手机号已注册");
        type(phone, R.id.et_phone, "13900000009");
        tap(phone, R.id.tv_next);
        RegisterCodeActivity code = follow(RegisterCodeActivity.class);
        enterCode(code, wrong(sms("13900000009")));
        toast("请正确输入验证码");
        enterCode(code, sms("13900000009"));
        RegisterPasswordActivity password = follow(RegisterPasswordActivity.class);
        type(password, R.id.et_password, "abc123");
        type(password, R.id.et_password_check, "abc123");
        tap(password, R.id.tv_next);
        toast("恭喜您，注册成功！");
        // A completed registration closes every screen of the flow, from the choice screen to the
        // password screen.
        for (Activity a : new Activity[]{choose, invite, phone, code, password}) assertTrue(a.isFinishing());
        assertNotNull(CacheUtils.getString("user_token"));
        assertTrue(signsIn("13900000009", "abc123"));
        // the code's owner, signed in, counts the new user among the fans and lists them as invited directly
        assertTrue(signsIn("13800000001", "123456"));
        MainNewActivity main = start(MainNewActivity.class);
        tapTab(main, 3);
        View mine = shown(main, MineFragment.class).getView();
        // The fan count is loaded asynchronously, so the label is polled until it reads 粉丝 6.
        waitFor(() -> text(mine, R.id.tv_fans).equals("粉丝 6"));
        tap(mine.findViewById(R.id.include_fans));
        FansActivity fans = follow(main, FansActivity.class);
        // The second tab of the fans screen holds the directly invited users; the newly registered
        // account must be listed among them.
        tap(tabView(fans.findViewById(R.id.tab_title), 1));
        View direct = fans(fans.findViewById(R.id.view_pager), 1);
        waitFor(() -> texts(direct).containsAll(Arrays.asList("用户0009", "桔子", "阿木")));
    }

    @Test
    public void agreementAndPrivacyTexts() throws Exception {
        RegisterPhoneActivity phone = start(RegisterPhoneActivity.class);
        tap(phone, R.id.tv_agreement);
        // The agreement and privacy screens are open at the same time, and both show their default
        // texts first.
        Activity agreement = follow(RegisterAgreementActivity.class);
        Activity secret = start(AboutSecretActivity.class);
        waitFor(() -> text(agreement, R.id.tv_content).startsWith("用户协议")
                && text(secret, R.id.tv_content).startsWith("隐私政策"));
        // The texts are changed on the server while both screens are open, so only a refresh can
        // show the new versions.
        serverText("agreement", "<h3>用户协议（新版）</h3><p>第三条：返利按月结算。</p>");
        serverText("privacy", "<p>隐私政策（新版）</p>");
        tap(agreement, R.id.img_refresh);
        waitFor(() -> text(agreement, R.id.tv_content).contains("第三条：返利按月结算。"));
        // The HTML is rendered as plain text, so no tag characters remain in the shown content.
        assertFalse(text(agreement, R.id.tv_content).contains("<"));
        tap(secret, R.id.img_refresh);
        waitFor(() -> text(secret, R.id.tv_content).startsWith("隐私政策（新版）"));
    }

    @Test
    public void about() {
        AboutActivity about = start(AboutActivity.class);
        // The about screen shows the version label in the form "V 1.0".
        assertEquals("V 1.0", text(about, R.id.tv_version));
        // The 用户协议 and 隐私政策 rows open the same agreement and privacy screens used in registration.
        tap(about, R.id.rl_user);
        Activity agreement = follow(RegisterAgreementActivity.class);
        waitFor(() -> text(agreement, R.id.tv_content).contains("欢迎使用本应用"));
        tap(about, R.id.rl_secret);
        Activity secret = follow(AboutSecretActivity.class);
        waitFor(() -> text(secret, R.id.tv_content).contains("未经您同意，我们不会向第三方提供您的个人信息"));
    }

    /** BaseActivity.fastClick and BaseFragment.fastClick, as their comments tell. */
    @Test
    public void doubleTapsIgnored() throws Exception {
        // The same throttle check runs once on an activity and once on a fragment, through the
        // base class that declares `fastClick`.
        assertThrottled(start(AboutActivity.class), BaseActivity.class);
        MainNewActivity main = start(MainNewActivity.class);
        assertThrottled(shown(main, HomeFragment.class), BaseFragment.class);
    }

    private static void assertThrottled(Object screen, Class<?> base) throws Exception {
        Method fastClick = base.getDeclaredMethod("fastClick");
        fastClick.setAccessible(true);
        // Moving the clock 5 s ahead puts any earlier click outside the window, so the first call
        // is accepted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(true, fastClick.invoke(screen));
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        assertEquals("800 ms later", false, fastClick.invoke(screen));
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // At 800 ms and at 1000 ms the call is still refused, so the window covers the full 1000
        // ms.
        assertEquals("1000 ms later", false, fastClick.invoke(screen));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // At 1001 ms the call is accepted, although it comes only 1 ms after the refusal at 1000
        // ms, so refused calls do not move the start of the window.
        assertEquals("1001 ms after the accepted one", true, fastClick.invoke(screen));
    }

    @Test
    public void passwordLoginRefusals() {
        LoginPasswordActivity login = start(LoginPasswordActivity.class);
        type(login, R.id.et_tel, "13800000001");
        tap(login, R.id.tv_login);
        toast("请输入密码");
        // A well-formed but wrong password is refused by the server, the screen stays open and no
        // token is saved.
        type(login, R.id.et_password, "1234567");
        tap(login, R.id.tv_login);
        toast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(CacheUtils.getString("user_token"));
    }

    /** Register password screen: both fields, 6 to 12 characters (bounds), the same twice. */
    @Test
    public void registerPasswordRules() throws Exception {
        RegisterPhoneActivity phone = start(RegisterPhoneActivity.class);
        type(phone, R.id.et_phone, "13900000012");
        tap(phone, R.id.tv_next);
        RegisterCodeActivity code = follow(RegisterCodeActivity.class);
        enterCode(code, sms("13900000012"));
        RegisterPasswordActivity screen = follow(RegisterPasswordActivity.class);
        // Each row holds a password, its confirmation and the expected toast; 5 and 13 characters
        // fall just outside 6 to 12, and the last row differs only in the case of one letter.
        String[][] refused = {
                {"", "", "请输入密码"},
                {"abcdef", "", "请输入确认密码"},
                {"abcde", "abcde", "密码应在6~12位之间"},
                {"abcdefghijklm", "abcdefghijklm", "密码应在6~12位之间"},
                {"abcdefghijkl", "abcdefghijkL", "两次密码输入不一致，请重新输入"}};
        for (String[] r : refused) {
            type(screen, R.id.et_password, r[0]);
            type(screen, R.id.et_password_check, r[1]);
            tap(screen, R.id.tv_next);
            toast(r[2]);
        }
        assertFalse(screen.isFinishing());
        // Only the confirmation is retyped; the password field still holds the 12-character value
        // from the last row, which is at the upper bound and must be accepted.
        type(screen, R.id.et_password_check, "abcdefghijkl");
        tap(screen, R.id.tv_next);
        toast("恭喜您，注册成功！");
        assertTrue(signsIn("13900000012", "abcdefghijkl"));
    }

    /** SMS codes on the sign-in screens: no number, cancelled dialog, countdown, empty code, server refusals. */
    @Test
    public void signInCodeChecks() throws Exception {
        LoginForgetActivity forget = start(LoginForgetActivity.class);
        tap(forget, R.id.tv_code);
        toast("请输入手机号！");
        type(forget, R.id.et_tel, "13800000004");
        tap(forget, R.id.tv_code);
        // Cancelling the dialog sends nothing, so no SMS exists for the number.
        tapDialog("取消");
        settle();
        assertNull(sms("13800000004"));
        tap(forget, R.id.tv_code);
        tapDialog("确定");
        toast("验证码发送成功，稍后请您输入");
        // After the confirmed send the countdown runs, so tapping again must not open a new
        // dialog; the latest dialog stays the same object.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(forget, R.id.tv_code); // counting down: no new dialog
        assertSame(confirm, ShadowDialog.getLatestDialog());
        tap(forget, R.id.tv_finish);
        toast("请输入验证码");
        type(forget, R.id.et_code, sms("13800000004"));
        type(forget, R.id.et_password, "12345");
        tap(forget, R.id.tv_finish);
        // A correct code with a 5-character password is refused on length, and the screen stays
        // open.
        toast("密码长度为6-12位");
        assertFalse(forget.isFinishing());

        LoginPhoneActivity phone = start(LoginPhoneActivity.class);
        tap(phone, R.id.tv_next);
        toast("请输入手机号");
        type(phone, R.id.et_phone, "13900000077");
        tap(phone, R.id.tv_next);
        LoginCodeActivity screen = follow(LoginCodeActivity.class);
        enterCode(screen, sms("13900000077"));
        // An unregistered number gets a code but is refused at the code step, and no token is
        // saved.
        toast("该手机号未注册");
        assertFalse(screen.isFinishing());
        assertNull(CacheUtils.getString("user_token"));
    }

    // ---- helpers

    /** Waits for the screen the app starts next and builds it from the app's own intent. */
    private <T extends Activity> T follow(Class<T> cls) {
        // The app may start the next screen after asynchronous work, so the helper waits with
        // `peek` (which leaves the entry queued) before taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The helper fails if the app started a different screen than the test expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is launched with the app's own intent, so the extras the app put in it reach
        // the new activity.
        return start(cls, intent);
    }

    private static String nextScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when the tap started nothing; otherwise it consumes the entry.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static IntentForResult startedForResult(Activity activity) {
        // The activity's for-result queue keeps the request intent, so the test can answer it
        // later with `receiveResult`.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // same start, listed twice
        return started;
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so a dialog that was already dismissed makes
        // the helper fail.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static void tapDialog(String word) {
        tap(find(dialog(), TextView.class, word));
    }

    private static View find(View view, Class<? extends TextView> type, String text) {
        // Depth-first, pre-order search that returns the first view of the type whose text matches
        // exactly; a null text accepts any view of the type, and null is returned when nothing
        // matches.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The operator changes a text on the server (the backend stand-in's agreement or privacy). */
    private void serverText(String name, String html) throws Exception {
        // `server` comes from the base test; its private field `s` holds the state object whose
        // fields carry the texts the server returns.
        Field seed = BackendServer.class.getDeclaredField("s");
        seed.setAccessible(true);
        Object state = seed.get(server);
        Field text = state.getClass().getDeclaredField(name);
        text.setAccessible(true);
        // The write is made while holding the server object's monitor, so it does not interleave
        // with code that locks the same object.
        synchronized (server) {
            text.set(state, html);
        }
    }

    /** Clears the code boxes and types the code in them. */
    private static void enterCode(Activity activity, String code) {
        // The code boxes sit inside the `et_code` group; the whole code is typed into its first
        // box.
        EditText first = (EditText) ((ViewGroup) activity.findViewById(R.id.et_code)).getChildAt(0);
        first.setText("");
        first.setText(code);
        // Running the main looper lets listeners and posted work react to the code before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the countdown timer's one-second ticks at once. */
    private static void tick(Activity activity, int seconds) throws Exception {
        // `replyHandler` is the screen's private countdown handler; messages are sent to it
        // directly instead of waiting in real time.
        Field field = activity.getClass().getDeclaredField("replyHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(activity);
        for (int i = 0; i < seconds; i++) handler.sendEmptyMessage(1);
        // All queued messages are handled before returning, so the label already shows the result
        // of the ticks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean signsIn(String tel, String password) {
        LoginPasswordActivity login = start(LoginPasswordActivity.class);
        type(login, R.id.et_tel, tel);
        type(login, R.id.et_password, password);
        // Clearing toasts first means any toast seen below comes from this attempt only.
        ShadowToast.reset();
        tap(login, R.id.tv_login);
        // The wait ends on success (the screen finishes) or on refusal (any toast), and the return
        // value tells which one happened.
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing();
    }

    /** The name on the 我的 tab, as the server tells it for the saved token. */
    private String mineName() {
        MainNewActivity main = start(MainNewActivity.class);
        tapTab(main, 3);
        View mine = shown(main, MineFragment.class).getView();
        // The name is filled in after a server reply, so the helper waits until it is not empty.
        waitFor(() -> !text(mine, R.id.tv_name).isEmpty());
        return text(mine, R.id.tv_name);
    }

    private static void tapTab(MainNewActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The parent of the custom view is the tab's own view, and the tap is sent there to select
        // the tab.
        tap((View) tabs.getTabAt(index).getCustomView().getParent());
    }

    private static void assertTabs(MainNewActivity main, int selected) {
        int[] on = {R.mipmap.home_select, R.mipmap.home_classify_select, R.mipmap.home_team_select, R.mipmap.home_mine_select};
        int[] off = {R.mipmap.home_normal, R.mipmap.home_classify_normal, R.mipmap.home_team_normal, R.mipmap.home_mine_normal};
        String[] names = {"首页", "小橙社区", "超级导航", "我的"};
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            TextView name = tab.findViewById(R.id.tab_text);
            assertEquals(names[i], name.getText().toString());
            // The selected tab has orange text and the other tabs have gray text.
            assertEquals(ContextCompat.getColor(main, i == selected ? R.color.orange : R.color.gray_time), name.getCurrentTextColor());
            ImageView icon = tab.findViewById(R.id.tab_img);
            // Icons are compared by the resource id their drawable was created from: the select
            // icon for the chosen tab and the normal icon for the others.
            assertEquals(i == selected ? on[i] : off[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** The tab fragments added so far (the home pages sit in the same manager). */
    private static List<Fragment> tabFragments(MainNewActivity main) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The manager also holds the home page's own fragments, so only the four tab types are
            // kept.
            if (f instanceof HomeFragment || f instanceof FansFragment1 || f instanceof ClassifyFragment || f instanceof MineFragment) out.add(f);
        }
        return out;
    }

    /** The one tab fragment on screen, which must be of the given type. */
    private static <T extends Fragment> T shown(MainNewActivity main, Class<T> type) {
        Fragment shown = null;
        for (Fragment f : tabFragments(main)) {
            if (f.isAdded() && !f.isHidden()) {
                // At most one tab fragment may be added and not hidden at a time.
                assertNull("two fragments shown", shown);
                shown = f;
            }
        }
        // The failure message prints the shown fragment, or "null" when none is showing.
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        return type.cast(shown);
    }
}
