/*
 * Tests notices, feedback, customer care, search history, categories and the nested tab pagers of
 * the home screen through Robolectric. List data comes from the test server, so the checks wait
 * for rows and then compare the texts on screen. The paging tests make the next page request fail
 * once, to show that scrolling still loads it. The photo tests fill the public Pictures folder and
 * drive the album picker, built from the intent the app sent. The helpers find rows and shown
 * TextViews, read tab titles and highlighted categories, and wait for a pager page to be on
 * screen.
 */
package com.selverix;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Activity.MainNewActivity;
import com.selverix.Activity.care.CareActivity;
import com.selverix.Activity.feedback.FeedbackActivity;
import com.selverix.Activity.feedback.FeedbackAddActivity;
import com.selverix.Activity.goods.SearchActivity;
import com.selverix.Activity.notice.NoticeActivity;
import com.selverix.Activity.notice.NoticeInfoActivity;
import com.selverix.Fragment.HomeFragmentItem;
import com.selverix.Fragment.JavaFragment;
import com.selverix.Utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.finalteam.galleryfinal.PhotoPickActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notices, feedback, customer care, search, categories and the home tabs of the rebate app.
 */
public class ServiceTest extends AppTest {

    @Test
    public void noticesListPageByPageAndOneOpensWithItsPicturesAndText() throws Exception {
        NoticeActivity list = start(NoticeActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler_notice);
        waitFor(() -> texts(rv).contains("客服时间调整"));
        // The first page holds ten notices.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Set up before scrolling, so the first request for the next page fails.
        nextPageFailsOnce(rv);
        // Scrolling to the tenth row asks for the next page. After the failure the list reaches
        // eleven items, and the oldest notice is reached at position 10.
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollToPosition(10);
        waitFor(() -> texts(rv).contains("平台上线公告"));
        View row = row(rv, "平台上线公告");
        // The row's time is kept to compare with the detail screen.
        String time = text(row, R.id.tv_time);
        tap(row);
        // The detail screen is built from the intent the row tap sent.
        NoticeInfoActivity info = start(NoticeInfoActivity.class, shadowOf(list).getNextStartedActivity());
        TextView content = info.findViewById(R.id.tv_content);
        waitFor(() -> text(info, R.id.tv_title).equals("平台上线公告"));
        assertEquals(time, text(info, R.id.tv_time));
        assertTrue(content.getText().toString().contains("欢迎使用小橙返利！"));
        assertTrue(content.getText().toString().contains("下单领券，购物返利。"));
        // The header image and the image inside the text load separately, so each is waited for.
        waitFor(() -> ((ImageView) info.findViewById(R.id.img_icon)).getDrawable() != null);
        waitFor(() -> {
            ImageSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
            // 64 px: the fetched seed image (without it Html shows its 20 px placeholder)
            return spans.length == 1 && spans[0].getDrawable().getBounds().width() == 64;
        });
    }

    @Test
    public void feedbackWithPhotosIsSentAndListed() throws Exception {
        CacheUtils.setString("user_token", "seed-token-1");
        // Three copies of one image under different names, for the picker to list.
        photos("a.png", "b.png", "c.png");
        FeedbackAddActivity add = start(FeedbackAddActivity.class);
        type(add, R.id.et_content, "搜索结果不准");
        // "搜索结果不准" has 6 characters: 300 - 6 = 294 left.
        assertEquals("您还能输入294个字", text(add, R.id.tv_word));
        // Nothing is chosen yet, so the picker allows 4.
        pick(add, 4, "a.png", "b.png", "c.png");
        RecyclerView photos = add.findViewById(R.id.recycler_img);
        waitFor(() -> photos.getChildCount() == 3);
        // Tapping a photo removes it: 3 become 2, and the add button stays visible.
        tap(photos.getChildAt(1));
        waitFor(() -> photos.getChildCount() == 2);
        assertEquals(View.VISIBLE, add.findViewById(R.id.img_add).getVisibility());
        tap(add, R.id.tv_next);
        waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the form resets: empty text, a full count of 300 and no photos.
        assertEquals("", text(add, R.id.et_content));
        assertEquals("您还能输入300个字", text(add, R.id.tv_word));
        assertEquals(0, photos.getAdapter().getItemCount());

        tap(add, R.id.tv_history);
        FeedbackActivity history = start(FeedbackActivity.class, shadowOf(add).getNextStartedActivity());
        RecyclerView rv = history.findViewById(R.id.recycler_feedback);
        // Three rows: the new feedback on top, then the two the user already had.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        assertEquals(Arrays.asList("搜索结果不准", "提现到账很快，点赞！", "首页分类加载有点慢，希望能优化一下。"),
                Arrays.asList(text(rv.getChildAt(0), R.id.tv_title), text(rv.getChildAt(1), R.id.tv_title), text(rv.getChildAt(2), R.id.tv_title)));
        // The new row keeps only the two photos left after the removal.
        assertEquals(2, images(rv.getChildAt(0)).getAdapter().getItemCount());
        assertEquals(2, images(rv.getChildAt(2)).getAdapter().getItemCount());
        waitFor(() -> ((ImageView) images(rv.getChildAt(0)).getChildAt(1).findViewById(R.id.img_feedback)).getDrawable() != null);
    }

    @Test
    public void feedbackPagesComeAfterAFailureAndRowsShowOnlyTheirOwnPhotos() throws Exception {
        for (int i = 0; i < 10; i++) { // sent from another device, without photos: two pages
            // Posts plain form fields straight to the server's feedback endpoint, with no photos.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/feedback/addFeedback").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("user_token=seed-token-1&feedback_content=" + i).getBytes());
            // Opening and closing the response stream completes each request.
            c.getInputStream().close();
        }
        CacheUtils.setString("user_token", "seed-token-1");
        RecyclerView rv = start(FeedbackActivity.class).findViewById(R.id.recycler_feedback);
        waitFor(() -> rv.getAdapter() != null);
        nextPageFailsOnce(rv);
        // The 10 rows posted above plus the user's 2 earlier rows make 12.
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(11); // the oldest: its photos; its row is reused further up
        settle();
        for (int i = 0; i < 20; i++) { // back up: rows that enter on top have no photos
            rv.scrollBy(0, -100);
            // Each row that scrolls in on top must have no image adapter, not the one its reused
            // view held for the oldest row's photos.
            assertNull(images(rv.getChildAt(0)).getAdapter());
        }
    }

    @Test
    public void feedbackRulesEmptyRefusedTextCappedAt300FourPhotosAtMost() throws Exception {
        CacheUtils.setString("user_token", "seed-token-1");
        photos("a.png", "b.png", "c.png", "d.png", "e.png");
        FeedbackAddActivity add = start(FeedbackAddActivity.class);
        tap(add, R.id.tv_next);
        // With no text, sending is refused.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        StringBuilder long301 = new StringBuilder();
        // Letters a to z repeat (i % 26) for 301 characters, one over the cap.
        for (int i = 0; i < 301; i++) long301.append((char) ('a' + i % 26));
        type(add, R.id.et_content, long301.toString());
        assertEquals("您最多只能输入300字", ShadowToast.getTextOfLatestToast());
        // The field keeps only the first 300 characters, and the counter drops to 0.
        assertEquals(long301.substring(0, 300), text(add, R.id.et_content));
        assertEquals("您还能输入0个字", text(add, R.id.tv_word));

        // Three photos are chosen with room for 4, so the add button stays.
        pick(add, 4, "a.png", "b.png", "c.png");
        assertEquals(View.VISIBLE, add.findViewById(R.id.img_add).getVisibility());
        // One slot is left, so the picker limit is 1. Of d and e only one is taken, the toast
        // reports the limit, and the add button hides at 4 photos.
        pick(add, 1, "d.png", "e.png");
        assertEquals("最多只能选择1张", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, add.findViewById(R.id.img_add).getVisibility());
        RecyclerView photos = add.findViewById(R.id.recycler_img);
        waitFor(() -> photos.getChildCount() == 4);
        // Removing a photo frees a slot; the picker limit is 1 again.
        tap(photos.getChildAt(0));
        assertEquals(View.VISIBLE, add.findViewById(R.id.img_add).getVisibility());
        pick(add, 1, "e.png");
        assertEquals(View.GONE, add.findViewById(R.id.img_add).getVisibility());
        tap(add, R.id.tv_next);
        waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));

        tap(add, R.id.tv_history);
        FeedbackActivity history = start(FeedbackActivity.class, shadowOf(add).getNextStartedActivity());
        RecyclerView rv = history.findViewById(R.id.recycler_feedback);
        // Three rows: the new feedback plus the user's two earlier ones.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        // The saved text is the 300 characters that were kept.
        assertEquals(long301.substring(0, 300), text(rv.getChildAt(0), R.id.tv_title));
        // All four photos were sent with it.
        assertEquals(4, images(rv.getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void careCopiesTheServiceAccount() {
        CareActivity care = start(CareActivity.class);
        tap(care, R.id.tv_next);
        ClipboardManager cm = (ClipboardManager) care.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800000000000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void hotSearchesGoToTheHistoryOnceAndTheHistoryIsCleared() {
        SearchActivity search = start(SearchActivity.class);
        ViewGroup hot = search.findViewById(R.id.label_hot);
        ViewGroup history = search.findViewById(R.id.label_history);
        waitFor(() -> hot.getChildCount() == 6);
        // The six hot words appear in the server's order.
        assertEquals(Arrays.asList("连衣裙", "蓝牙耳机", "口红", "运动鞋", "零食", "手机壳"), texts(hot));
        assertEquals(0, history.getChildCount());
        tap(withText(hot, "口红"));
        tap(withText(hot, "零食"));
        tap(withText(hot, "口红"));
        // The second tap on 口红 adds nothing; the history keeps the order of first taps.
        assertEquals(Arrays.asList("口红", "零食"), texts(history));

        search = start(SearchActivity.class);
        ViewGroup kept = search.findViewById(R.id.label_history);
        // The history survives into a new activity.
        assertEquals(Arrays.asList("口红", "零食"), texts(kept));
        tap(search, R.id.tv_clear);
        // Cancelling the clear dialog keeps both entries.
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertEquals(Arrays.asList("口红", "零食"), texts(kept));
        tap(search, R.id.tv_clear);
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals(0, kept.getChildCount());
        // The cleared history is also empty in a new activity.
        assertEquals(0, ((ViewGroup) start(SearchActivity.class).findViewById(R.id.label_history)).getChildCount());
    }

    @Test
    public void categoriesShowTheChosenOnesSubCategories() {
        MainNewActivity main = start(MainNewActivity.class);
        // The tab's custom view sits inside the clickable tab view, so its parent is tapped; index
        // 2 is the category tab.
        tap((View) ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView().getParent());
        RecyclerView left = main.findViewById(R.id.rv_left);
        RecyclerView right = main.findViewById(R.id.rv_right);
        waitFor(() -> texts(right).contains("连衣裙"));
        assertEquals(Arrays.asList("女装", "男装", "美妆", "数码"), texts(left));
        assertEquals(Arrays.asList("连衣裙", "T恤", "半身裙"), texts(right));
        // A category counts as highlighted when its name is drawn in white, and the first category
        // is chosen at the start.
        assertEquals(Arrays.asList("女装"), highlighted(left));

        tap(row(left, "美妆"));
        waitFor(() -> texts(right).contains("口红"));
        assertEquals(Arrays.asList("口红", "面膜", "香水"), texts(right));
        assertEquals(Arrays.asList("美妆"), highlighted(left));
        tap(row(left, "数码"));
        waitFor(() -> texts(right).contains("手机"));
        assertEquals(Arrays.asList("手机", "耳机"), texts(right));
        assertEquals(Arrays.asList("数码"), highlighted(left));
        // The icon of the second sub-category must have loaded before the row is tapped.
        waitFor(() -> ((ImageView) right.getChildAt(1).findViewById(R.id.img_icon)).getDrawable() != null);
        tap(row(right, "耳机"));
        // The toast text is compared exactly as given.
        assertEquals("402", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeTabsSearchCareAndTheCommunityTabs() {
        // The controller is kept so the same activity can be paused, resumed and recreated later.
        ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity main = c.get();
        TabLayout titles = main.findViewById(R.id.tab_title);
        ViewPager pager = main.findViewById(R.id.pager);
        // Twelve title tabs, and one pager page for each.
        assertEquals(Arrays.asList("精选", "猜你喜欢", "母婴", "食品", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"), tabs(titles));
        assertEquals(12, pager.getAdapter().getCount());
        tap(tabView(titles, 11));
        // shownPage waits until page 11 is current, added and marked visible to the user.
        assertTrue(shownPage(pager, 11) instanceof HomeFragmentItem);
        tap(main, R.id.tv_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.img_contract);
        assertEquals(CareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Bottom tab 1 hides the home titles and shows the community pager.
        tap((View) ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).getCustomView().getParent());
        assertFalse(titles.isShown());
        TabLayout community = main.findViewById(R.id.tab_layou);
        ViewPager communityPager = main.findViewById(R.id.view_pager);
        assertEquals(Arrays.asList("爆款", "趣分享", "素材", "学院"), tabs(community));
        tap(tabView(community, 3));
        shownPage(communityPager, 3);
        tap(tabView(community, 1));
        Fragment java = shownPage(communityPager, 1);
        assertTrue(java instanceof JavaFragment);
        // The inner pager uses the same ids as the outer one, so it is looked up under the
        // fragment's own view.
        TabLayout inner = java.getView().findViewById(R.id.tab_layou);
        assertEquals(Arrays.asList("早安日签", "花生说", "新人发圈"), tabs(inner));
        tap(tabView(inner, 2));
        ViewPager innerPager = java.getView().findViewById(R.id.view_pager);
        shownPage(innerPager, 2);
        c.pause().resume(); // back from another app: the chosen inner tab stays
        assertEquals(2, innerPager.getCurrentItem());
        MainNewActivity turned = c.recreate().get(); // turned: only the home screen shows, no page of a hidden one
        settle();
        // Only one fragment may be visible after the activity is recreated.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
    }

    // ---- helpers

    /** Image files in the device's Pictures folder, for the album picker. */
    private static void photos(String... names) throws Exception {
        // mkdirs creates the folder when it is missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names) {
            // Every name gets the bytes of the same orange image; the names only set what the
            // picker lists.
            try (InputStream in = ServiceTest.class.getResourceAsStream("/backend/img/orange.png")) {
                Files.write(new File(dir, name).toPath(), in.readAllBytes());
            }
        }
    }

    /** Taps the add button, checks the picker's limit, taps the named files and confirms. */
    private static void pick(Activity activity, int max, String... names) {
        tap(activity, R.id.img_add);
        // The add button starts the picker through the application context; reading the intent
        // also consumes it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, intent).setup().get();
        View root = picker.getWindow().getDecorView();
        // The title shows 0 chosen out of max. On failure the message lists every text on screen.
        assertTrue(texts(root).toString(), texts(root).contains("选择图片 0/" + max));
        // Tapping the parent of a file name selects its cell.
        for (String name : names) tap((View) withText(root, name).getParent());
        tap(withText(root, "确定"));
        // Lets the app handle the picker's result before the caller checks the form.
        settle();
    }

    /** The pager's page at the position, once the pager shows it. */
    private static Fragment shownPage(ViewPager pager, int position) {
        // The cast requires the pager to use a FragmentStatePagerAdapter, and the returned
        // fragment is the one waited on.
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        // getUserVisibleHint marks the page the pager shows, so this waits for the switch to
        // finish.
        waitFor(() -> pager.getCurrentItem() == position && page.isAdded() && page.getUserVisibleHint());
        return page;
    }

    private static RecyclerView images(View feedbackRow) {
        // The image list in each feedback row has the same id as the outer list, so the search
        // starts from the row.
        return feedbackRow.findViewById(R.id.recycler_feedback);
    }

    private static List<String> highlighted(RecyclerView left) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < left.getChildCount(); i++) {
            TextView name = left.getChildAt(i).findViewById(R.id.tv_name);
            // White text marks the chosen category; every other row is skipped.
            if (name.getCurrentTextColor() == left.getResources().getColor(R.color.white)) out.add(name.getText().toString());
        }
        return out;
    }

    private static List<String> tabs(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null title into "null", so a missing title shows up in the
        // comparison.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView rv, String text) {
        // Only the children on screen are searched, so the row must be visible; the error lists
        // what is shown.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(rv));
    }

    private static TextView withText(View view, String text) {
        // Depth-first search for a shown TextView with exactly this text; returns the first match,
        // or null when there is none.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
