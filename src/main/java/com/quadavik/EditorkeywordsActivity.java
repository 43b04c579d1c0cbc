/*
 * Lets the user edit up to five space-separated supply or demand keywords and save them to the
 * server. A TextWatcher turns each finished word into an image chip: typing a space calls
 * showKeywordSpans, which renders every word through an inflated TextView and sets it as an
 * ImageSpan over that word's characters. The save button splits the box text on spaces, checks the
 * count, removes duplicates, and builds the string in the keywords field. submitKeywords then
 * sends that string. On success it stores the string on the current user, posts a MarketAdEvent
 * and finishes. infoType, taken from the intent, decides the hint text and which user field is
 * updated.
 */
package com.quadavik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.MarketAdEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 供需关键词的编辑活动类
 */
public class EditorkeywordsActivity extends AbstractBaseActivity {
    /** 信息类型 */
    private SDRMethod    infoType;
    /** 关键词 */
    private String       keywords;
    /** 文本编辑框 */
    private EditText     editText;
    /** 顶部提示文本视图 */
    private TextView     topInfoView;
    /** 关键词列表 */
    private List<String> keywordList = new ArrayList<String>();
    String               sourceTag   = "cxs";

    /**
     * Keeps chip rendering and space cleanup in step with typing; it is attached only at the end
     * of initViews.
     */
    TextWatcher          textWatcher = new TextWatcher() {
                                         /** 光标位置 */
                                         private int selectionStart;
                                         /** 光标位置 */
                                         private int selectionEnd;

                                         @Override
                                         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                         }

                                         @Override
                                         public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             String text = editText.getText().toString().trim();
                                             // Runs only when the trimmed text is non-empty and
                                             // this change inserted at least one character, so
                                             // deletions and whitespace-only content never rebuild
                                             // the chips.
                                             if (!text.equals("") && count >= 1) {
                                                 // 判断最后输入的字符是否为空格
                                                 if (s.charAt(start) == ' ' && s.charAt(start) == ' ') {
                                                     // 如果第一个字符为空格，则不做处理
                                                     if (start == 0 || s.length() <= start - 1 && s.charAt(start - 1) != ' ') {
                                                         // A space typed at position 0 is ignored here;
                                                         // afterTextChanged removes it when it is the only
                                                         // character.
                                                         return;
                                                     }
                                                     // Any other inserted space ends the word before it,
                                                     // so all words are redrawn as chips and the caret
                                                     // moves to the end.
                                                     showKeywordSpans();
                                                 } // end if
                                             }
                                         } // end onTextChanged

                                         @Override
                                         public void afterTextChanged(Editable s) {
                                             selectionStart = editText.getSelectionStart();
                                             selectionEnd = editText.getSelectionEnd();
                                             String text = editText.getText().toString();
                                             // 如果首个字符为空格，则删除该字符
                                             int length = text.length();
                                             // A lone space, e.g. a space pressed into an empty
                                             // box, is wiped so the text never starts with a bare
                                             // space.
                                             if (length == 1 && s.charAt(0) == ' ') {
                                                 editText.setText("");
                                             } else if (length >= 2 && s.charAt(length - 1) == ' ' && s.charAt(length - 2) == ' ') {
                                                 // 如果最后输入的是两个空格，则删除最后一个
                                                 s.delete(length - 1, length);
                                                 // setText resets the caret, so it is placed again
                                                 // below; for "ab  " (length 4) the text becomes "ab
                                                 // " and the caret goes to 3, clamped to the new
                                                 // length.
                                                 editText.setText(s);
                                                 int index = length - 1;
                                                 // 如果光标起始位置超出总长度，则将光标设置在最后
                                                 if (index > editText.length()) {
                                                     index = editText.length();
                                                 }
                                                 editText.setSelection(index);
                                             }
                                         } // end afterTextChanged
                                     }; // end textWatcher

    /***
     * 显示关键词列表
     */
    private void showKeywordSpans() {
        // 清除空格
        String keywords = editText.getText().toString().replaceAll("  ", " ");
        // replaceAll merges only pairs of spaces, so three spaces still leave two and the split
        // below yields an empty word; style wraps this same collapsed string so span offsets match
        // it.
        SpannableStringBuilder style;
        style = new SpannableStringBuilder(keywords);
        // 获取关键词
        String[] wordList = keywords.split(" ");
        // index is the start offset of the current word; for "ab  cd" the split gives "ab", "",
        // "cd", and the spans cover 0-2 and 4-6.
        int index = 0;
        for (int i = 0; i < wordList.length; i++) {
            String key = wordList[i];
            // An empty word stands for one extra space, so the offset moves by one without adding
            // a span.
            if (key.length() == 0) {
                index += 1;
                continue;
            }
            TextView keywords_textview = (TextView) LayoutInflater.from(editText.getContext()).inflate(R.layout.keywords_textview, null);
            keywords_textview.setText(key);
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // An UNSPECIFIED spec lets the chip take its natural size; layout then gives it real
            // bounds so the drawing cache is not empty.
            keywords_textview.measure(spec, spec);
            keywords_textview.layout(0, 0, keywords_textview.getMeasuredWidth(), keywords_textview.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(keywords_textview.getWidth(), keywords_textview.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.translate(-keywords_textview.getScrollX(), -keywords_textview.getScrollY());
            keywords_textview.draw(c);
            keywords_textview.setDrawingCacheEnabled(true);
            Bitmap cacheBmp = keywords_textview.getDrawingCache();
            // The cache is copied into a mutable bitmap before destroyDrawingCache, so the span
            // keeps its own image.
            Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
            keywords_textview.destroyDrawingCache(); // 销毁控件的cache
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), viewBmp);
            // ImageSpan draws at the drawable's bounds, so they are set to the bitmap's own size.
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
            // 替换
            style.setSpan(new ImageSpan(bitmapDrawable), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Skips the word and the single space after it.
            index += key.length() + 1;
        } // end for
        // Replaces the whole text with the spanned copy, which also drops any leftover double
        // spaces, and puts the caret at the end.
        editText.setText(style);
        editText.setSelection(editText.getText().length());
    } // end showKeywordSpans

    /***
     * “保存”按钮点击事件监听器
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Rebuilt on every click from the current box text.
            keywordList.clear();
            String[] wordList = editText.getText().toString().replaceAll("  ", " ").split(" ");
            for (int i = 0; i < wordList.length; i++) {
                String key = wordList[i];
                if (key.length() != 0) {
                    // Each word keeps a trailing space, so joining them later gives "a b " rather
                    // than "ab".
                    keywordList.add(key + " ");
                }
            }
            if (keywordList.isEmpty()) {
                Toast.makeText(EditorkeywordsActivity.this, R.string.tips_can_not_input_empty_supply_demand_keyword, Toast.LENGTH_SHORT)
                        .show();
            } else if (keywordList.size() > 5) {
                // The limit is checked before duplicates are removed, so six words of which two
                // are the same are still rejected.
                Toast.makeText(EditorkeywordsActivity.this, R.string.tips_supply_demand_keyword_can_over_5_words, Toast.LENGTH_SHORT).show();
            } else {
                // 删除重复字符
                List<String> allList1 = new ArrayList<String>();
                // Keeps the first copy of each word in order; "a b a" becomes "a ", "b ", so
                // keywords is "a b ".
                for (String value : keywordList) {
                    if (!allList1.contains(value)) {
                        allList1.add(value);
                    }
                }
                keywords = "";
                for (String keyword : allList1) {
                    keywords += keyword;

                }
                // 提交关键词请求
                submitKeywords();
            }
        }
    };

    /***
     * 提交关键词
     */
    private void submitKeywords() {
        // The callback is also posted as a Runnable: parsing happens in handleResponse and the UI
        // work in run().
        ApiCallback callback = new ApiCallback() {
            int    backCode;
            MarketAdBeans adBeans;

            /***
             * 解析结果
             * 
             * @param jsonObj
             *            JSON对象
             * @throws JSONException
             */
            final void parseResult(JSONObject jsonObj) throws JSONException {
                // 解析信息结果
                JSONObject result = JSONUtils.getJSONObject(jsonObj, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // A missing "back" value defaults to -1, which run() treats as a failed save.
                backCode = JSONUtils.getInt(result, "back", -1);
                adBeans = new MarketAdBeans(JSONUtils.getJSONArray(result, "AD", JSONUtils.EMPTY_JSONARRAY));
            } // end parseResult

            public void handleResponse(JSONObject response, ServiceCallback.RequestInfo requestInfo) throws Exception {
                getActivityHelper().dismissProgressDialog();
                // 解析结果
                parseResult(response);
                // Hands run() to mHandler, so messages, user updates and finish() happen there
                // rather than in the response callback.
                mHandler.post(this); // Update UI
            } // end handleResponse

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            } // end onError

            @Override
            public void onStart() {
                // The progress dialog shown here is dismissed in handleResponse; onError passes
                // the exception to the activity helper instead.
                getActivityHelper().showProgressDialog(R.string.text_saving);
            } // end onStart

            @Override
            public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                handleResponse((JSONObject) result, requestInfo);
            } // end onFinish

            @Override
            public void run() {
                // Only a positive back code counts as success; zero or negative shows the failure
                // message and leaves the screen open.
                getActivityHelper().showMessage(backCode > 0 ? R.string.text_save_successfully : R.string.text_save_failure);
                if (backCode > 0) { // 保存成功
                    // The saved string, trailing space included, goes to the field matching
                    // infoType; any other infoType updates neither field.
                    if (SDRMethod.SUPPLY_KEYDOWN.equals(infoType)) { // 供应关键词修改
                        EventTracker.trackEvent(EditorkeywordsActivity.this, "EditUGCTag", "编辑供应关键字");
                        // 保存数据
                        getCurrentUser().supply_keywords = keywords;
                    } else if (SDRMethod.DEMAND_KEYDOWN.equals(infoType)) { // 需求关键词修改
                        EventTracker.trackEvent(EditorkeywordsActivity.this, "EditUGCTag", "编辑需求关键字");
                        // 保存数据
                        getCurrentUser().demand_keywords = keywords;
                    }
                    // Sends the ad list parsed from the same response to EventBus subscribers
                    // before closing.
                    EventBus.getDefault().post(new MarketAdEvent(adBeans));
                    finish();
                }
            } // end run
        };

        // 提交请求
        getAppService().saveKeywords(infoType, keywords, 0, callback);
    }

    public void initViews() {
        // 初始化顶部信息
        topInfoView = (TextView) findViewById(R.id.tx_ketwords);
        // Picks the hint text for supply or demand; with any other infoType the view keeps its
        // layout text.
        if (SDRMethod.SUPPLY_KEYDOWN.equals(infoType)) {
            topInfoView.setText(getResources().getString(R.string.text_keywords_top_info_s));
        } else if (SDRMethod.DEMAND_KEYDOWN.equals(infoType)) {
            topInfoView.setText(getResources().getString(R.string.text_keywords_top_info_d));
        }
        // 初始化文本编辑框
        editText = (EditText) findViewById(R.id.editText_ketwords);

        // Cuts the incoming keywords to the first five split tokens, each followed by one space;
        // "a b c d e f" becomes "a b c d e ".
        if (StringUtils.isNotEmpty(keywords)) {
            String[] wordList = keywords.split(" ");
            keywords = "";
            for (int i = 0; i < wordList.length; i++) {
                if (i > 4) {
                    // 滤掉5个以后的关键词
                    break;
                }
                keywords += wordList[i] + ' ';
            }
            editText.setText(keywords);
            // Chips are drawn before the watcher is attached, so these setText calls do not run
            // the watcher.
            showKeywordSpans();
        }
        // Added last so that later edits start chip and space handling.
        editText.addTextChangedListener(textWatcher);
    }

    /***
     * 获取活动结束动画动作
     * 
     * @return int 动画动作ID
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    } // end getActivityFinishAnimationAction

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs.
        super.setContentView(R.layout.editor_keywords);
        super.onCreate(savedInstanceState);

        // SDRMethod.valueOf throws if the extra is missing or is not a constant name.
        infoType = SDRMethod.valueOf(getIntent().getStringExtra("extra_infoType"));
        keywords = getIntent().getStringExtra("extra_keywords");
        // 初始化导航栏
        getNavigationBarHelper().titleView.setText(R.string.text_keywords_title);
        getNavigationBarHelper().refresh();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        // 隐藏右侧按钮
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        // 显示保存按钮
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
        // The text button on the right acts as the save button.
        getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);

        // Called last because it reads infoType and keywords set just above.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
