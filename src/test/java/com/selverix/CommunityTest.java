package com.selverix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huantansheng.easyphotos.AlbumActivity;
import com.selverix.Activity.MainActivity;
import com.selverix.Fragment.ClassifyNewFragment;
import com.selverix.Utils.CacheUtils;
import com.selverix.test.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The community app (launcher MainActivity): its screens, then the rules they rest on. */
public class CommunityTest extends AppTest {

    // ---- main screen
    @Test
    public void mainScreenSwitchesBetweenItsFourTabs() {
        // The controller is kept, not just the activity, so recreate() can rebuild the screen at
        // the end.
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        View content = main.findViewById(R.id.fg_content);
        assertEquals(Arrays.asList("首页", "分类", "社区", "我的"), texts(tabs));
        waitFor(() -> texts(content).contains("社区规则讨论"));
        selected(tabs, 0);
        tap(tab(main, 1));
        waitFor(() -> texts(content).contains("女装"));
        // texts() skips views that are not shown, so the absence of 首页's 发帖 button proves that
        // page is hidden while 分类 shows.
        assertFalse(texts(content).contains("发帖"));
        selected(tabs, 1);
        tap(tab(main, 2));
        waitFor(() -> texts(content).contains("账号被盗"));
        tap(tab(main, 3));
        // Checked without waiting: signed out, 我的 shows these entries as soon as the tap has idled
        // the looper.
        assertTrue(texts(content).containsAll(Arrays.asList("登录", "我的帖子", "我的评论")));
        selected(tabs, 3);
        tap(tab(main, 0));
        selected(tabs, 0);
        // the four fragments are kept; only the chosen one is shown
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        // fragment() returns the first fragment of the given class, so each check reads the one
        // kept instance.
        assertTrue(fragment(main, PostFragment.class).isVisible());
        assertFalse(fragment(main, ClassifyNewFragment.class).isVisible() || fragment(main, MyFragment.class).isVisible());
        assertTrue(texts(content).contains("社区规则讨论") && !texts(content).contains("女装"));
        // rebuilt after a restore: the same four, 首页 alone shown; the 闲聊 page still lists its type only
        MainActivity back = controller.recreate().get();
        // The count must stay four after recreate(); a second set of fragments added beside the
        // restored ones would make eight.
        assertEquals(4, back.getSupportFragmentManager().getFragments().size());
        assertFalse(fragment(back, ClassifyNewFragment.class).isVisible() || fragment(back, MyFragment.class).isVisible());
        ViewPager pager = back.findViewById(R.id.page_post);
        waitFor(() -> pager.getAdapter() != null);
        // instantiateItem gives the pager's fragment for position 1, which is 闲聊 in the order 全部,
        // 闲聊, 晒单, 求助. Five rows, rather than the twelve of 全部, show that its type filter survived
        // the restore.
        RecyclerView chat = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.recycler_post);
        waitFor(() -> rows(chat) == 5);
    }

    // ---- posts
    @Test
    public void postsAreListedByTypeRefreshedAndLoadedPageByPage() throws Exception {
        MainActivity main = main().get();
        TabLayout types = main.findViewById(R.id.tab_post);
        waitFor(() -> types.getTabCount() == 4);
        assertEquals(Arrays.asList("全部", "闲聊", "晒单", "求助"), texts(types));
        RecyclerView all = postList(main, 0);
        // A page holds ten rows. Reaching the end fetches page 2, which brings the two remaining
        // posts for a total of twelve.
        waitFor(() -> rows(all) == 10);
        // Row children are read by index: 0 is the author, 2 the title and 3 the read and comment
        // counts; index 1 is not checked.
        assertEquals(Arrays.asList("小橙", "社区规则讨论", "阅读 50 • 评论 11"), Arrays.asList(row(all, 0).get(0), row(all, 0).get(2), row(all, 0).get(3)));
        toEnd(all);
        waitFor(() -> rows(all) == 12);
        // reading a post counts; pulling the list down shows it and starts again at page 1
        all.scrollToPosition(0);
        // Idling lays out the scrolled list, so child 0 is the first post again before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(all.getChildAt(0));
        PostActivity post = follow(main, PostActivity.class);
        // Opening the post adds a read on the server, so 50 becomes 51.
        waitFor(() -> "阅读 51 • 评论 11".equals(text(post, R.id.tv_read)));
        post.finish();
        pull((View) all.getParent());
        // The pull replaces the rows with page 1. The count drops back to ten, and the first row
        // carries the new read count.
        waitFor(() -> rows(all) == 10 && row(all, 0).get(3).equals("阅读 51 • 评论 11"));
        offlineFails(all, "网络繁忙，请稍后重试");
        // After both failures the next page still loads, so a failed load did not stop paging.
        toEnd(all);
        waitFor(() -> rows(all) == 12);
        // one type's page lists the posts of that type only
        // a page first loaded offline comes with a pull
        offline();
        // Going offline before 求助 is chosen makes that page's first load fail.
        tap(tabView(types, 3));
        RecyclerView help = postList(main, 3);
        settle();
        toast("网络繁忙，请稍后重试");
        online();
        pull((View) help.getParent());
        waitFor(() -> rows(help) == 3);
        assertEquals(Arrays.asList("邀请码在哪里看", "怎么绑定支付宝", "提现多久到账？"), titles(help));
        // 全部's page, dropped by the pager and shown again, loads from page 2 on
        frames(main);
        tap(tabView(types, 0));
        RecyclerView again = postList(main, 0);
        waitFor(() -> rows(again) == 10);
        toEnd(again);
        // Twelve again: the rebuilt page asked for page 2 next, not for a later page left over
        // from before.
        waitFor(() -> rows(again) == 12);
    }

    // ---- a post and its comments
    @Test
    public void aPostShowsItsCommentsAndASentCommentJoinsThem() throws Exception {
        // Signed in as user 3 before any screen opens.
        CacheUtils.setString("user_id", "3");
        MainActivity main = main().get();
        RecyclerView all = postList(main, 0);
        waitFor(() -> rows(all) == 10);
        tap(all.getChildAt(0));
        // The intent is kept so the same post can be opened twice more later on.
        Intent opened = shadowOf(main).getNextStartedActivity();
        PostActivity post = start(PostActivity.class, opened);
        RecyclerView comments = post.findViewById(R.id.recycler_comment);
        // Page 1 shows ten of the post's eleven comments; the end of the list brings the eleventh.
        waitFor(() -> rows(comments) == 10);
        assertEquals("社区规则讨论", text(post, R.id.tv_title));
        assertEquals("欢迎大家友善发言，互相帮助。", text(post, R.id.tv_content));
        assertEquals("小橙", text(post, R.id.tv_name));
        assertEquals(Arrays.asList("阿木", "支持！"), Arrays.asList(row(comments, 1).get(0), row(comments, 1).get(2)));
        offlineFails(comments, "网络异常，请稍后重试");
        toEnd(comments);
        waitFor(() -> rows(comments) == 11);
        tap(post, R.id.tv_add);
        // tv_add starts the comment screen for a result. The recorded intent builds that screen,
        // and later the same intent is handed back together with its result.
        IntentForResult asked = shadowOf(post).getNextStartedActivityForResult();
        CommentAddActivity add = start(CommentAddActivity.class, asked.intent);
        tap(add, R.id.tv_publish);
        // Empty text is refused at once, without a request, so no wait is needed.
        assertEquals("请输入评论内容", toast());
        type(add, R.id.et_comment_content, "我也来说两句");
        offline();
        tap(add, R.id.tv_publish);
        toast("网络异常，请稍后重试");
        online();
        tap(add, R.id.tv_publish);
        // Success finishes the screen, which is how the test knows the answer came back.
        waitFor(add::isFinishing);
        assertEquals("评论发布成功！", toast());
        // Handing the add screen's result to the post screen must grow the list by itself: the
        // count is checked right away, with no wait for a reload.
        shadowOf(post).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(12, rows(comments));
        toEnd(comments);
        assertTrue(texts(comments).contains("我也来说两句"));
        // the server keeps it: the post opened again counts twelve comments
        PostActivity again = start(PostActivity.class, opened);
        // Reads are counted on the server: the open from the list made 51 and this one makes 52.
        // The comment count of 12 shows the new comment was stored.
        waitFor(() -> "阅读 52 • 评论 12".equals(text(again, R.id.tv_read)));
        // opened offline: a comment added meanwhile is taken, and a pull shows the post
        offline();
        // Opened offline, the post and its comments fail to load, and the screen stays empty.
        PostActivity late = start(PostActivity.class, opened);
        toast("网络异常，请稍后重试");
        online();
        tap(late, R.id.tv_add);
        IntentForResult lateAsk = shadowOf(late).getNextStartedActivityForResult();
        // The earlier result is replayed into a screen that never loaded its list; the screen must
        // take it anyway.
        shadowOf(late).receiveResult(lateAsk.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView lateList = late.findViewById(R.id.recycler_comment);
        pull((View) lateList.getParent());
        // The pull loads page 1 of twelve comments, which gives ten rows. This is the third open,
        // hence 53 reads.
        waitFor(() -> rows(lateList) == 10);
        assertEquals("阅读 53 • 评论 12", text(late, R.id.tv_read));
    }

    // ---- new post
    @Test
    public void aSignedInUserPublishesAPostThatThenAppearsInTheList() throws Exception {
        // PostAddActivity fetches the post types as it starts; offline, it says so with a toast.
        offline();
        start(PostAddActivity.class);
        toast("网络异常，请稍后重试");
        online();
        MainActivity main = main().get();
        RecyclerView all = postList(main, 0);
        waitFor(() -> rows(all) == 10);
        tap(main, R.id.tv_post_add);
        // With no user_id, the button refuses with a toast and starts nothing.
        assertEquals("您尚未登陆，无法发帖", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        CacheUtils.setString("user_id", "2");
        tap(main, R.id.tv_post_add);
        PostAddActivity add = follow(main, PostAddActivity.class);
        tap(add, R.id.tv_apply);
        assertEquals("请选择帖子类型", toast());
        // the types come in the background: tapping before they arrive only says 抱歉，暂时无法发帖
        waitFor(() -> {
            tap(add, R.id.tv_type);
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && !all(shown.getWindow().getDecorView(), NumberPicker.class).isEmpty();
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = all(picker.getWindow().getDecorView(), NumberPicker.class).get(0);
        // The wheel lists the three types, without 全部.
        assertEquals(Arrays.asList("闲聊", "晒单", "求助"), Arrays.asList(wheel.getDisplayedValues()));
        // Value 1 is the second of the displayed values, 晒单, as the type text checked next
        // confirms.
        wheel.setValue(1);
        tap(find(picker.getWindow().getDecorView(), "确定"));
        assertEquals("晒单", text(add, R.id.tv_type));
        tap(add, R.id.tv_apply);
        // Checks come in a fixed order: type, then title, then content. Each refusal leaves the
        // screen open.
        assertEquals("请输入帖子标题", toast());
        type(add, R.id.et_title, "新买的台灯");
        tap(add, R.id.tv_apply);
        assertEquals("请输入帖子内容", toast());
        type(add, R.id.et_content, "灯光柔和，返利也到账了。");
        offline();
        tap(add, R.id.tv_apply);
        toast("网络异常，请稍后重试");
        online();
        tap(add, R.id.tv_apply);
        waitFor(add::isFinishing);
        assertEquals("发帖成功", toast());
        // pulled down, the list shows it on top; the page of its type lists it too
        pull((View) all.getParent());
        // Pulled down, page 1 starts with the newest post.
        waitFor(() -> row(all, 0).get(2).equals("新买的台灯"));
        // 阿木 is user 2, who posted it; a new post has no reads and no comments.
        assertEquals("阿木", row(all, 0).get(0));
        assertEquals("阅读 0 • 评论 0", row(all, 0).get(3));
        // Tab 2 is 晒单, the type that was chosen.
        tap(tabView(main.findViewById(R.id.tab_post), 2));
        RecyclerView shown = postList(main, 2);
        // Its four earlier posts, with the new one on top.
        waitFor(() -> rows(shown) == 5);
        assertEquals(Arrays.asList("新买的台灯", "零食大礼包", "晒单：运动鞋", "口红试色", "晒一下今天的耳机"), titles(shown));
    }

    // ---- sign-in
    @Test
    public void signingInSavesTheUserIdAndAWrongPasswordIsRefused() {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        tap(tab(main, 3));
        View mine = fragment(main, MyFragment.class).getView();
        // Signed out, the login entry shows and the name stays hidden.
        assertTrue(mine.findViewById(R.id.tv_login).isShown());
        assertFalse(mine.findViewById(R.id.tv_name).isShown());
        tap(mine.findViewById(R.id.tv_login));
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.et_tel, "13800000002");
        type(login, R.id.et_password, "654321");
        tap(login, R.id.tv_login);
        // The server judges the wrong password, so the toast is awaited. user_id stays unset and
        // the screen stays open.
        toastSays("密码错误");
        assertNull(CacheUtils.getString("user_id"));
        assertFalse(login.isFinishing());
        type(login, R.id.et_password, "123456");
        tap(login, R.id.tv_login);
        waitFor(login::isFinishing);
        // The server's user for 13800000002 is 2, stored as a string.
        assertEquals("2", CacheUtils.getString("user_id"));
        // Pausing and resuming the main screen is what brings the name onto 我的.
        controller.pause().resume();
        waitFor(() -> "阿木".equals(text(mine, R.id.tv_name)));
        assertTrue(mine.findViewById(R.id.img_icon).isShown());
        assertFalse(mine.findViewById(R.id.tv_login).isShown());
    }

    // ---- my posts and comments
    @Test
    public void myPageListsMyPostsAndMyCommentsPageByPage() throws Exception {
        // Signed in as user 1, whose name is 小橙.
        CacheUtils.setString("user_id", "1");
        MainActivity main = main().get();
        tap(tab(main, 3));
        View mine = fragment(main, MyFragment.class).getView();
        waitFor(() -> "小橙".equals(text(mine, R.id.tv_name)));
        assertTrue(mine.findViewById(R.id.img_icon).isShown());
        assertFalse(mine.findViewById(R.id.tv_login).isShown());

        tap(mine.findViewById(R.id.rl_post));
        // The tap only records the intent. Going offline before follow() builds the screen makes
        // the list's first load fail.
        offline();
        MyPostActivity posts = follow(main, MyPostActivity.class);
        RecyclerView postList = posts.findViewById(R.id.recyclerView);
        toast("网络异常，请稍后重试");
        online();
        pull((View) postList.getParent());
        waitFor(() -> rows(postList) == 3);
        // Each row shows the title, the content and the read and comment line.
        assertEquals(Arrays.asList("社区规则讨论", "欢迎大家友善发言，互相帮助。", "阅读 50 • 评论 11"), row(postList, 0).subList(0, 3));
        assertEquals("邀请码在哪里看", row(postList, 1).get(0));
        // nine more posts made elsewhere meanwhile: pulled down, page 1 again; scrolled, page 2
        for (int i = 1; i <= 9; i++) {
            // Posted straight to the server as user 1, as if from another device, so user 1 now
            // has twelve posts.
            send("/post/addPost", "post_user", "1", "post_type", "1", "post_title", "帖子" + i, "post_content", "内容");
        }
        pull((View) postList.getParent());
        // Page 1 now starts with the last post sent, 帖子9.
        waitFor(() -> rows(postList) == 10 && row(postList, 0).get(0).equals("帖子9"));
        offlineFails(postList, "网络异常，请稍后重试");
        toEnd(postList);
        // Page 2 holds the remaining two posts.
        waitFor(() -> rows(postList) == 12);

        tap(mine.findViewById(R.id.rl_comment));
        offline();
        MyCommentActivity comments = follow(main, MyCommentActivity.class);
        RecyclerView commentList = comments.findViewById(R.id.recyclerView);
        toast("网络异常，请稍后重试");
        online();
        pull((View) commentList.getParent());
        // User 1 has four comments at first. Seven more make eleven: ten on page 1 and one on page
        // 2.
        waitFor(() -> rows(commentList) == 4);
        assertEquals("谢谢大家", row(commentList, 0).get(0));
        assertEquals("设置-支付宝，发验证码后绑定。", row(commentList, 1).get(0));
        for (int i = 1; i <= 7; i++) send("/comment/addComment", "comment_user", "1", "comment_post", "2", "comment_content", "评论" + i);
        pull((View) commentList.getParent());
        // 评论7, the last comment sent, heads page 1.
        waitFor(() -> rows(commentList) == 10 && row(commentList, 0).get(0).equals("评论7"));
        offlineFails(commentList, "网络异常，请稍后重试");
        toEnd(commentList);
        waitFor(() -> rows(commentList) == 11);
    }

    // ---- user settings
    @Test
    public void settingsChangeTheNicknameAndIconClearTheCacheAndLogOut() throws Exception {
        CacheUtils.setString("user_id", "1");
        // 2048 bytes in the cache directory show as 2KB, since 2048 / 1024 = 2. Clearing the cache
        // must delete this file and show 0KB.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[2048]);
        // An 8 by 8 PNG in the public Pictures folder gives the album screen one picture, named
        // me.png, to pick.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = main().get();
        tap(tab(main, 3));
        View mine = fragment(main, MyFragment.class).getView();
        waitFor(() -> "小橙".equals(text(mine, R.id.tv_name)));
        tap(mine.findViewById(R.id.img_icon));
        UserSettingActivity settings = follow(main, UserSettingActivity.class);
        View name = settings.findViewById(R.id.include_name);
        View cache = settings.findViewById(R.id.include_data);
        assertEquals("小橙", text(name, R.id.tv_middle));
        assertEquals("2KB", text(cache, R.id.tv_middle));

        // The name row opens a dialog; its 完成 button saves the typed name, which the server is
        // later checked to hold.
        tap(name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etName)).setText("橙子");
        tap(find(dialog.getWindow().getDecorView(), "完成"));
        toastSays("昵称修改成功");
        assertEquals("橙子", text(name, R.id.tv_middle));

        tap(settings, R.id.img_icon);
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        // The file name's parent view is the album item to tap.
        tap((View) find(album.getWindow().getDecorView(), "me.png").getParent());
        // Passing the album's result back starts the icon upload, which reports success with a
        // toast.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        toastSays("头像设置成功");

        tap(cache);
        assertEquals("0KB", text(cache, R.id.tv_middle));
        assertFalse(cached.exists());

        tap(settings, R.id.tv_out);
        // Logging out happens synchronously: the screen finishes, user_id is cleared and the login
        // screen is started.
        assertTrue(settings.isFinishing());
        assertNull(CacheUtils.getString("user_id"));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // the server holds the new name and the uploaded icon
        String me = send("/post/user", "user_id", "1");
        assertTrue(me, me.contains("\"user_name\":\"橙子\"") && me.contains("\"user_icon\":\"/upload/"));
    }

    @Test
    public void theUserChangesThePasswordTypedTwice() {
        CacheUtils.setString("user_id", "1");
        UserSettingActivity settings = start(UserSettingActivity.class,
                new Intent().putExtra("name", "小橙").putExtra("icon", "/img/orange.png"));
        tap(settings, R.id.include_password);
        UserPasswordActivity password = follow(settings, UserPasswordActivity.class);
        // Each row is a password, its repeat and the expected toast. The length bounds are 6 to
        // 12: five and thirteen characters are refused, and the twelve-character password below is
        // accepted.
        String[][] refused = {{"", "", "请输入密码"}, {"654321", "", "请输入验证密码"}, {"65432", "65432", "密码长度应在6~12位之间"},
                {"6543210abcdef", "6543210abcdef", "密码长度应在6~12位之间"}, {"654321", "654312", "两次密码输入不一致，请重新输入"}};
        for (String[] r : refused) {
            type(password, R.id.et_password, r[0]);
            type(password, R.id.et_password_check, r[1]);
            // Cleared so toast() reads this tap's refusal, which comes without a request.
            ShadowToast.reset();
            tap(password, R.id.tv_finish);
            assertEquals(r[2], toast());
        }
        type(password, R.id.et_password, "654321abcdef");
        type(password, R.id.et_password_check, "654321abcdef");
        tap(password, R.id.tv_finish);
        waitFor(password::isFinishing);
        assertEquals("密码修改成功", toast());
        // the server now takes the new password only
        LoginActivity login = start(LoginActivity.class);
        // 13800000001 is user 1's number, so the old password 123456 is now refused.
        type(login, R.id.et_tel, "13800000001");
        type(login, R.id.et_password, "123456");
        tap(login, R.id.tv_login);
        toastSays("密码错误");
        type(login, R.id.et_password, "654321abcdef");
        tap(login, R.id.tv_login);
        waitFor(login::isFinishing);
    }

    // ---- cases
    @Test
    public void casesListOpensACaseWithItsContentAndResult() {
        MainActivity main = main().get();
        tap(tab(main, 2));
        RecyclerView list = fragment(main, CasesFragment.class).getView().findViewById(R.id.recycler_post);
        waitFor(() -> rows(list) == 3);
        assertEquals("账号被盗", row(list, 0).get(0));
        assertEquals("网购退款纠纷", row(list, 2).get(0));
        // The time shown in the list must equal the time on the detail screen.
        String time = row(list, 1).get(1);
        tap(list.getChildAt(1));
        CasesInfoActivity info = follow(main, CasesInfoActivity.class);
        waitFor(() -> "返利未到账".equals(text(info, R.id.tv_title)));
        assertEquals(time, text(info, R.id.tv_time));
        assertEquals("用户下单后一个月仍未看到返利。", text(info, R.id.tv_content));
        assertEquals("订单未确认收货，确认后次月25日结算到账。", text(info, R.id.tv_result));
    }

    // ---- categories
    @Test
    public void categoriesTabShowsTheSubCategoriesOfTheChosenOne() {
        MainActivity main = main().get();
        tap(tab(main, 1));
        View view = fragment(main, ClassifyNewFragment.class).getView();
        RecyclerView left = view.findViewById(R.id.rv_left);
        RecyclerView right = view.findViewById(R.id.rv_right);
        // The left list holds the categories, and the right list shows the first category's
        // subcategories.
        waitFor(() -> rows(left) == 4 && rows(right) == 3);
        assertEquals(Arrays.asList("女装", "男装", "美妆", "数码"), texts(left));
        assertEquals(Arrays.asList("连衣裙", "T恤", "半身裙"), texts(right));
        // Row 2 is 美妆; its subcategories replace those in the right list.
        tap(left.getChildAt(2));
        waitFor(() -> texts(right).equals(Arrays.asList("口红", "面膜", "香水")));
        // The chosen row's name turns white, and the other rows keep a different colour.
        int white = ContextCompat.getColor(main, R.color.white);
        assertEquals(white, ((TextView) left.getChildAt(2).findViewById(R.id.tv_name)).getCurrentTextColor());
        assertFalse(white == ((TextView) left.getChildAt(0).findViewById(R.id.tv_name)).getCurrentTextColor());
    }

    // ---- rules
    /** A second tap on 发布 within the second (past xUtils' own 300 ms) sends nothing more. */
    @Test
    public void aSecondTapWithinASecondSendsNothingMore() {
        CacheUtils.setString("user_id", "2");
        // Post 3 starts with one comment, as comingBackWithoutAnAnswerChangesNothing shows.
        Intent onPost3 = new Intent().putExtra("post_id", 3);
        CommentAddActivity add = start(CommentAddActivity.class, onPost3);
        type(add, R.id.et_comment_content, "我也想知道");
        tap(add, R.id.tv_publish);
        // 500 ms after the first tap is past xUtils' 300 ms but within the app's one-second guard.
        // performClick() is used directly because tap() would move the clock on another 1100 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        add.findViewById(R.id.tv_publish).performClick();
        waitFor(add::isFinishing);
        settle();
        PostActivity post = start(PostActivity.class, onPost3);
        // 评论 2 means the two taps added exactly one comment.
        waitFor(() -> text(post, R.id.tv_read).endsWith("评论 2"));
    }

    @Test
    public void signedOutListsSendTheUserBackAndLoginRefusesBadInput() {
        // Without a stored user_id, both list screens finish at once with the expiry toast.
        for (Class<? extends Activity> cls : Arrays.asList(MyPostActivity.class, MyCommentActivity.class)) {
            // Reset so that each screen's own toast is the one read.
            ShadowToast.reset();
            assertTrue(start(cls).isFinishing());
            assertEquals("登陆过期，请重新登陆", toast());
        }
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_tel, "13900000009");
        tap(login, R.id.tv_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "123456");
        tap(login, R.id.tv_login);
        // The server refuses a number it does not know, hence the wait.
        toastSays("该手机号未注册");
        assertNull(CacheUtils.getString("user_id"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void comingBackWithoutAnAnswerChangesNothing() {
        CacheUtils.setString("user_id", "1");
        PostActivity post = start(PostActivity.class, new Intent().putExtra("post_id", 3));
        RecyclerView comments = post.findViewById(R.id.recycler_comment);
        waitFor(() -> rows(comments) == 1);
        tap(post, R.id.tv_add);
        IntentForResult asked = shadowOf(post).getNextStartedActivityForResult();
        CommentAddActivity add = start(CommentAddActivity.class, asked.intent);
        // Going back leaves without a result, so the list keeps its one row.
        tap(add, R.id.img_back);
        shadowOf(post).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(1, rows(comments));

        UserSettingActivity settings = start(UserSettingActivity.class,
                new Intent().putExtra("name", "小橙").putExtra("icon", "/img/orange.png"));
        tap(settings, R.id.img_icon);
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        // Going back from the album returns no picture, so no upload follows.
        album.onBackPressed();
        shadowOf(settings).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // the nickname dialog: cancelled, the same name, no name
        for (String[] answer : new String[][]{{"橙子", "取消"}, {"小橙", "完成"}, {"", "完成"}}) {
            tap(settings.findViewById(R.id.include_name));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.etName)).setText(answer[0]);
            tap(find(dialog.getWindow().getDecorView(), answer[1]));
        }
        settle();
        // No toast at all: neither the cancelled picker nor the three dialog answers sent a
        // change.
        assertNull(toast());
        assertEquals("小橙", text(settings.findViewById(R.id.include_name), R.id.tv_middle));
    }

    // ---- helpers
    private ActivityController<MainActivity> main() {
        // setup() runs create, start and resume; settle() then lets the first requests answer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Reads the latest toast without waiting or clearing, so callers use it only for toasts shown
     * at once, or after a reset.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for the toast but leaves it in place, unlike AppTest.toast, which also clears it.
     */
    private static void toastSays(String text) {
        waitFor(() -> text.equals(toast()));
    }

    private static View tab(MainActivity main, int i) {
        return tabView(main.findViewById(R.id.tabLayout), i);
    }

    private static void selected(TabLayout tabs, int chosen) {
        // The four tabs are checked by position. The chosen tab must show orange text and its icon
        // from MainActivity.tabYes; every other tab must show gray_time text and its icon from
        // tabNot. Icons are compared by the resource id the drawable was made from.
        for (int i = 0; i < 4; i++) {
            View v = tabs.getTabAt(i).getCustomView();
            int colour = ((TextView) v.findViewById(R.id.tab_text)).getCurrentTextColor();
            int icon = shadowOf(((ImageView) v.findViewById(R.id.tab_img)).getDrawable()).getCreatedFromResId();
            assertEquals(ContextCompat.getColor(tabs.getContext(), i == chosen ? R.color.orange : R.color.gray_time), colour);
            assertEquals((i == chosen ? MainActivity.tabYes : MainActivity.tabNot)[i], icon);
        }
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(MainActivity main, Class<F> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (F) f;
        }
        // Fails the test when no fragment of that class was added.
        throw new AssertionError(cls.getSimpleName() + " not added");
    }

    /** The list of the posts page i (0 全部), once made. */
    private static RecyclerView postList(MainActivity main, int i) {
        ViewPager pager = main.findViewById(R.id.page_post);
        // getItem(i) gives the page's fragment, whose view is null until the pager creates it, so
        // this waits for both the adapter and the view.
        waitFor(() -> pager.getAdapter() != null && ((PostFragmentAdapter) pager.getAdapter()).getItem(i).getView() != null);
        return ((PostFragmentAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recycler_post);
    }

    /** Data rows the list holds (0 before its adapter is set). */
    private static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> a = list.getAdapter();
        // getData() counts data rows only; the adapter's item count can include extra views such
        // as a load-more footer.
        return a == null ? 0 : ((BaseQuickAdapter<?, ?>) a).getData().size();
    }

    private static List<String> titles(RecyclerView posts) {
        List<String> out = new java.util.ArrayList<>();
        for (Object p : ((BaseQuickAdapter<?, ?>) posts.getAdapter()).getData()) {
            // Casts each item to PostBean's row, so only post lists may be passed in.
            out.add(((PostBean.DataBean.PageBean.ResultBean) p).getPost_title());
        }
        return out;
    }

    /** The texts of the list's shown row i. */
    private static List<String> row(RecyclerView list, int i) {
        // Child i is the i-th row laid out, which matches data index i only while the list is
        // scrolled to its top.
        return texts(list.getChildAt(i));
    }

    private static void toEnd(RecyclerView list) {
        // Scrolling to the last adapter position reaches the end of the list, which is what asks
        // for the next page; idling lets the list react.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to y 400, and up there: a 390-pixel drag at x 100, with every event
        // stamped at the same time. The events go to the list's parent layout, which handles the
        // refresh.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Offline, a pull and the end of the list each say so and then let go; back online, swiped to the top. */
    private void offlineFails(RecyclerView list, String says) throws Exception {
        View layout = (View) list.getParent();
        offline();
        pull(layout);
        toast(says);
        // The refresh indicator must have let go after the failure.
        assertFalse(texts(layout).contains("正在刷新..."));
        toEnd(list);
        toast(says);
        online();
        // A long scroll up brings the list back to its top, so later pulls and row indexes start
        // from there.
        list.scrollBy(0, -100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen drawn for a second, frame by frame, so that a pager's scroll to a chosen tab ends. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Needs a laid-out decor view; a width or height of zero would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 17 ms each make about one second. Each frame advances the clock, runs
        // due tasks and draws, which moves the pager's scroll on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            decor.draw(canvas);
        }
    }

    /**
     * Walks the tree depth first, with the root included.
     */
    private static <V extends View> List<V> all(View root, Class<V> cls) {
        List<V> out = new java.util.ArrayList<>();
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
        }
        return out;
    }

    /** A request to the server stand-in, as another device makes it; returns its answer. */
    private static String send(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // fields come as name, value pairs. Only the values are URL-encoded, in UTF-8, and an odd
        // count fails on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // An answer without a result of 1 fails the test, with the answer as the message.
        assertTrue(answer, answer.contains("\"result\":1"));
        return answer;
    }
}
