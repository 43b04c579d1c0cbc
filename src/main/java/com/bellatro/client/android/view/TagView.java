/*
 * Arranges child views in wrapping lines and fills itself with clickable TextView tags built from
 * IndustryUniteCodeNew lists. Each add*Data method clears the children, inflates one tag per item,
 * styles it as selected or not, and wires a click handler that reports codes through one of three
 * listener interfaces. The multi-select builders also write the selection into each item's isCheck
 * flag, so the caller's objects carry that state. onMeasure measures every visible child, breaks
 * lines along the main axis and stores each child's offset in its LayoutParams; onLayout then only
 * places children at those stored offsets, so it relies on a measure pass having run first.
 * restBusinessUI, setSelectUI and setSelectUiMainSales restyle existing children by resetting all
 * of them or by matching their displayed text.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;

import java.util.ArrayList;

/**
 * <P>
 * 标签容器
 * <P>
 * @explain 添加分类标签
 *
 */
public class TagView extends ViewGroup {

    /**
     * Values for orientation; onMeasure treats anything other than HORIZONTAL as vertical, so
     * lines then run top to bottom and wrap into new columns.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Pseudo codes that addMainSalesData passes to BusinessCheckListener for its leading and
     * trailing fixed tags, so a listener can tell them apart from item codes.
     */
    public static final String MY_BUSINESS = "99";   //  我的业务标签
    public static final String MORE_BUSINESS = "100";   //  更多业务标签

    /**
     * Default gaps in pixels, used for every child whose LayoutParams has no spacing of its own;
     * readStyleParameters overwrites these initial zeros.
     */
    public int horizontalSpacing = 0;
    public int verticalSpacing = 0;
    public int orientation = HORIZONTAL;
    /**
     * When true, drawChild overlays arrows for each child's spacing and a short red bar where a
     * child forces a new line.
     */
    public boolean debugDraw = false;
    protected int line;

    public TagView(Context context) {
        super(context);
        readStyleParameters(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleParameters(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleParameters(context, attrs);
    }

    /**
     * Each call builds a new Paint with a 2-pixel stroke, and drawDebugInfo makes three of them
     * per child on every draw.
     */
    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        return paint;
    }

    private void drawDebugInfo(Canvas canvas, View child) {
        if (!debugDraw)
            return;
        final int radius = 6;
        Paint spacingPaint = createPaint(0xffffff00);
        Paint defaultSpacingPaint = createPaint(0xff00ff00);
        Paint newLinePaint = createPaint(0xffff0000);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // A per-child spacing draws a yellow arrow across the gap to the right of the child; the
        // green arrow for the view-wide default shows only when the child has none.
        if (lp.horizontalSpacing > 0) {
            final float x = child.getRight();
            final float y = child.getTop() + child.getHeight() / 2.0f;
            canvas.drawLine(x, y, x + lp.horizontalSpacing, y, spacingPaint);
            canvas.drawLine(x + lp.horizontalSpacing - 4.0f, y - 4.0f, x
                    + lp.horizontalSpacing, y, spacingPaint);
            canvas.drawLine(x + lp.horizontalSpacing - 4.0f, y + 4.0f, x
                    + lp.horizontalSpacing, y, spacingPaint);
        } else if (horizontalSpacing > 0) {
            final float x = child.getRight();
            final float y = child.getTop() + child.getHeight() / 2.0f;
            canvas.drawLine(x, y, x + horizontalSpacing, y, defaultSpacingPaint);
            canvas.drawLine(x + horizontalSpacing - 4.0f, y - 4.0f, x
                    + horizontalSpacing, y, defaultSpacingPaint);
            canvas.drawLine(x + horizontalSpacing - 4.0f, y + 4.0f, x
                    + horizontalSpacing, y, defaultSpacingPaint);
        }
        // Same rule for the gap below the child, with the arrow pointing down.
        if (lp.verticalSpacing > 0) {
            final float x = child.getLeft() + child.getWidth() / 2.0f;
            final float y = child.getBottom();
            canvas.drawLine(x, y, x, y + lp.verticalSpacing, spacingPaint);
            canvas.drawLine(x - 4.0f, y + lp.verticalSpacing - 4.0f, x, y
                    + lp.verticalSpacing, spacingPaint);
            canvas.drawLine(x + 4.0f, y + lp.verticalSpacing - 4.0f, x, y
                    + lp.verticalSpacing, spacingPaint);
        } else if (verticalSpacing > 0) {
            final float x = child.getLeft() + child.getWidth() / 2.0f;
            final float y = child.getBottom();
            canvas.drawLine(x, y, x, y + verticalSpacing, defaultSpacingPaint);
            canvas.drawLine(x - 4.0f, y + verticalSpacing - 4.0f, x, y
                    + verticalSpacing, defaultSpacingPaint);
            canvas.drawLine(x + 4.0f, y + verticalSpacing - 4.0f, x, y
                    + verticalSpacing, defaultSpacingPaint);
        }
        // Marks a forced line break where the line starts: a vertical tick on the left edge in
        // horizontal mode, a horizontal tick on the top edge otherwise, with radius as half its
        // length.
        if (lp.newLine) {
            if (orientation == HORIZONTAL) {
                final float x = child.getLeft();
                final float y = child.getTop() + child.getHeight() / 2.0f;
                canvas.drawLine(x, y - radius, x, y + radius, newLinePaint);
            } else {
                final float x = child.getLeft() + child.getWidth() / 2.0f;
                final float y = child.getTop();
                canvas.drawLine(x - radius, y, x + radius, y, newLinePaint);
            }
        }
    }

    /**
     * The child's value wins when set, and only UNSET_SPACING (-1) falls back to the view-wide
     * field. Example: a child spacing of 0 gives 0, not the default.
     */
    private int getHorizontalSpacing(LayoutParams lp) {
        return lp.hasHorizontalSpacing() ?  lp.horizontalSpacing : horizontalSpacing;
    }

    private int getVerticalSpacing(LayoutParams lp) {
        return lp.hasVerticalSpacing() ? lp.verticalSpacing : verticalSpacing;
    }

    /**
     * Indices 0 to 3 of the TagView styleable are read as horizontal spacing, vertical spacing,
     * orientation and debug flag, with defaults 0, 0, HORIZONTAL and false when absent; recycle in
     * finally returns the TypedArray even if a read throws.
     */
    private void readStyleParameters(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.TagView);
        try {
            horizontalSpacing = a.getDimensionPixelSize(0, 0);
            verticalSpacing = a.getDimensionPixelSize(1, 0);
            orientation = a.getInteger(2, HORIZONTAL);
            debugDraw = a.getBoolean(3, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * 添加产品标签数据（点击可多选）
     *
     * @param itemList 产品
     * @param selectKeys  选中的码值
     * @param listener 选择监听器
     */
    public void addBusinessData(ArrayList<IndustryUniteCodeNew> itemList, ArrayList<String> selectKeys, final BusinessCheckListener listener) {
        // Rebuilds from scratch. itemList must not be null, while a null selectKeys simply leaves
        // every item unchecked.
        removeAllViews();
        // 便签文本设置
        for (int i = 0; i < itemList.size(); i++) {
            final IndustryUniteCodeNew item = itemList.get(i);
            // Inflated with no parent, so the tag has no LayoutParams and addView gives it
            // generateDefaultLayoutParams, i.e. wrap_content with no spacing of its own.
            final TextView TagView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_business_tag, null);
            TagView.setText(item.name);
            addView(TagView);

            // isCheck is reset before matching, so a flag left from an earlier build or click
            // never carries over; only an exact iuCode match in selectKeys sets it.
            item.isCheck = false;
            if (selectKeys != null) {
                for (String selectString : selectKeys) {
                    if (selectString.equals(item.iuCode)) {
                        item.isCheck = true;
                        break;
                    }
                }
            }

            if (item.isCheck) {
                TagView.setTextColor(TagView.getResources().getColor(R.color.white));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_focus_background);
            } else {
                TagView.setTextColor(TagView.getResources().getColor(R.color.trend_name_color));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_nofocus_background);
            }

            // The handler captures this item, so each click flips that object's isCheck and
            // reports its code with the new value. With a null listener the click does nothing,
            // and in neither case does the tag's styling change here.
            TagView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        item.isCheck = !item.isCheck;
                        listener.onBusinessChecked(item.iuCode, item.isCheck);
                    }
                }
            });
        }
    }

    /**
     * 简介栏文本赋值
     */
    public void addData(String itemList) {
        // Splits on runs of spaces, so "a  b" gives two tags; a leading space yields an empty
        // first element that still becomes a blank tag. itemList must not be null.
        removeAllViews();
        String[] strs = itemList.split("[ ]+");
        if (strs != null) {
            for (int i = 0; i < strs.length; i++) {
                // Caps the tags at five: with seven words only indices 0 to 4 are shown, and the
                // method returns on reaching the sixth.
                if (i > 4) {
                    return;
                }
                TextView TagView = (TextView) LayoutInflater.from(
                        getContext()).inflate(R.layout.keywords_textview, null);
                TagView.setText(strs[i]);
                addView(TagView);
            }
        }
    }

    /**
     * 添加行业标签数据（点击可多选）
     */
    public void addIndustryData(ArrayList<IndustryUniteCodeNew> itemList, ArrayList<String> selectKeys, final BusinessCheckListener listener) {
        // Builds the same tags, selection and click behaviour as addBusinessData, with the same
        // null rules for itemList and selectKeys.
        removeAllViews();
        // 便签文本设置
        for (int i = 0; i < itemList.size(); i++) {
            final IndustryUniteCodeNew item = itemList.get(i);
            final TextView TagView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_business_tag, null);
            TagView.setText(item.name);
            addView(TagView);

            item.isCheck = false;
            if (selectKeys != null) {
                for (String selectString : selectKeys) {
                    if (selectString.equals(item.iuCode)) {
                        item.isCheck = true;
                        break;
                    }
                }
            }

            if (item.isCheck) {
                TagView.setTextColor(TagView.getResources().getColor(R.color.white));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_focus_background);
            } else {
                TagView.setTextColor(TagView.getResources().getColor(R.color.trend_name_color));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_nofocus_background);
            }

            // Same toggle-and-report handler as in addBusinessData, with no restyling on click.
            TagView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        item.isCheck = !item.isCheck;
                        listener.onBusinessChecked(item.iuCode, item.isCheck);
                    }
                }
            });
        }
    }

    /**
     * 添加成分或工艺标签数据（点击可多选）
     */
    public void addIngredientOrCraftData(final String iucodePrefix, ArrayList<IndustryUniteCodeNew> itemList,
                                         ArrayList<String> tempUnSelectNames, final IngredientCheckListener listener) {

        // Children are cleared before the null or empty check, so an empty list leaves the view
        // empty instead of keeping the old tags.
        removeAllViews();
        // 便签文本设置
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        // One handler serves all tags and finds the item through the R.id.tag_data tag set below.
        // Unlike the business builders it flips isCheck even when listener is null, then reports
        // the name, the code and the new state.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                IndustryUniteCodeNew item = (IndustryUniteCodeNew) view.getTag(R.id.tag_data);
                item.isCheck = !item.isCheck;
                if (listener != null) {
                    listener.onIngredientChecked(item.name, item.iuCode, item.isCheck);
                }
            }
        };

        for (int i = 0; i < itemList.size(); i++) {
            final IndustryUniteCodeNew item = itemList.get(i);
            final TextView TagView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_ingredient_tag, null);
            TagView.setText(item.name);
            addView(TagView);

            item.isCheck = false;
            // An item starts checked only if its name is in tempUnSelectNames and its iuCode
            // starts with iucodePrefix. Example: with prefix "A1" and names ["Milk"], item
            // Milk/A105 is checked and Milk/B20 is not; with an empty prefix nothing is.
            if (tempUnSelectNames != null && !tempUnSelectNames.isEmpty()) {
                for (String unSelectString : tempUnSelectNames) {
                    if (StringUtils.isNotEmpty(unSelectString) && unSelectString.equals(item.name)
                            && StringUtils.isNotEmpty(iucodePrefix) && StringUtils.isNotEmpty(item.iuCode)
                            && item.iuCode.startsWith(iucodePrefix)) {
                        item.isCheck = true;
                        break;
                    }
                }
            }

            if (item.isCheck) {
                TagView.setTextColor(TagView.getResources().getColor(R.color.white));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_focus_background);
            } else {
                TagView.setTextColor(TagView.getResources().getColor(R.color.trend_name_color));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_nofocus_background);
            }

            // Must be set before any click, since the shared handler casts this tag back to the
            // item.
            TagView.setTag(R.id.tag_data, item);
            TagView.setOnClickListener(onClickListener);
        }
    }

    /**
     * 点击事件回调
     */
    public interface BusinessCheckListener {
        public void onBusinessChecked(String code, boolean isCheck);
    }

    /**
     * 点击事件回调
     */
    public interface IngredientCheckListener {
        public void onIngredientChecked(String name, String code,
                                        boolean isSelected);
    }

    /**
     * 添加主营业务标签，首为“我的业务”，尾为“更多业务”
     */
    public void addMainSalesData(ArrayList<IndustryUniteCodeNew> itemList, final BusinessCheckListener listener) {
        // Children come out in a fixed order: the "my business" tag first, one tag per non-null
        // item, then the "more business" tag last, which setSelectUiMainSales relies on.
        removeAllViews();
        // 便签文本设置

        // 我的业务
        final TextView myTagTextView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.item_business_my_tag, null);

        myTagTextView.setText(R.string.text_my_business);
        addView(myTagTextView);

        myTagTextView.setOnClickListener(new OnClickListener() {

            // The first tag's selection lives in this handler, not in any item, so each rebuild
            // starts it at false, and restyling through setSelectUiMainSales or restBusinessUI
            // does not change it.
            boolean selected = false;

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Toggles, restyles this tag to match, and reports MY_BUSINESS with the new
                    // state; a null listener makes the tag inert.
                    selected = !selected;
                    TextView textView = (TextView) v;
                    if (selected) {
                        textView.setTextColor(v.getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.shape_business_tag_focus_background);
                    } else {
                        textView.setTextColor(textView.getResources().getColor(R.color.trend_name_color));
                        textView.setBackgroundResource(R.drawable.shape_business_tag_nofocus_background);
                    }

                    listener.onBusinessChecked(MY_BUSINESS, selected);
                }
            }
        });

        // A null itemList gives just the two fixed tags, and null entries are skipped instead of
        // producing empty tags.
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                final IndustryUniteCodeNew item = itemList.get(i);
                if (item != null) {
                    final TextView TagView = (TextView) LayoutInflater.from(getContext())
                            .inflate(R.layout.item_business_my_tag, null);
                    TagView.setText(item.name);
                    addView(TagView);

                    TagView.setTag(R.id.tag_data, item);
                    // Middle tags carry no toggle: each click reports the stored item's iuCode
                    // with false and leaves the styling unchanged.
                    TagView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                Object object = v.getTag(R.id.tag_data);
                                if (object != null && object instanceof IndustryUniteCodeNew) {
                                    listener.onBusinessChecked(((IndustryUniteCodeNew) object).iuCode, false);
                                }
                            }
                        }
                    });
                }
            }
        }

        // 更多业务
        final TextView moreTagTextView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.item_business_my_tag_more, null);

        moreTagTextView.setText(R.string.text_more_business);
        addView(moreTagTextView);

        // Reports MORE_BUSINESS, always with false.
        moreTagTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBusinessChecked(MORE_BUSINESS, false);
                }
            }
        });

    }

    /**
     * Restyles every child as unselected. It assumes all children are TextViews and leaves the
     * items' isCheck flags and the first main-sales tag's own state untouched.
     */
    public void restBusinessUI() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView TagView = (TextView) getChildAt(i);
            TagView.setTextColor(TagView.getResources().getColor(R.color.text_search_record_color));
            TagView.setBackgroundResource(R.drawable.shape_business_tag_nofocus_background);
        }
    }

    /**
     * 更新选中的UI
     */
    public void setSelectUI(String selectPorduct) {

        // Highlights every child whose text equals selectPorduct, possibly several. Children that
        // don't match keep their current style, so an old highlight stays unless restBusinessUI
        // runs first.
        for (int i = 0; i < getChildCount(); i++) {
            TextView TagView = (TextView) getChildAt(i);
            if (TagView.getText().equals(selectPorduct)) {
                TagView.setTextColor(TagView.getResources().getColor(R.color.trend_name_color));
                TagView.setBackgroundResource(R.drawable.shape_product_tag_focus_background);
            }
        }
    }

    /**
     * 更新选中的主营业务UI
     */
    public void setSelectUiMainSales(String selectPorduct) {
        // Highlights the match and unselects the others in order until it meets the "more
        // business" text, then stops; since addMainSalesData puts that tag last, every other tag
        // is handled. If selectPorduct itself equals that text, the first branch takes it and the
        // loop carries on.
        for (int i = 0; i < getChildCount(); i++) {
            TextView TagView = (TextView) getChildAt(i);
            if (TagView.getText().equals(selectPorduct)) {
                TagView.setTextColor(TagView.getResources().getColor(R.color.white));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_focus_background);
            } else {
                if (TagView.getText().equals(getContext().getString(R.string.text_more_business))) {
                    // 更多业务放置在最后，当判断是更多业务的时候，直接返回
                    return;
                }

                TagView.setTextColor(TagView.getResources().getColor(R.color.trend_name_color));
                TagView.setBackgroundResource(R.drawable.shape_business_tag_nofocus_background);
            }
        }
    }

    /**
     * 添加产品标签数据（点击单选）
     */
    public void addProductData(ArrayList<IndustryUniteCodeNew> itemList, final ProductCheckListener listener) {
        // Single-choice builder; itemList must not be null. The position goes in the view's
        // default tag and the handler reads it back.
        removeAllViews();
        // 便签文本设置
        for (int i = 0; i < itemList.size(); i++) {
            final IndustryUniteCodeNew item = itemList.get(i);
            final TextView TagView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_product_tag, null);
            TagView.setText(item.name);
            addView(TagView);
            TagView.setTag(Integer.valueOf(i));
            TagView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // 一次点击只有一个处于点中状态
                        for (int j = 0; j < getChildCount(); j++) {
                            TextView selectTextView = (TextView) getChildAt(j);
                            selectTextView.setTextColor(selectTextView.getResources().getColor(R.color.gray));
                            selectTextView.setBackgroundResource(R.drawable.shape_product_tag_nofocus_background);
                        }

                        TextView currentText = (TextView) view;
                        currentText.setTextColor(currentText.getResources().getColor(R.color.trend_name_color));
                        currentText.setBackgroundResource(R.drawable.shape_product_tag_focus_background);

                        int selectPosition = (Integer) view.getTag();
                        listener.onProductChecked(item.iuCode, selectPosition);
                    }
                }
            });
        }
    }

    /**
     * 点击事件回调
     */
    public interface ProductCheckListener {
        /**
         * Receives the chosen item's code and its index in the list passed to addProductData.
         */
        public void onProductChecked(String code, int position);
    }

    /**
     * Returning false for other LayoutParams types makes ViewGroup convert them through
     * generateLayoutParams(ViewGroup.LayoutParams), so onMeasure and onLayout can cast safely.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The overlay is drawn after the child so it sits on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugInfo(canvas, child);
        return more;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Copies only width and height, so the converted params have no spacing of their own and no
     * forced new line.
     */
    @Override
    protected LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }

    public int getLine() {
        return line;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            view.layout(lp.posX, lp.posY,
                    lp.posX + view.getMeasuredWidth(), lp.posY + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space available inside the padding; under an UNSPECIFIED spec this size sets no limit,
        // and the wrap check below is skipped.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingRight() - getPaddingLeft();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // From here on widthSize / heightMode describe the main axis
        if (orientation == HORIZONTAL) {
            // Horizontal lines wrap on the width, so the width mode is copied into heightMode;
            // vertical lines wrap on the height, so the height limit is copied into widthSize.
            heightMode = widthMode;
        } else {
            widthSize = heightSize;
        }

        // Running state: lineMainSizeWithSpacing is where the next child would start on the
        // current line, linePosition is the current line's offset on the cross axis, and
        // lineSecondarySizeWithSpacing is how far the next line must move.
        int lineSecondarySizeWithSpacing = 0;
        int lineSecondarySize = 0;
        int lineMainSizeWithSpacing = 0;
        int linePosition = 0;
        int layoutMainSize = 0;
        int layoutSecondarySize = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // It would not take any space
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Measure the child
            int childWidthMeasureSpec = getChildMeasureSpec(
                    widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                    lp.width);
            int childHeightMeasureSpec = getChildMeasureSpec(
                    heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                    lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            int horizontalSpacing = getHorizontalSpacing(lp);
            int verticalSpacing = getVerticalSpacing(lp);

            int childMainSize;
            int childSecondarySize;
            // In vertical orientation the main axis is the height, so the
            // spacings swap their roles.
            if (orientation == HORIZONTAL) {
                childMainSize = child.getMeasuredWidth();
                childSecondarySize = child.getMeasuredHeight();
            } else {
                childMainSize = child.getMeasuredHeight();
                childSecondarySize = child.getMeasuredWidth();
                int tmp = horizontalSpacing;
                horizontalSpacing = verticalSpacing;
                verticalSpacing = tmp;
            }

            // lineMainSize is where the line would end with this child placed, without a trailing
            // gap; the gap only moves the next child's start. Example: width 300, spacing 10 and
            // three 100-wide tags give ends 100, 210, then 320, which exceeds 300 and wraps.
            int lineMainSize = lineMainSizeWithSpacing + childMainSize;
            lineMainSizeWithSpacing = lineMainSize + horizontalSpacing;

            // A forced break or an overflow starts a new line. A first child wider than the limit
            // also takes this branch, but linePosition then grows by 0, so no empty line is left.
            boolean newLine = lp.newLine ||
                    (heightMode != MeasureSpec.UNSPECIFIED && lineMainSize > widthSize);
            if (newLine) {
                // The new line begins one previous line size plus spacing further on: with 40-high
                // tags and a vertical spacing of 8, the third tag above lands at y = paddingTop +
                // 48 and x = paddingLeft.
                linePosition += lineSecondarySizeWithSpacing;
                lineSecondarySize = childSecondarySize;
                lineSecondarySizeWithSpacing = childSecondarySize + verticalSpacing;
                lineMainSizeWithSpacing = childMainSize + horizontalSpacing;
                lineMainSize = childMainSize;
            }
            // The line's cross size is its largest child, so a taller tag later on the line pushes
            // the next line further out.
            lineSecondarySizeWithSpacing = Math.max(lineSecondarySizeWithSpacing,
                    childSecondarySize + verticalSpacing);
            lineSecondarySize = Math.max(lineSecondarySize, childSecondarySize);
            // The child's start on the main axis is its end minus its own size; in vertical mode
            // the two axes swap when stored.
            if (orientation == HORIZONTAL) {
                lp.setPosition(getPaddingLeft() + lineMainSize
                        - childMainSize, getPaddingTop() + linePosition);
            } else {
                lp.setPosition(
                        getPaddingLeft() + linePosition,
                        getPaddingTop() + lineMainSize - childMainSize);
            }

            // The longest line end and the far edge of the last line give the content size; in the
            // example that is 210 by 48 + 40 = 88.
            layoutMainSize = Math.max(layoutMainSize, lineMainSize);
            layoutSecondarySize = linePosition + lineSecondarySize;
        }

        int selfWidth = 0;
        int selfHeight = 0;
        if (orientation == HORIZONTAL) {
            selfWidth = layoutMainSize + getPaddingLeft() + getPaddingRight();
            selfHeight = layoutSecondarySize + getPaddingBottom() + getPaddingTop();
        } else {
            selfWidth = layoutSecondarySize + getPaddingLeft() + getPaddingRight();
            selfHeight = layoutMainSize + getPaddingBottom() + getPaddingTop();
        }

        // resolveSize keeps the content size under UNSPECIFIED, caps it under AT_MOST and uses the
        // spec size under EXACTLY.
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(
                    resolveSize(selfWidth, widthMeasureSpec),
                    resolveSize(selfHeight, heightMeasureSpec));
        } else {
            setMeasuredDimension(
                    resolveSize(selfWidth, widthMeasureSpec),
                    resolveSize(selfHeight, heightMeasureSpec));
        }
    }

    /**
     * Per-child options read from the FlowLayout_LayoutParams attributes, plus the position that
     * onMeasure writes and onLayout reads.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Sentinel meaning "use the view-wide default", so a spacing attribute resolving to
         * exactly -1 pixel also reads as unset.
         */
        private static int UNSET_SPACING = -1;
        private int horizontalSpacing = UNSET_SPACING;
        private int verticalSpacing = UNSET_SPACING;
        private boolean newLine = false;
        // The position of the child
        private int posX;
        private int posY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            readAttributes(context, attributeSet);
        }

        public LayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        private void readAttributes(Context context, AttributeSet attributeSet) {
            TypedArray a = context.obtainStyledAttributes(attributeSet,
                    R.styleable.FlowLayout_LayoutParams);
            try {
                // Index 0 is the forced new-line flag, and indices 1 and 2 are the spacings; an
                // absent spacing stays at UNSET_SPACING.
                horizontalSpacing = a.getDimensionPixelSize(1, UNSET_SPACING);
                verticalSpacing = a.getDimensionPixelSize(2, UNSET_SPACING);
                newLine = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

        /**
         * Written by onMeasure, in this view's coordinates with padding included.
         */
        public void setPosition(int x, int y) {
            posX = x;
            posY = y;
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != UNSET_SPACING;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != UNSET_SPACING;
        }
    }

}
