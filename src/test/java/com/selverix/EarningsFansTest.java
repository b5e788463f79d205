/*
 * Robolectric tests that drive the earnings, earnings-record, withdraw, withdrawal-record, fans
 * and invite screens as seeded users, each signed in by storing a token under "user_token" in
 * CacheUtils before its screen starts. Each test waits until loaded figures appear, then reads
 * shown text, dialogs, toasts and started intents and compares them with seeded values. The paging
 * checks use LoadingDialog instances as a count of list requests, so requests(), loading() and
 * loadToTheEnd rely on every list request showing one such dialog. Changing the token during a
 * test changes what the screen's later requests get back.
 */
package com.selverix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selverix.Activity.MainNewActivity;
import com.selverix.Activity.fans.FansActivity;
import com.selverix.Activity.fans.FansPageActivity;
import com.selverix.Activity.fans.InvitationActivity;
import com.selverix.Activity.gold.CashActivity;
import com.selverix.Activity.gold.CashPageActivity;
import com.selverix.Activity.gold.GoldActivity;
import com.selverix.Activity.gold.GoldPageActivity;
import com.selverix.Fragment.MineFragment;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Earnings, earnings records, withdraw, withdrawal records, fans, invite; paging and the
 * fans count.
 */
public class EarningsFansTest extends AppTest {

    /** Seed user 1 (小橙): balance 128.50, Alipay bound, invite code XC0001, fans 2..6. */
    private static final String ME = "seed-token-1";

    // ---- earnings
    @Test
    public void earningsOverviewShowsTheFiguresOfTheRecordsAndExplainsThem() {
        CacheUtils.setString("user_token", ME);
        GoldActivity a = start(GoldActivity.class);
        // Waiting on the total first makes sure the loaded figures are on screen before the
        // fixed-text assertions below read them.
        waitFor(() -> str(a, R.id.tv_gold).equals("￥ 84.50")); // every valid record
        // Today has 4 records (one refunded); the seed's records of days 1-3 of this month fall on
        // today while today is not past their day: {day, fee}, a negative fee for a refunded order.
        int count = 4, day = LocalDate.now().getDayOfMonth();
        // Today's own records start the sums: the estimate counts every fee and the valid total
        // leaves out the refunded one. The seed's early-month records are added only while today's
        // day of month is not past theirs.
        BigDecimal estimate = new BigDecimal("11.70"), valid = new BigDecimal("9.70");
        String[][] early = {{"1", "8.80"}, {"1", "4.20"}, {"2", "6.00"}, {"2", "-1.90"}, {"3", "3.30"}};
        for (String[] r : early) {
            // On day 2, for example, the day-1 rows are skipped and 6.00, -1.90 and 3.30 are
            // added. That gives a count of 7, an estimate of 11.70+6.00+1.90+3.30 = 22.90 and a
            // valid total of 9.70+6.00+3.30 = 19.00.
            if (Integer.parseInt(r[0]) < day) continue;
            BigDecimal fee = new BigDecimal(r[1]);
            count++;
            // A refund still counts toward the estimate by its size, but only positive fees count
            // toward the valid total.
            estimate = estimate.add(fee.abs());
            if (fee.signum() > 0) valid = valid.add(fee);
        }
        assertEquals("账户余额（元）：￥ 128.50", str(a, R.id.tv_fee));
        assertEquals(asList("上月结算收益", "￥ 32.00"), texts(a.findViewById(R.id.include_last_month_fee)));
        assertEquals(asList("本月预估收益", "￥ 35.90"), texts(a.findViewById(R.id.include_now_month_fee)));
        assertEquals(asList("上月预估收益", "￥ 36.00"), texts(a.findViewById(R.id.include_last_month_estimate)));
        assertEquals(asList("付款笔数", "" + count), texts(a.findViewById(R.id.include_today_pay_count)));
        // All the BigDecimals have scale 2 and add keeps that scale, so the text keeps two
        // decimals, as in "￥ 22.90".
        assertEquals(asList("预估收益", "￥ " + estimate), texts(a.findViewById(R.id.include_today_estimate_fee)));
        assertEquals(asList("其它", "￥ " + valid), texts(a.findViewById(R.id.include_today_other)));

        // Each include's tv_top title opens its own explanation dialog, and explains closes it
        // again before the next tap.
        explains(top(a, R.id.include_last_month_fee), "上月结算收益", "上个月内确认收货的订单收益，每月25日结算后，将转入到余额中");
        explains(top(a, R.id.include_now_month_fee), "本月预估收益", "本月内创建的所有订单预估收益");
        explains(top(a, R.id.include_last_month_estimate), "上月预估收益", "上月内创建的所有订单预估收益");
        explains(top(a, R.id.include_today_pay_count), "今日付款笔数", "所有付款的订单数量，包含有效订单和失效订单");
        explains(top(a, R.id.include_today_estimate_fee), "今日预估收益", "今天创建的所有订单预估收益");
    }

    // ---- earnings records
    @Test
    public void earningsRecordsComePageByPageAndByTheChosenMonth() throws Exception {
        CacheUtils.setString("user_token", ME);
        GoldPageActivity a = start(GoldPageActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler);
        // A non-null adapter marks the first page's arrival, and that page holds 10 rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        nextPageFailsOnce(list);
        // After the one failed request, asking again brings the second page of 6 rows, for 10 + 6
        // = 16.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        // A third request that comes back empty shows there are no more rows than these 16.
        loadToTheEnd(list, 16);
        List<String> rows = new ArrayList<>(), times = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            // A row's texts come in the order name, time, fee, so index 0 and 2 form the key and
            // index 1 the time.
            List<String> row = texts(row(list, i)); // name, time, fee
            rows.add(row.get(0) + " " + row.get(2));
            times.add(row.get(1));
        }
        // Times are compared as strings, so newest-first holds only while the time text sorts
        // lexically in time order.
        assertNewestFirst(times);
        assertSameInAnyOrder(rows, "阿木 ￥ 3.20", "小林 ￥ 1.50", "小橙 ￥ 5.00", "糖糖 ￥ 2.00", "桔子 ￥ 8.80", "小橙 ￥ 4.20",
                "大熊 ￥ 6.00", "阿木 ￥ 1.90", "小林 ￥ 3.30", "小橙 ￥ 12.00", "阿木 ￥ 7.50", "桔子 ￥ 4.00",
                "糖糖 ￥ 9.90", "小橙 ￥ 2.60", "阿木 ￥ 15.00", "大熊 ￥ 5.50");

        explains(a.findViewById(R.id.img_question), "收益结算", "这里的收益结算记录是确认收货的订单收益。");

        YearMonth last = YearMonth.now().minusMonths(1);
        // The old adapter is kept so the wait below can tell when the month switch has replaced
        // the list.
        RecyclerView.Adapter<?> before = list.getAdapter();
        settle();
        tap(a, R.id.img_month);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        // The first wheel is the year and the second the month. Last month's value may also fall
        // in last year.
        wheels.get(0).setValue(last.getYear());
        wheels.get(1).setValue(last.getMonthValue());
        tap(word(picker, "确定"));
        // YearMonth prints as yyyy-MM, so both the title and the row times are matched against
        // that prefix.
        assertEquals(last + " 收益", str(a, R.id.tv_title));
        waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
        rows.clear();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> row = texts(row(list, i));
            // The time text is the assertion message, so a failure names the row that falls
            // outside the chosen month.
            assertTrue(row.get(1), row.get(1).startsWith(last.toString()));
            rows.add(row.get(0) + " " + row.get(2));
        }
        assertSameInAnyOrder(rows, "小橙 ￥ 12.00", "阿木 ￥ 7.50", "桔子 ￥ 4.00", "糖糖 ￥ 9.90", "小橙 ￥ 2.60");

        tap(a, R.id.img_month); // a month without records shows none
        picker = ShadowDialog.getLatestDialog();
        // Only the year wheel is moved, to a year before any seeded record, so the request comes
        // back empty.
        views(picker.getWindow().getDecorView(), NumberPicker.class).get(0).setValue(last.getYear() - 1);
        tap(word(picker, "确定"));
        toast("没有更多数据");
        // An empty answer leaves the list with no rows instead of keeping the previous month's
        // rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // ---- withdraw
    @Test
    public void withdrawRefusesBadAmountsThenLowersTheBalanceAndKeepsTheRecord() {
        CacheUtils.setString("user_token", ME);
        CashActivity a = start(CashActivity.class);
        waitFor(() -> str(a, R.id.tv_cash).equals("￥ 128.50"));
        assertEquals("zhangsan@example.com", str(a, R.id.tv_zfb));
        assertEquals("张三", str(a, R.id.tv_name));
        assertEquals("110101199001011234", str(a, R.id.tv_card));

        // An empty amount is refused before any request is made.
        tap(a, R.id.tv_next);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 128.51 is one cent more than the 128.50 balance.
        type(a, R.id.et_cash, "128.51");
        settle();
        tap(a, R.id.tv_next);
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion cannot pass on the identical message left by
        // the step before.
        ShadowToast.reset();
        // A lone decimal point is not a number and gets the same message as an amount that is too
        // large.
        type(a, R.id.et_cash, ".");
        tap(a, R.id.tv_next);
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        settle();
        // None of the refused amounts opened another screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.et_cash, "28.50");
        tap(a, R.id.tv_next);
        // Peeking leaves the intent in place for follow to take and start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        CashPageActivity records = follow(a, CashPageActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() > 0);
        // Three rows: the new 28.50 plus the seed's two earlier withdrawals of 20.00 and 50.00.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("￥ 28.50", text(row(list, 0), R.id.tv_fee));
        // The row shows the Alipay icon because the user withdraws to the bound Alipay account.
        assertEquals(R.mipmap.icon_zfb, icon(row(list, 0)));

        CashActivity again = start(CashActivity.class);
        // A freshly started screen loads 128.50 - 28.50 = 100.00, so the lower balance comes from
        // the server and not from the old screen.
        waitFor(() -> str(again, R.id.tv_cash).equals("￥ 100.00"));
    }

    // ---- withdrawal records
    @Test
    public void withdrawalRecordsComePageByPageWithTheIconOfTheirType() throws Exception {
        Map<String, Integer> icons = new HashMap<>();
        icons.put("￥ 20.00", R.mipmap.icon_wx); // the seed's WeChat withdrawal
        icons.put("￥ 50.00", R.mipmap.icon_zfb);
        for (int i = 1; i <= 10; i++) { // ten more, so that there are two pages
            // The amount is padded to two decimals: i = 1 gives "1.01" and i = 10 gives "1.10", so
            // every fee text is unique and can serve as a map key.
            String money = "1." + (i < 10 ? "0" + i : i);
            withdraw(money, i % 2);
            // Odd i sends cash_type 1 and expects the Alipay icon, even i sends 0 and expects the
            // WeChat icon.
            icons.put("￥ " + money, i % 2 == 0 ? R.mipmap.icon_wx : R.mipmap.icon_zfb);
        }
        CacheUtils.setString("user_token", ME);
        CashPageActivity a = start(CashPageActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter() != null);
        // The 2 seeded plus 10 new withdrawals make 12 rows, so the first page of 10 leaves a
        // second page of 2.
        assertEquals(10, list.getAdapter().getItemCount());
        CacheUtils.setString("user_token", "gone"); // signed out elsewhere: page 2 is refused, then asked again
        // Reaching row 9 asks for page 2 with the invalid token, and that request is refused.
        list.scrollToPosition(9);
        toast("登录已失效，请重新登录");
        CacheUtils.setString("user_token", ME);
        // Scrolling up and then back down to the end is what asks for page 2 again, now with a
        // valid token.
        list.scrollBy(0, -500);
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        loadToTheEnd(list, 12);
        Map<String, Integer> shown = new HashMap<>();
        List<String> times = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            View row = row(list, i);
            shown.put(text(row, R.id.tv_fee), icon(row));
            times.add(text(row, R.id.tv_time));
        }
        // Each fee text maps to the icon resource its row was drawn with, so a wrong type on any
        // row breaks the map equality.
        assertEquals(icons, shown);
        assertNewestFirst(times);
    }

    // ---- fans
    @Test
    public void fansTabsEachListTheirOwnFansAndAFanWithFansOpensTheirList() {
        CacheUtils.setString("user_token", ME);
        FansActivity a = start(FansActivity.class);
        TabLayout tabs = a.findViewById(R.id.tab_title);
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Tab 0 lists all five fans, tab 1 the two direct ones and tab 2 the three recommended
        // ones, each newest first.
        List<List<String>> expected = asList(asList("大熊", "糖糖", "小林", "桔子", "阿木"), // newest first
                asList("桔子", "阿木"), asList("大熊", "糖糖", "小林"));
        // Going from the last tab back to the first makes every tap a real switch away from the
        // tab shown at start, and it ends on tab 0.
        for (int tab = 2; tab >= 0; tab--) {
            assertEquals(asList("全部", "直邀", "推荐").get(tab), tabs.getTabAt(tab).getText());
            tap(tabView(tabs, tab));
            assertEquals(tab, pager.getCurrentItem());
            RecyclerView list = fans(pager, tab);
            int size = expected.get(tab).size();
            // The expected size is part of the wait, since the adapter can exist before its rows
            // arrive.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < size; i++) names.add(text(row(list, i), R.id.tv_name));
            assertEquals(expected.get(tab), names);
        }
        // The recreated activity must show tab 0's names again from its restored state. The checks
        // after it use the original activity and pager.
        FansActivity turned = Robolectric.buildActivity(FansActivity.class).setup().recreate().get(); // restored tabs keep their lists
        waitFor(() -> texts(turned.findViewById(R.id.view_pager)).containsAll(expected.get(0)));
        View amu = row(fans(pager, 0), 4);
        // The first two texts of a fan row are the name and the masked phone number.
        assertEquals(asList("阿木", "138****0002"), texts(amu).subList(0, 2));
        tap(amu);
        FansPageActivity page = follow(a, FansPageActivity.class);
        assertEquals("阿木", str(page, R.id.tv_top));
        RecyclerView list = page.findViewById(R.id.recycler_fans);
        // 阿木 has two fans of their own, the same count the fans-count test expects to see as "推荐 2
        // 人".
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("糖糖", text(row(list, 0), R.id.tv_name));
        assertEquals("小林", text(row(list, 1), R.id.tv_name));
    }

    // ---- invite
    @Test
    public void inviteShowsTheStoredCodeAndAQrCodeOfIt() throws Exception {
        CacheUtils.setString("user_token", ME);
        MainNewActivity main = start(MainNewActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The tab's custom view sits inside the tab view, and tapping that parent selects the tab.
        tap((View) tabs.getTabAt(3).getCustomView().getParent());
        View mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) mine = f.getView();
        // The copy is effectively final, so the wait lambda can read it.
        View page = mine;
        waitFor(() -> text(page, R.id.tv_code).equals("XC0001"));
        // Activities started earlier are cleared so that follow picks up the invite screen.
        shadowOf(main).clearNextStartedActivities();
        tap(page.findViewById(R.id.include_invite));
        InvitationActivity invite = follow(main, InvitationActivity.class);
        assertEquals("邀请码：XC0001", str(invite, R.id.tv_name));

        // The QR image is read back as ARGB pixels, binarized and decoded with ZXing, so the test
        // checks the encoded content and not only that a bitmap was set.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("XC0001", new QRCodeReader().decode(image).getText());

        // This screen is destroyed right after the Mine tab is selected, before its figures can
        // arrive.
        ActivityController<MainNewActivity> left = Robolectric.buildActivity(MainNewActivity.class).setup();
        ((TabLayout) left.get().findViewById(R.id.tabLayout)).getTabAt(3).select();
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.destroy(); // left before the user's figures came: no network error is told
        settle();
        // A request that finishes after the screen is gone must not show an error toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- rules
    /** Each page is asked for once, the next only when the list's end is reached, none after an empty page. */
    @Test
    public void pagingAsksPageAfterPageAndStopsAtTheEnd() {
        CacheUtils.setString("user_token", ME);
        GoldPageActivity a = start(GoldPageActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter() != null);
        settle();
        // Counts are taken after settle so a second request for the first page would show up here.
        assertEquals(1, requests());
        assertEquals(10, list.getAdapter().getItemCount());
        // Three requests in all: page 1 with 10 rows, page 2 with 6, and page 3 empty.
        loadToTheEnd(list, 16); // page 2 (6 rows), page 3 (empty: the end)
        assertEquals(3, requests());
        for (int i = 0; i < 2; i++) { // the user swipes back up and down to the end again
            list.scrollBy(0, -500);
            list.scrollBy(0, 5000);
            settle();
        }
        // After the empty page, further scrolls to the end ask for nothing more.
        assertEquals(3, requests());
        assertEquals(16, list.getAdapter().getItemCount());

        // a user with no records: asked once, told so, and no list to page through
        CacheUtils.setString("user_token", "seed-token-6");
        // seed-token-6 belongs to a user with no earnings records.
        GoldPageActivity none = start(GoldPageActivity.class);
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // An empty first page leaves the list without an adapter, not with an empty one.
        assertNull(((RecyclerView) none.findViewById(R.id.recycler)).getAdapter());
        // Shown dialogs pile up across the whole test, so this user's single request takes the
        // total from 3 to 4.
        assertEquals(4, requests());
    }

    /** "推荐 N 人" shows only for a fan with fans of their own, and only such a row opens a list. */
    @Test
    public void fansCountShowsAndOpensOnlyForFansWithFans() throws Exception {
        CacheUtils.setString("user_token", ME);
        FansActivity a = start(FansActivity.class);
        RecyclerView list = fans(a.findViewById(R.id.view_pager), 0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // While offline, each scroll to the end must ask again and show the busy toast, twice
        // over, instead of giving up after one failure.
        offline(); // a failed next page is asked for again at the next end of the list
        for (int i = 0; i < 2; i++) {
            list.scrollBy(0, 5000);
            toast("网络繁忙，请稍后重试");
            list.scrollBy(0, -5000);
        }
        online();
        Map<String, String> counts = new HashMap<>();
        counts.put("阿木", "推荐 2 人");
        counts.put("桔子", "推荐 1 人");
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            String name = text(row, R.id.tv_name), count = counts.get(name);
            TextView shown = row.findViewById(R.id.tv_count);
            // The fan's name is the message, so a failure says which row showed the count wrongly.
            assertEquals(name, count == null ? View.GONE : View.VISIBLE, shown.getVisibility());
            if (count != null) assertEquals(count, shown.getText().toString());
            tap(row);
            Intent next = shadowOf(a).getNextStartedActivity();
            // Only rows with a count start another screen, and its intent carries the fan's name
            // as user_name.
            assertEquals(name, count != null, next != null);
            if (next != null) assertEquals(name, next.getStringExtra("user_name"));
            // level icon by grade: 桔子 has grade 2, the others 0
            assertEquals(name, name.equals("桔子") ? R.mipmap.icon_level_2 : R.mipmap.icon_level_0,
                    shadowOf(((ImageView) row.findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId());
        }
    }

    /** A withdrawal the server refuses is told by its message and opens no records screen. */
    @Test
    public void withdrawRefusedByTheServerShowsWhyAndKeepsTheBalance() {
        // This user has ￥ 10.00 and no Alipay account, so the server refuses an amount that is
        // otherwise valid.
        CacheUtils.setString("user_token", "seed-token-2"); // 阿木: ￥ 10.00, no Alipay account bound
        CashActivity a = start(CashActivity.class);
        waitFor(() -> str(a, R.id.tv_cash).equals("￥ 10.00"));
        assertEquals("", str(a, R.id.tv_zfb));
        type(a, R.id.et_cash, "5");
        tap(a, R.id.tv_next);
        // The toast text comes from the server's refusal, not from a check on the phone.
        waitFor(() -> "请先绑定支付宝".equals(ShadowToast.getTextOfLatestToast()));
        // Zero is refused locally, just like an empty or non-numeric amount.
        type(a, R.id.et_cash, "0");
        settle();
        tap(a, R.id.tv_next);
        waitFor(() -> "请输入正确的提现金额".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        CashActivity again = start(CashActivity.class);
        // Loading again still shows ￥ 10.00, so neither refused request changed the balance.
        waitFor(() -> str(again, R.id.tv_cash).equals("￥ 10.00"));
    }

    // ---- helpers
    private static String str(Activity a, int id) {
        // The view at id must be a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View top(Activity a, int include) {
        // Each include holds its own tv_top, so the lookup is scoped to that include first.
        return a.findViewById(include).findViewById(R.id.tv_top);
    }

    /** Taps the title, checks the explanation dialog and closes it with its one button. */
    private static void explains(View title, String heading, String message) {
        tap(title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(heading, dialog.isShowing());
        assertEquals(asList(heading, message, "知道啦"), texts(dialog.getWindow().getDecorView()));
        tap(word(dialog, "知道啦"));
        assertFalse(dialog.isShowing());
    }

    private static TextView word(Dialog dialog, String text) {
        // Views are searched depth first from the dialog's decor view, and the first exact text
        // match wins.
        for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(text)) return t;
        }
        // An AssertionError makes a missing button fail the test with the text it was looking for.
        throw new AssertionError("no " + text);
    }

    private static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // The root is checked before its children, so the result lists matching views in
        // depth-first order starting with the root.
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return out;
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The main looper is idled so that the scroll lays out the row. Otherwise
        // findViewHolderForAdapterPosition can return null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the end until the list holds all rows and the empty page after them was asked for. */
    private static void loadToTheEnd(RecyclerView list, int rows) {
        // Five rounds at most, so a list that never stops growing cannot loop forever.
        for (int page = 0; page < 5; page++) {
            int asked = requests(), had = list.getAdapter().getItemCount();
            list.scrollToPosition(had - 1);
            // Each round waits for a new request to start and for every loading dialog to close
            // before it counts rows.
            waitFor(() -> requests() > asked && !loading());
            // A round that adds no rows means the empty last page was reached.
            if (list.getAdapter().getItemCount() == had) break;
        }
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** Requests made by the list screens: each shows a loading dialog. */
    private static int requests() {
        int n = 0;
        // Every LoadingDialog ever shown counts, even ones already dismissed, so the number only
        // grows over a test.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog) n++;
        return n;
    }

    private static boolean loading() {
        // True while any LoadingDialog is still on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog && d.isShowing()) return true;
        return false;
    }

    private static void assertNewestFirst(List<String> times) {
        List<String> sorted = new ArrayList<>(times);
        // Sorting a copy in reverse string order and comparing it with the original checks that
        // the times are in descending order.
        sorted.sort(Collections.reverseOrder());
        assertEquals(sorted, times);
    }

    private static void assertSameInAnyOrder(List<String> shown, String... expected) {
        // The lists are sorted copies, so a duplicate must appear the same number of times in both
        // lists.
        List<String> a = new ArrayList<>(shown), b = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(a);
        Collections.sort(b);
        assertEquals(b, a);
    }

    private static int icon(View row) {
        // The icon is identified by the resource id its drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId();
    }

    /** A withdrawal made by user 1 elsewhere (another device): a plain request to the stand-in. */
    private void withdraw(String money, int type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/cash/cashPay").openConnection();
        // Turning on output makes HttpURLConnection send a POST with the body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded with the user's token, the amount and the cash type.
            out.write(("user_token=" + ME + "&money=" + money + "&cash_type=" + type).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response also sends the request, and the JSON must report "result":1.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"result\":1"));
    }
}
