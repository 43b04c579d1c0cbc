// Stand-in for the image chooser library's gallery picker: lists the images of the camera and
// pictures folders (or the paths a test put in `paths`), lets up to "max_count" be checked and
// returns their file paths as the "gallery_list" extra.
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {

    /** When set, the picker offers these file paths instead of the folders' images. */
    public static ArrayList<String> paths;

    private final ArrayList<String> images = new ArrayList<String>();
    private int maxCount;
    private ListView listView;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra("max_count", 9);
        if (paths != null) {
            images.addAll(paths);
        } else {
            addImages(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
            addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        countView = new TextView(this);
        root.addView(countView);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, images));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MainActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
                showCount();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<String>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(images.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", chosen));
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
        showCount();
    }

    private void addImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                images.add(f.getAbsolutePath());
            }
        }
    }

    private void showCount() {
        countView.setText(images.isEmpty() ? "没有图片" : "已选 " + listView.getCheckedItemCount() + "/" + maxCount);
    }
}
