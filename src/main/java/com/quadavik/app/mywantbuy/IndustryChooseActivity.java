/*
 * Hosts the multi-level industry picker. It reads chooseType and showType from the launching
 * intent, hides the title bar's right button, wires the back button to finish, and on first
 * creation places IndustryChooseOneFragment into R.id.left under the tag "oneFragment" with both
 * values as arguments. Deeper levels are added by the fragments under the tags
 * "industryTwoFragment" and "threeFragment". The back key removes the deepest level present and
 * closes the activity only when neither level exists.
 */
package com.quadavik.app.mywantbuy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 使用FragmentActivity来实现三级行业界面,本类暂时未起作用
 */
@Deprecated
public class IndustryChooseActivity extends FragmentActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private int  chooseType =0;
    private boolean showType = false;
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this slide-back replaces the default exit animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and every findViewById below depends on it.
        super.setContentView(R.layout.industry_choose_activity);
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 and false.
        chooseType = getIntent().getIntExtra("extra_chooseType", 0);
        showType = getIntent().getBooleanExtra("extra_show_type", false);
        View rightNaviBtn = findViewById(R.id.nav_right_layout);
        rightNaviBtn.setVisibility(View.GONE);
        ImageButton nav_back = (ImageButton) findViewById(R.id.nav_left);
        nav_back.setImageResource(R.drawable.nav_control_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView lb_title = (TextView) findViewById(R.id.label_title);
        lb_title.setText(R.string.text_industry_choose);
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the existing first-level fragment, so it is
        // added only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
        transaction = fragmentManager.beginTransaction();
        IndustryChooseOneFragment f1 = new IndustryChooseOneFragment();
        Bundle args = new Bundle();
        args.putInt("type", chooseType);
        args.putBoolean("show_type", showType);
        f1.setArguments(args);
        transaction.add(R.id.left, f1, "oneFragment");
        transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回键逐级关闭行业分类界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The third level is removed first. If only the second level remains, it is removed and
        // the first list is reset: divider lines shown, selection cleared to -1 and rows redrawn.
        // The method returns false for every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            transaction = fragmentManager.beginTransaction();
            Fragment threeFragment = fragmentManager.findFragmentByTag("threeFragment");
            if (threeFragment != null) {
                // Only an exit animation is set, since this transaction only removes a fragment.
                transaction.setCustomAnimations(0, R.anim.in_frag_from_left);
                transaction.remove(threeFragment);
                transaction.commit();
            } else {
                Fragment industryTwoFragment = fragmentManager.findFragmentByTag("industryTwoFragment");
                if (industryTwoFragment != null) {
                    transaction.setCustomAnimations(0, R.anim.in_frag_from_left);
                    transaction.remove(industryTwoFragment);
                    transaction.commit();

                    IndustryChooseOneFragment fragment = (IndustryChooseOneFragment) fragmentManager
                            .findFragmentByTag("oneFragment");
                    if (fragment != null) {
                        fragment.adapter.setLineVisible(true);
                        // -1 matches no row, so getView paints every background white again.
                        fragment.selectedPosition = -1;
                        fragment.adapter.notifyDataSetChanged();
                    }
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
