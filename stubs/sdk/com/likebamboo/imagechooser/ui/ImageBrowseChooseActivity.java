// Stand-in for the image chooser library's preview screen: shows "extra_images" from
// "extra_index" (a tap shows the next one); unless "extra_show_bottom" is false it can make the
// shown image the cover or delete it. The result always holds the remaining images
// ("gallery_list") and the cover's index ("front_index").
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageBrowseChooseActivity extends Activity {

    private ArrayList<String> images;
    private int index;
    private int frontIndex;
    private TextView positionView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        ArrayList<String> given = in.getStringArrayListExtra("extra_images");
        images = given != null ? new ArrayList<String>(given) : new ArrayList<String>();
        index = Math.max(0, Math.min(in.getIntExtra("extra_index", 0), images.size() - 1));
        frontIndex = in.getIntExtra("front_index", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        positionView = new TextView(this);
        root.addView(positionView);
        imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!images.isEmpty()) {
                    index = (index + 1) % images.size();
                    show();
                }
            }
        });
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (in.getBooleanExtra("extra_show_bottom", true)) {
            LinearLayout bottom = new LinearLayout(this);
            Button cover = new Button(this);
            cover.setText("设为封面");
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!images.isEmpty()) {
                        frontIndex = index;
                        show();
                    }
                }
            });
            bottom.addView(cover);
            Button delete = new Button(this);
            delete.setText("删除");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (images.isEmpty()) {
                        return;
                    }
                    images.remove(index);
                    if (index < frontIndex) {
                        frontIndex--;
                    } else if (index == frontIndex) {
                        frontIndex = 0;
                    }
                    index = Math.max(0, Math.min(index, images.size() - 1));
                    show();
                }
            });
            bottom.addView(delete);
            root.addView(bottom);
        }
        setContentView(root);
        show();
    }

    private void show() {
        if (frontIndex < 0 || frontIndex >= images.size()) {
            frontIndex = 0;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", images)
                .putExtra("front_index", frontIndex));
        imageView.setImageBitmap(null);
        if (images.isEmpty()) {
            positionView.setText("0/0");
            return;
        }
        positionView.setText((index + 1) + "/" + images.size() + (index == frontIndex ? " 封面" : ""));
        final String path = images.get(index);
        if (!path.startsWith("http")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path.startsWith("file:") ? Uri.parse(path).getPath() : path));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream stream = new URL(path).openStream();
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (Exception e) {
                    // the image stays empty
                }
                final Bitmap loaded = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(images.isEmpty() ? null : images.get(index))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }.start();
    }
}
