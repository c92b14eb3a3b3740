/*
 * Shows red-envelope lists in three tabs that share one fragment container. Under the tabs, a
 * cursor image slides to the selected tab. onCreate sets up, in order, the title, the cursor
 * geometry, the fragments and the tab buttons. A tap goes through onTabSelect to switchTab, which
 * swaps the fragment in the container, moves the cursor and updates each button's selected and
 * enabled state. onNewIntent reloads the pending and received lists when it is handed
 * receiveSuccess=true.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.fragment.LuckyMoneyFragment;

public class LuckyMoneyActivity extends BaseActivity {
    TextView titleView;
    TextView backView;

    private ImageView cursorView;
    /**
     * currentTab is the index (0 to 2) of the tab on screen; selectedTab is the index chosen by
     * the last tap.
     */
    private int currentTab;
    private int selectedTab;
    private Button[] tabButtons;
    private Fragment[] fragments;
    /**
     * The three list fragments are kept as fields so onNewIntent can reload them directly.
     */
    LuckyMoneyFragment fragmentPending;
    LuckyMoneyFragment fragmentReceived;
    LuckyMoneyFragment fragmentExpired;

    private int cursorOffset = 0;//动画图片偏移量
    private int cursorWidth;//动画图片宽度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_money);
        initTitleViews();
        initCursor();
        initFragments();
        // initTabButtons indexes tabButtons by currentTab, which initFragments has just set to 0.
        initTabButtons();
    }

    private void initTabButtons() {
        tabButtons = new Button[3];
        tabButtons[0] = (Button) findViewById(R.id.tab1);
        tabButtons[1] = (Button) findViewById(R.id.tab2);
        tabButtons[2] = (Button) findViewById(R.id.tab3);
        tabButtons[currentTab].setSelected(true);
    }

    private void initFragments() {
        // The codes 0, 1 and -1 match the redstatus values that LuckyMoneyDetailActivity treats as
        // not received, received and expired.
        fragmentPending = new LuckyMoneyFragment(this, 0);
        fragmentReceived = new LuckyMoneyFragment(this, 1);
        fragmentExpired = new LuckyMoneyFragment(this, -1);

        fragments = new Fragment[]{fragmentPending, fragmentReceived, fragmentExpired};

        // Only the pending list is added at start; the others are added the first time their tab
        // is chosen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragmentPending).commit();
        currentTab = 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // LuckyMoneyDetailActivity sends receiveSuccess after a successful receive. Only the
        // pending and received lists are reloaded, and the expired list is left as it is.
        if (intent.getExtras() != null) {
            boolean redResult = intent.getBooleanExtra("receiveSuccess", false);
            if (redResult) {
                fragmentPending.reload();
                fragmentReceived.reload();
            }
        }
    }

    /**
     * An id outside the three tabs leaves selectedTab at its previous value, so that tab is simply
     * re-applied.
     */
    public void onTabSelect(View view) {
        switch (view.getId()) {
            case R.id.tab1:
                selectedTab = 0;
                break;
            case R.id.tab2:
                selectedTab = 1;
                break;
            case R.id.tab3:
                selectedTab = 2;
                break;
        }
        switchTab(selectedTab);
    }

    private void switchTab(int tabIndex) {
        // Choosing the tab already shown skips the fragment transaction, but the button and cursor
        // updates below still run.
        if (currentTab != tabIndex) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Every fragment currently added is removed, so the container holds only the chosen
            // one after the commit.
            for (Fragment fragment : fragments) {
                if (fragment.isAdded()) {
                    fragmentTransaction.remove(fragment);
                }
            }
            if (!fragments[tabIndex].isAdded()) {
                fragmentTransaction.add(R.id.fragment_container, fragments[tabIndex]);
            }
            fragmentTransaction.show(fragments[tabIndex]).commit();

        }
        // currentTab must still hold the old index here: this line and moveCursor both use it
        // before it is overwritten.
        tabButtons[currentTab].setSelected(false);
        moveCursor(tabIndex);
        tabButtons[tabIndex].setSelected(true);
        currentTab = tabIndex;
    }

    private void initTitleViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.invest_back);
        titleView.setText(R.string.lucky_money);
        backView.setText(R.string.mine);
    }

    /**
     * 移动动画
     *
     * @param tabIndex
     */
    private void moveCursor(int tabIndex) {
        // With cursorOffset 120 and cursorWidth 120, one = 360 (one tab width) and two = 720.
        int one = cursorOffset * 2 + cursorWidth;//两个相邻图片的偏移量
        int two = one * 2;//相隔两个图片的偏移量
        Animation animation = null;
        // Disabling the chosen tab ignores repeat taps on it. If both indexes are equal, the
        // enable call wins and no animation is built.
        tabButtons[tabIndex].setEnabled(false);
        tabButtons[currentTab].setEnabled(true);
        switch (tabIndex) {
            case 0:
                if (currentTab == 1) {
                    // TranslateAnimation's first two arguments are the from-x and to-x deltas. Tab
                    // 0 ends at 0, tab 1 at one and tab 2 at two.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currentTab == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                break;
            case 1:
                if (currentTab == 0) {
                    // Animations leaving tab 0 start at cursorOffset. For example, 0 to 2 runs
                    // from 120 to 720 with the numbers above.
                    animation = new TranslateAnimation(cursorOffset, one, 0, 0);
                } else if (currentTab == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                }
                break;
            case 2:
                if (currentTab == 0) {
                    animation = new TranslateAnimation(cursorOffset, two, 0, 0);
                } else if (currentTab == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                }
                break;
        }
        currentTab = tabIndex;

        if (animation != null) {
            // Without fillAfter the cursor would jump back to its start position when the 300 ms
            // animation ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursorView.startAnimation(animation);
        }
    }

    /**
     * 初始化动画
     */
    private void initCursor() {
        cursorView = (ImageView) findViewById(R.id.cursor);
        // The cursor width is taken from the decoded bitmap of drawable "a", not from the laid-out
        // view.
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // This centers the image in the first third of the screen. For example, a 1080 px screen
        // and a 120 px image give (360 - 120) / 2 = 120.
        cursorOffset = (screenW / 3 - cursorWidth) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);// 设置动画初始位置
    }

}
