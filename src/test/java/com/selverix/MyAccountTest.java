/*
 * Tests the account screens of the rebate app through Robolectric, against the test server and its
 * three users with tokens seed-token-1 to seed-token-3. Each test puts a token into CacheUtils,
 * opens a screen, then taps and types. It checks the views, toasts, clipboard and started intents.
 * Changes are checked by reopening the screen or by signing in again through the login screen. The
 * helpers at the bottom find dialogs by their text, read the chosen labels and the level icon, and
 * return the outcome of a sign-in as a string.
 */
package com.selverix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.selverix.Activity.MainNewActivity;
import com.selverix.Activity.about.AboutActivity;
import com.selverix.Activity.care.CareActivity;
import com.selverix.Activity.fans.FansActivity;
import com.selverix.Activity.fans.InvitationActivity;
import com.selverix.Activity.feedback.FeedbackAddActivity;
import com.selverix.Activity.gold.CashActivity;
import com.selverix.Activity.gold.GoldActivity;
import com.selverix.Activity.gold.GoldPageActivity;
import com.selverix.Activity.notice.NoticeActivity;
import com.selverix.Activity.settings.LabelActivity;
import com.selverix.Activity.settings.PasswordActivity;
import com.selverix.Activity.settings.SettingActivity;
import com.selverix.Activity.settings.TelActivity;
import com.selverix.Activity.settings.ZfbActivity;
import com.selverix.Activity.user.ChooseActivity;
import com.selverix.Activity.user.LoginPasswordActivity;
import com.selverix.Utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 page, settings, labels, Alipay binding, phone and password.
 * The app's own classes are instrumented so that their double-tap guard reads Robolectric's clock.
 */
public class MyAccountTest extends AppTest {

    // ---- my page

    @Test
    public void myPageShowsTheUsersFiguresCopiesTheCodeAndOpensEveryEntry() {
        // minePage stores the token, taps the fourth bottom tab (index 3) and returns only once
        // the user's name is shown, so the figures read below are already loaded.
        Activity main = minePage("seed-token-1", "小橙");
        View page = main.findViewById(R.id.fg_content);
        // This invite code is the one the copy button must put on the clipboard and the invitation
        // screen must show.
        assertEquals("XC0001", text(page, R.id.tv_code));
        assertEquals("粉丝 5", text(page, R.id.tv_fans));           // 2, 3 invited; 4, 5, 6 invited by them
        assertEquals("余额 ￥128.50", text(page, R.id.tv_money));
        assertEquals("￥32.00", text(page, R.id.tv_up_fee));        // last month without the refunded order
        assertEquals("￥36.00", text(page, R.id.tv_up_estimate));   // last month, every order
        // The first user is at level 1; the next test covers levels 0 and 2 with the other two
        // users.
        assertEquals(R.mipmap.icon_level_1, levelIcon(page));

        tap(page.findViewById(R.id.tv_copy));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip holds the copied text, and a toast confirms it.
        assertEquals("XC0001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码已成功复制到剪切板", ShadowToast.getTextOfLatestToast());

        // entries and screens are parallel arrays: tapping entries[i] must start screens[i], so
        // the two must change together. Both the gear and the avatar lead to settings.
        int[] entries = {R.id.img_setting, R.id.img_icon, R.id.include_gold, R.id.rl_money, R.id.tv_cash,
                R.id.include_fans, R.id.include_invite, R.id.include_notice, R.id.include_feedback,
                R.id.include_care, R.id.include_about};
        Class<?>[] screens = {SettingActivity.class, SettingActivity.class, GoldActivity.class,
                GoldPageActivity.class, CashActivity.class, FansActivity.class, InvitationActivity.class,
                NoticeActivity.class, FeedbackAddActivity.class, CareActivity.class, AboutActivity.class};
        // Kept so the invitation screen can be built from the very intent the page sent, with
        // whatever extras it carries.
        Intent invite = null;
        for (int i = 0; i < entries.length; i++) {
            tap(page.findViewById(entries[i]));
            Intent next = shadowOf(main).getNextStartedActivity();
            // A null intent becomes a null class name, so an entry that starts nothing fails with
            // its index in the message instead of a NullPointerException.
            assertEquals("entry " + i, screens[i].getName(), next == null ? null : next.getComponent().getClassName());
            if (screens[i] == InvitationActivity.class) invite = next;
        }
        // the invite screen shows the code the page kept
        Activity invitation = Robolectric.buildActivity(InvitationActivity.class, invite).setup().get();
        assertEquals("邀请码：XC0001", text(root(invitation), R.id.tv_name));
    }

    @Test
    public void myPageIgnoresADoubleTapShowsOtherLevelsAndTheServersRefusal() {
        // The second user has level 0 and two fans.
        Activity main = minePage("seed-token-2", "阿木");
        View page = main.findViewById(R.id.fg_content);
        assertEquals(R.mipmap.icon_level_0, levelIcon(page));
        assertEquals("粉丝 2", text(page, R.id.tv_fans));
        tap(page.findViewById(R.id.include_about));
        // No clock time passes between this click and the tap before it, so the guard has to drop
        // it. The next two assertions show that only the about screen was started.
        page.findViewById(R.id.include_fans).performClick();      // at once: ignored
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes each intent it returns, so a null here means the fans
        // click started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The third user shows the level-2 icon.
        assertEquals(R.mipmap.icon_level_2, levelIcon(minePage("seed-token-3", "桔子").findViewById(R.id.fg_content)));

        // The server does not know this token. The page must show the sign-in-expired toast and
        // leave the invite code empty.
        CacheUtils.setString("user_token", "stale-token");
        Activity stale = start(MainNewActivity.class);
        tap(tabView(stale.findViewById(R.id.tabLayout), 3));
        toast("登录已失效，请重新登录");
        assertEquals("", text(stale.findViewById(R.id.fg_content), R.id.tv_code));
    }

    // ---- settings

    @Test
    public void settingsShowProfileEditNameAndAvatarClearCacheOpenEntriesAndLogOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 2048 bytes in the cache directory is shown as 2KB below (2048 / 1024 = 2), and clearing
        // the cache must delete the file.
        Files.write(new File(app.getCacheDir(), "old.tmp").toPath(), new byte[2048]);
        CacheUtils.setString("user_token", "seed-token-1");
        Activity set = start(SettingActivity.class);
        View name = set.findViewById(R.id.include_name);
        // The profile loads asynchronously; waiting for the name makes sure the other rows are
        // filled before they are read.
        waitFor(() -> text(name, R.id.tv_middle).equals("小橙"));
        assertEquals("已设置", text(set.findViewById(R.id.include_label), R.id.tv_right));
        // The first user has labels and a binding; the second test checks the unset texts.
        assertEquals("已绑定", text(set.findViewById(R.id.include_zfb), R.id.tv_right));
        assertEquals("zhangsan@example.com", text(set.findViewById(R.id.include_zfb), R.id.tv_middle));
        assertEquals("2KB", text(set.findViewById(R.id.include_data), R.id.tv_middle));

        tap(name);
        // The nickname dialog is found by its hint text, and its field starts with the current
        // name.
        EditText field = dialogWith("请输入要修改的昵称").findViewById(R.id.etName);
        assertEquals("小橙", field.getText().toString());
        field.setText("橙子");
        tapWord("完成");
        toast("昵称修改成功");
        // The row shows the new name without the screen being reopened.
        assertEquals("橙子", text(name, R.id.tv_middle));

        // picture() writes blue.png into the public Pictures folder and returns its bytes, so the
        // upload can be compared byte for byte with what the server serves.
        byte[] album = picture("blue.png");
        tap(set, R.id.img_icon);
        tapWord("相册");
        // The album choice sends its intent through the application context, so the picker is
        // built from the application's next started intent.
        Activity picker = Robolectric.buildActivity(cn.finalteam.galleryfinal.PhotoPickActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // A file name is a label inside a tappable cell; tapping its parent selects the image.
        tap((View) find(root(picker), "blue.png").getParent());
        toast("头像设置成功");
        // servedIcon reopens the 我的 page and waits for this name, so it must be the nickname set
        // above.
        assertArrayEquals(album, servedIcon("橙子"));

        tap(set, R.id.img_icon);
        tapWord("拍照");
        toast("头像设置成功");
        // The camera path writes its shot into the app's own external Pictures folder. Only the
        // first listed file is compared, so exactly one shot is expected there.
        File[] shots = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertArrayEquals(Files.readAllBytes(shots[0].toPath()), servedIcon("橙子"));

        // Tapping the data row clears the cache: the size drops to 0KB and the file is gone.
        tap(set, R.id.include_data);
        assertEquals("0KB", text(set.findViewById(R.id.include_data), R.id.tv_middle));
        assertFalse(new File(app.getCacheDir(), "old.tmp").exists());

        // Parallel arrays again: each settings row must start the screen at the same index.
        int[] entries = {R.id.include_label, R.id.include_zfb, R.id.include_tel, R.id.include_password};
        Class<?>[] screens = {LabelActivity.class, ZfbActivity.class, TelActivity.class, PasswordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(set, entries[i]);
            assertEquals(screens[i].getName(), next(set));
        }
        tap(set, R.id.tv_out);
        // Logging out removes the token, starts ChooseActivity and finishes settings.
        assertNull(CacheUtils.getString("user_token"));
        assertEquals(ChooseActivity.class.getName(), next(set));
        assertTrue(set.isFinishing());
    }

    @Test
    public void nicknameDialogSendsOnlyANewNameAndShowsTheServersRefusal() {
        // The second user has neither labels nor a binding.
        CacheUtils.setString("user_token", "seed-token-2");
        Activity set = start(SettingActivity.class);
        View name = set.findViewById(R.id.include_name);
        waitFor(() -> text(name, R.id.tv_middle).equals("阿木"));
        assertEquals("未设置", text(set.findViewById(R.id.include_label), R.id.tv_right));
        assertEquals("未绑定", text(set.findViewById(R.id.include_zfb), R.id.tv_right));
        // Each pair is the text typed and the button tapped: an empty name, the unchanged name,
        // and a new name that is cancelled.
        String[][] tries = {{"", "完成"}, {"阿木", "完成"}, {"新名字", "取消"}};   // none is sent
        for (String[] t : tries) {
            tap(name);
            ((EditText) dialogWith("请输入要修改的昵称").findViewById(R.id.etName)).setText(t[0]);
            tapWord(t[1]);
        }
        settle();
        // No toast at all means no request was answered, neither with success nor with an error.
        assertEquals(0, ShadowToast.shownToastCount());
        tap(name);
        ((EditText) dialogWith("请输入要修改的昵称").findViewById(R.id.etName)).setText("一二三四五六七八九十一二三四五六七八九十一");
        tapWord("完成");
        toast("昵称最多20个字");
        // After the refusal the row keeps the old name.
        assertEquals("阿木", text(name, R.id.tv_middle));
    }

    // ---- labels

    @Test
    public void labelsShowTheUsersChoicesAndSaveNewOnes() {
        CacheUtils.setString("user_token", "seed-token-1");
        Activity labels = start(LabelActivity.class);
        // Waiting for a chosen category means the user's saved labels have been applied to every
        // group.
        waitFor(() -> !chosen(labels, R.id.include_label).isEmpty());
        assertEquals(Arrays.asList("女"), chosen(labels, R.id.include_sex));
        assertEquals(Arrays.asList("未婚"), chosen(labels, R.id.include_feeling));
        assertEquals(Arrays.asList("25-30岁"), chosen(labels, R.id.include_age));
        assertEquals(Arrays.asList("上班族"), chosen(labels, R.id.include_job));
        assertEquals(Arrays.asList("女装", "美妆", "食品", "家居"), chosen(labels, R.id.include_label));

        // Tapping a selected label deselects it, so removing 家居 leaves three of the four
        // categories, one short of the minimum.
        pick(labels, R.id.include_label, "家居");                  // three left
        tap(labels, R.id.tv_next);
        toast("请至少选择四个类目");
        pick(labels, R.id.include_label, "数码");
        pick(labels, R.id.include_label, "运动");
        pick(labels, R.id.include_sex, "男");
        pick(labels, R.id.include_age, "18-24岁");
        tap(labels, R.id.tv_next);
        // A successful save finishes the screen; reopening it below reads the choices back from
        // the server.
        toast("修改成功！");
        assertTrue(labels.isFinishing());

        Activity again = start(LabelActivity.class);
        waitFor(() -> !chosen(again, R.id.include_label).isEmpty());
        // Sex and age are single choices, so each new pick replaced the old one, while the
        // untouched 婚育 group keeps its value.
        assertEquals(Arrays.asList("男"), chosen(again, R.id.include_sex));
        assertEquals(Arrays.asList("18-24岁"), chosen(again, R.id.include_age));
        assertEquals(Arrays.asList("未婚"), chosen(again, R.id.include_feeling));
        assertEquals(Arrays.asList("女装", "美妆", "食品", "数码", "运动"), chosen(again, R.id.include_label));
    }

    @Test
    public void labelsNeedOneOfEachGroupAndFourCategories() {
        CacheUtils.setString("user_token", "seed-token-2");
        Activity labels = start(LabelActivity.class);
        // Waits until all ten category labels are laid out, since every pick below finds its label
        // by text.
        waitFor(() -> ((ViewGroup) group(labels, R.id.include_label)).getChildCount() == 10);
        assertTrue(chosen(labels, R.id.include_sex).isEmpty());
        // Each step is the toast the save button must show, then the group and label that answer
        // it. The order shows the checks run age, sex, marital status, job, then categories, and
        // the category toast repeats until the fourth category is picked.
        String[][] steps = {{"请选择年龄", "" + R.id.include_age, "31-40岁"}, {"请选择性别", "" + R.id.include_sex, "男"},
                {"请选择婚育", "" + R.id.include_feeling, "已婚已育"}, {"请选择职业", "" + R.id.include_job, "学生"},
                {"请至少选择四个类目", "" + R.id.include_label, "女装"}, {"请至少选择四个类目", "" + R.id.include_label, "男装"},
                {"请至少选择四个类目", "" + R.id.include_label, "美妆"}, {"请至少选择四个类目", "" + R.id.include_label, "母婴"}};
        for (String[] step : steps) {
            tap(labels, R.id.tv_next);
            toast(step[0]);
            pick(labels, Integer.parseInt(step[1]), step[2]);
        }
        pick(labels, R.id.include_sex, "男");                     // a second tap clears a single choice
        tap(labels, R.id.tv_next);
        toast("请选择性别");
        pick(labels, R.id.include_sex, "女");
        tap(labels, R.id.tv_next);
        toast("修改成功！");
        Activity set = start(SettingActivity.class);
        // The settings row now reads as set for this user.
        waitFor(() -> text(set.findViewById(R.id.include_label), R.id.tv_right).equals("已设置"));
    }

    // ---- Alipay

    @Test
    public void alipayBindingNeedsTheCodeSentToTheUsersPhone() {
        CacheUtils.setString("user_token", "seed-token-1");
        Activity zfb = start(ZfbActivity.class);
        // The screen shows the phone number masked, while the confirmation dialog below shows it
        // in full.
        waitFor(() -> text(root(zfb), R.id.tv_tel).equals("138****0001"));
        assertEquals("张三", input(zfb, R.id.include_name).getText().toString());
        assertEquals("zhangsan@example.com", input(zfb, R.id.include_zfb).getText().toString());
        assertEquals("110101199001011234", input(zfb, R.id.include_card).getText().toString());

        tap(zfb, R.id.tv_code);
        // dialogWith fails the test unless a shown dialog carries exactly this text.
        dialogWith("确定发送验证码到 +86 13800000001 ?");
        tapWord("确定");
        toast("验证码发送成功，稍后请您输入");
        // sms gives the code the server sent to that number, and wrong(code) is used as a
        // different code.
        String code = sms("13800000001");
        type(zfb, R.id.et_code, wrong(code));
        tap(zfb, R.id.tv_finish);
        toast("验证码输入有误，请重新输入");

        // Every field is changed before the right code is entered, so reopening the screen proves
        // the edited values were saved.
        input(zfb, R.id.include_name).setText("李四");
        input(zfb, R.id.include_zfb).setText("lisi@example.com");
        input(zfb, R.id.include_card).setText("110101199202022345");
        type(zfb, R.id.et_code, code);
        tap(zfb, R.id.tv_finish);
        toast("恭喜您，支付宝已绑定成功！");
        assertTrue(zfb.isFinishing());

        Activity again = start(ZfbActivity.class);
        waitFor(() -> input(again, R.id.include_name).getText().toString().equals("李四"));
        assertEquals("lisi@example.com", input(again, R.id.include_zfb).getText().toString());
        assertEquals("110101199202022345", input(again, R.id.include_card).getText().toString());
    }

    @Test
    public void alipayBindingRefusesAMissingCodeAndAnEmptyName() {
        CacheUtils.setString("user_token", "seed-token-2");
        Activity zfb = start(ZfbActivity.class);
        waitFor(() -> text(root(zfb), R.id.tv_tel).equals("138****0002"));
        // The second user has no binding, so the name field starts empty.
        assertEquals("", input(zfb, R.id.include_name).getText().toString());
        // With no code typed, the code check fires first.
        tap(zfb, R.id.tv_finish);
        toast("请输入验证码");
        tap(zfb, R.id.tv_code);
        tapWord("取消");                                           // no code asked for
        type(zfb, R.id.et_code, "1234");
        tap(zfb, R.id.tv_finish);
        // A code that was never requested is refused the same way as a wrong one.
        toast("验证码输入有误，请重新输入");
        tap(zfb, R.id.tv_code);
        tapWord("确定");
        toast("验证码发送成功，稍后请您输入");
        // Kept to show that the next tap, made during the countdown, opens no new dialog.
        Dialog sent = ShadowDialog.getLatestDialog();
        tap(zfb, R.id.tv_code);                                 // counting down: no second dialog
        assertEquals(sent, ShadowDialog.getLatestDialog());
        input(zfb, R.id.include_zfb).setText("amu@example.com");
        input(zfb, R.id.include_card).setText("110101199303033456");
        type(zfb, R.id.et_code, sms("13800000002"));
        tap(zfb, R.id.tv_finish);
        // Even with the right code an empty name is refused, and the screen stays open.
        toast("请输入真实姓名");
        assertFalse(zfb.isFinishing());
    }

    // ---- phone

    @Test
    public void changingThePhoneNeedsTheCodeSentToTheNewNumberThenItSignsIn() {
        CacheUtils.setString("user_token", "seed-token-1");
        Activity tel = start(TelActivity.class);
        type(tel, R.id.et_tel, "13800000001");
        type(tel, R.id.et_tel_new, "13900000009");
        tap(tel, R.id.tv_code);
        dialogWith("确定发送验证码到 +86 13900000009 ?");
        tapWord("确定");
        toast("验证码发送成功，稍后请您输入");
        // Once the code is sent, the new-number field is disabled, so the number cannot change
        // after the code went to it.
        assertFalse(tel.findViewById(R.id.et_tel_new).isEnabled());
        String code = sms("13900000009");
        type(tel, R.id.et_code, wrong(code));
        tap(tel, R.id.tv_finish);
        toast("验证码输入有误，请重新输入");
        type(tel, R.id.et_code, code);
        tap(tel, R.id.tv_finish);
        toast("手机号已修改成功");
        assertTrue(tel.isFinishing());

        // The old number no longer signs in, while the new one takes the same password.
        assertEquals("该手机号未注册", login("13800000001", "123456"));
        assertEquals("signed in", login("13900000009", "123456"));
    }

    @Test
    public void changingThePhoneRefusesAMissingOrTakenNumberAndAWrongOldOne() {
        CacheUtils.setString("user_token", "seed-token-1");
        Activity tel = start(TelActivity.class);
        tap(tel, R.id.tv_code);
        // With the new-number field empty, the check runs before any confirmation dialog.
        toast("请输入手机号！");
        type(tel, R.id.et_tel_new, "1390000");
        tap(tel, R.id.tv_code);
        tapWord("确定");
        // A seven-digit number is refused only after the dialog is confirmed.
        toast("请输入正确的手机号");
        // Each case is the old number, the new number and the expected refusal: first an old
        // number that does not match, then a new number another user already holds. The code is
        // sent and entered correctly, so only these checks can refuse.
        String[][] cases = {{"13800000009", "13900000009", "原手机号不正确"}, {"13800000001", "13800000002", "该手机号已注册"}};
        for (String[] c : cases) {
            // A fresh screen for each case avoids the countdown and the disabled field left by the
            // previous attempt.
            tel = start(TelActivity.class);
            type(tel, R.id.et_tel, c[0]);
            type(tel, R.id.et_tel_new, c[1]);
            tap(tel, R.id.tv_code);
            tapWord("确定");
            toast("验证码发送成功，稍后请您输入");
            type(tel, R.id.et_code, sms(c[1]));
            tap(tel, R.id.tv_finish);
            toast(c[2]);
            assertFalse(tel.isFinishing());
        }
        // Neither refused change touched the account.
        assertEquals("signed in", login("13800000001", "123456"));
    }

    // ---- password

    @Test
    public void changingThePasswordChecksLengthAndRepeatThenTheNewOneSignsIn() {
        CacheUtils.setString("user_token", "seed-token-1");
        Activity pwd = start(PasswordActivity.class);
        // "12345" has 5 characters, below the range of 6 to 12. Then the repeat does not match,
        // then a valid pair is saved.
        String[][] tries = {{"12345", "12345", "密码长度应在6~12位之间"},
                {"abc123", "abc124", "两次密码输入不一致，请重新输入"}, {"abc123", "abc123", "密码修改成功"}};
        for (String[] t : tries) {
            type(pwd, R.id.et_password, t[0]);
            type(pwd, R.id.et_password_check, t[1]);
            tap(pwd, R.id.tv_finish);
            toast(t[2]);
        }
        assertTrue(pwd.isFinishing());
        // After the change the old password is refused and the new one signs in.
        assertEquals("密码错误", login("13800000001", "123456"));
        assertEquals("signed in", login("13800000001", "abc123"));
    }

    @Test
    public void changingThePasswordRefusesEmptyFieldsAndTooLongOnes() {
        CacheUtils.setString("user_token", "seed-token-1");
        Activity pwd = start(PasswordActivity.class);
        // An empty password, then an empty repeat, then 13 characters, one over 12.
        String[][] tries = {{"", "abc123", "请输入密码"}, {"abc123", "", "请输入验证密码"},
                {"abcdefghijklm", "abcdefghijklm", "密码长度应在6~12位之间"}};
        for (String[] t : tries) {
            type(pwd, R.id.et_password, t[0]);
            type(pwd, R.id.et_password_check, t[1]);
            tap(pwd, R.id.tv_finish);
            toast(t[2]);
        }
        assertFalse(pwd.isFinishing());
        // No attempt changed the password.
        assertEquals("signed in", login("13800000001", "123456"));
    }

    // ---- helpers

    private static View root(Activity activity) {
        // The decor view is the root of every view in the window, so a search from it covers the
        // whole screen, including views outside the content area.
        return activity.getWindow().getDecorView();
    }

    /** The dialog on screen that shows this text. */
    private static Dialog dialogWith(String text) {
        // Dialogs are searched newest first and only while showing, so an older dismissed dialog
        // with the same text is skipped. The method throws if no shown dialog matches.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        throw new AssertionError("no dialog shows " + text);
    }

    private static void tapWord(String word) {
        // The same word both finds the dialog and names the view to tap, as with the buttons 完成,
        // 确定 and 取消.
        tap(find(dialogWith(word).getWindow().getDecorView(), word));
    }

    private static String next(Activity activity) {
        // Each call consumes one started intent, so it returns null once every started screen has
        // been read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int levelIcon(View page) {
        // Robolectric records the resource a drawable was created from, so the icon is checked by
        // resource ID and not by pixels.
        return shadowOf(((ImageView) page.findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId();
    }

    /** Starts the rebate app signed in, taps the 我的 tab and waits for the user's name. */
    private Activity minePage(String token, String name) {
        // The stored token is enough to be signed in; no login screen is involved.
        CacheUtils.setString("user_token", token);
        Activity main = start(MainNewActivity.class);
        tap(tabView(main.findViewById(R.id.tabLayout), 3));
        // The name is the last thing this waits for, so once it shows the profile has loaded.
        waitFor(() -> text(main.findViewById(R.id.fg_content), R.id.tv_name).equals(name));
        return main;
    }

    /** The avatar the 我的 page now shows, fetched from the address the server handed out. */
    private byte[] servedIcon(String name) throws Exception {
        // Reopening the page with the current token makes it fetch the profile again, which stores
        // the new icon address.
        minePage(CacheUtils.getString("user_token"), name);
        // The page keeps the icon address in the "buy" preferences under user_icon. The empty
        // default makes the prefix check fail when nothing was stored.
        String url = RuntimeEnvironment.getApplication().getSharedPreferences("buy", Context.MODE_PRIVATE)
                .getString("user_icon", "");
        // The stored address is the failure message, so a mismatch shows what the page kept.
        assertTrue(url, url.startsWith("http://203.0.113.1/upload/"));
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Puts one of the stand-in's images into the device's Pictures folder. */
    private static byte[] picture(String name) throws Exception {
        byte[] data;
        // The image is read from the test classpath under /backend/img/.
        try (InputStream in = AppTest.class.getResourceAsStream("/backend/img/" + name)) {
            data = in.readAllBytes();
        }
        // The album picker lists the public Pictures folder; mkdirs creates it when it is missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
        return data;
    }

    private static View group(Activity activity, int include) {
        // Each include row holds its LabelsView under the id label.
        return activity.findViewById(include).findViewById(R.id.label);
    }

    private static List<String> chosen(Activity activity, int include) {
        LabelsView labels = (LabelsView) group(activity, include);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            // A label's selected state marks a choice, and the result follows the group's child
            // order.
            if (labels.getChildAt(i).isSelected()) out.add(((TextView) labels.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static void pick(Activity activity, int include, String label) {
        tap(find(group(activity, include), label));
    }

    private static EditText input(Activity activity, int include) {
        // Every include row keeps its text field under the id et_right.
        return activity.findViewById(include).findViewById(R.id.et_right);
    }

    private String login(String tel, String password) {
        // The token and past toasts are cleared first, so the wait below ends on this attempt's
        // outcome and not on an earlier one.
        CacheUtils.remove("user_token");
        ShadowToast.reset();
        Activity login = start(LoginPasswordActivity.class);
        type(login, R.id.et_tel, tel);
        type(login, R.id.et_password, password);
        tap(login, R.id.tv_login);
        // The wait ends on either a stored token (success) or any toast (refusal), whichever comes
        // first.
        waitFor(() -> CacheUtils.getString("user_token") != null || ShadowToast.shownToastCount() > 0);
        // The result is "signed in" when a token is stored, otherwise the refusal text, so callers
        // compare either outcome with one assertEquals.
        return CacheUtils.getString("user_token") != null ? "signed in" : ShadowToast.getTextOfLatestToast();
    }
}
