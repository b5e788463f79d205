// Stand-in for the com.huantansheng EasyPhotos library (not served here): the album screen. It
// lists the *.jpg/*.jpeg/*.png files under the device's Pictures and DCIM folders (newest first)
// as rows of thumbnail (drawn by the caller's ImageEngine) + name; tapping a row returns
// RESULT_OK with that path in the RESULT_PATHS list. Back returns RESULT_CANCELED.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds images by walking the public Pictures and DCIM folders, newest first, rather than querying
 * the media store as the library's album does, and returns the tapped path at once, with no grid,
 * multi-select or preview.
 */
public class AlbumActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = dp(12);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("相册");
        title.setTextSize(18);
        title.setPadding(pad, pad * 2, pad, pad);
        list.addView(title);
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
        for (File file : files) list.addView(row(file.getAbsolutePath(), file.getName()));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private View row(final String path, String name) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(thumb, new LinearLayout.LayoutParams(dp(64), dp(64)));
        if (EasyPhotos.imageEngine != null) EasyPhotos.imageEngine.loadPhoto(this, path, thumb);
        TextView label = new TextView(this);
        label.setText(name);
        label.setPadding(dp(12), 0, 0, 0);
        row.addView(label);
        row.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>(Collections.singletonList(path));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EasyPhotos.RESULT_PATHS, paths));
            finish();
        });
        return row;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) out.add(f);
        }
    }

    @Override
    public void onBackPressed() {
        finish();   // always closes, also when this screen is the root of its task
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
