// Stand-in for the cn.finalteam GalleryFinal library (not served here): the picker screen. It
// lists the *.jpg/*.jpeg/*.png files under the device's Pictures and DCIM folders (newest
// first) as rows of thumbnail + name. Single mode returns the tapped file at once; multi mode
// toggles up to the maximum and 确定 returns them. Closing without a choice reports a failure.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoPickActivity extends Activity {

    static final String EXTRA_MULTI = "multi";
    static final String EXTRA_MAX_SIZE = "max_size";
    private static final int SELECTED = Color.rgb(255, 224, 178);

    private final List<String> selected = new ArrayList<>();
    private boolean multi;
    private int maxSize;
    private boolean delivered;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multi = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, 1);
        int pad = dp(12);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad * 2, pad, pad);
        title = new TextView(this);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        if (multi) {
            Button ok = new Button(this);
            ok.setText("确定");
            ok.setOnClickListener(v -> {
                if (selected.isEmpty()) Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                else finishWith(selected);
            });
            bar.addView(ok);
        }
        root.addView(bar);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        if (files.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setPadding(pad, pad, pad, pad);
            empty.setText("没有找到图片（Pictures 和 DCIM 目录下的 jpg / png 文件）");
            list.addView(empty);
        }
        for (File file : files) list.addView(row(file));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        updateTitle();
    }

    private View row(final File file) {
        final LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;   // a thumbnail is all the row needs
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 256) opts.inSampleSize *= 2;
        thumb.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), opts));
        row.addView(thumb, new LinearLayout.LayoutParams(dp(64), dp(64)));
        TextView name = new TextView(this);
        name.setText(file.getName());
        name.setPadding(dp(12), 0, 0, 0);
        row.addView(name);
        final String path = file.getAbsolutePath();
        row.setOnClickListener(v -> {
            if (!multi) {
                finishWith(Collections.singletonList(path));
            } else if (selected.remove(path)) {
                row.setBackgroundColor(Color.TRANSPARENT);
            } else if (selected.size() >= maxSize) {
                Toast.makeText(this, "最多只能选择" + maxSize + "张", Toast.LENGTH_SHORT).show();
            } else {
                selected.add(path);
                row.setBackgroundColor(SELECTED);
            }
            updateTitle();
        });
        return row;
    }

    private void updateTitle() {
        title.setText(multi ? "选择图片 " + selected.size() + "/" + maxSize : "选择图片");
    }

    private void finishWith(List<String> paths) {
        List<PhotoInfo> picked = new ArrayList<>();
        for (String path : paths) picked.add(new PhotoInfo(path));
        delivered = true;
        GalleryFinal.deliver(picked);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();   // always closes, also when this screen is the root of its task
    }

    @Override
    public void finish() {
        if (!delivered) {   // back or closed without a choice
            delivered = true;
            GalleryFinal.deliver(null);
        }
        super.finish();
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) out.add(f);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
