/*
 * Shows a college screen with three tab buttons, a sliding cursor image under them and one
 * fragment container. The tab titles and fragment classes come from the cached "college_pager"
 * list, and each fragment is built by reflection. Tapping a tab swaps the fragment in the
 * container, moves the selection highlight and slides the cursor from the old tab's position to
 * the new one. Setup order matters: the buttons must exist before initFragments sets their text,
 * and the cursor offset must be measured before any tab switch is animated.
 */
package com.galnevo.galnevo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.bean.CollegePager;
import com.galnevo.galnevo.fragment.CollegeFragment;

import java.util.ArrayList;

public class College extends BaseActivity {

    TextView titleView;
	TextView backView;

    private Button[] tabButtons;

    private ArrayList<CollegePager> pagers;
	private ArrayList<CollegeFragment> fragments;

	/**
	 * Index of the tab on show. It starts at 0, which is why initTabs can select button 0 before
	 * the fragments exist.
	 */
	private int currentTab;

    /**
     * If onTabSelect gets an unknown view id, this keeps its previous value and that tab is
     * selected again.
     */
    private int clickedTab;

    private ImageView cursorView;
	private int cursorWidth;
	/**
	 * Left margin that centres the cursor inside one tab's third of the screen.
	 */
	private int cursorOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.college_new);

        initTabs();
        initTitle();
        initCursor();
        initFragments();
	}

		private void initTabs() {
		tabButtons = new Button[3];
		tabButtons[0] = (Button) findViewById(R.id.tab1);
		tabButtons[1] = (Button) findViewById(R.id.tab2);
		tabButtons[2] = (Button) findViewById(R.id.tab3);
		tabButtons[currentTab].setSelected(true);
		}
		
	private void initFragments() {
			fragments = new ArrayList<>();
		pagers = readList("college_pager", CollegePager.class);
			for (int i = 0; i < pagers.size(); i++) {
                // Pager i titles tab button i, so the cache order sets the tab order.
                tabButtons[i].setText(pagers.get(i).getTitle());
			try {
				// each pager names its fragment class, built with the college type
				CollegeFragment fragment = (CollegeFragment) Class
						.forName(pagers.get(i).getFragmentClass()).getConstructor(int.class)
						.newInstance(pagers.get(i).getCollegeType());
					fragments.add(fragment);
			} catch (Exception e) {
				e.printStackTrace();
				// Returns before the commit, so a failed fragment leaves the container empty.
				return;
			}
		}
		// Only the first fragment is added at start; the others are added when their tab is
		// chosen.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragments.get(0))
					.commit();
			currentTab = 0;
		}
		
	public void onTabSelect(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			clickedTab = 0;
			break;
		case R.id.tab2:
			clickedTab = 1;
			break;
		case R.id.tab3:
			clickedTab = 2;
			break;
		default:
			break;
		}
		selectTab(clickedTab);
	}
		
	private void selectTab(int tabNo) {
		// Reselecting the current tab skips the fragment change, but the highlight and cursor code
		// below still runs.
		if (this.currentTab != tabNo) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
            for (Fragment fragment : fragments) {
					if (fragment.isAdded()) {
						ft.remove(fragment);
					}
				}
			if (!fragments.get(tabNo).isAdded()) {
					ft.add(R.id.fragment_container, fragments.get(tabNo));
				}
				ft.show(fragments.get(tabNo)).commit();
			}
			// Must run before animateCursor, because that method overwrites currentTab with tabNo.
			tabButtons[currentTab].setSelected(false);
			animateCursor(tabNo);
		tabButtons[tabNo].setSelected(true);
			this.currentTab = tabNo;
		}
		
    private void initTitle() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView)findViewById(R.id.invest_back);
		titleView.setText(R.string.college_homepage);
		backView.setText(R.string.back);
		}
		
    private void animateCursor(int toTab) {

		// The step from one tab to the next is cursorWidth plus both margins, i.e. one third of
		// the screen. With screenW 1080 and cursorWidth 120, the offset is 120, bitOffset is 360
		// and bitOffset2 is 720.
		int marginOffset = cursorOffset*2 ;
		int bitOffset = cursorWidth+marginOffset ;
		int bitOffset2 = bitOffset*2 ;
		Animation anim = null ;
		
		// Disables the chosen tab's button so it cannot be tapped again while selected, and
		// re-enables the one being left.
		tabButtons[toTab].setEnabled(false);
		tabButtons[currentTab].setEnabled(true);
	
		// Translations are relative to the cursor's starting position under tab 0, so each case
		// runs from the old tab's multiple to the new one's. Going from tab 2 to tab 1 runs from
		// bitOffset2 to bitOffset.
		switch (toTab) {
		case 0:
			if( currentTab == 1){
				anim = new TranslateAnimation(
	    				bitOffset, 0, 0, 0);
		    		}else if( currentTab == 2 ){
		    			anim = new TranslateAnimation(
		    					bitOffset2, 0, 0, 0);
		    		}
			break;
		case 1:
			if( currentTab == 0){
				anim = new TranslateAnimation(0, bitOffset,
						0, 0);
			}else if(currentTab == 2 ){
				anim = new TranslateAnimation(bitOffset2, bitOffset,
						0, 0);
			}
			break;
		case 2:
			if( currentTab == 0){
				anim = new TranslateAnimation(0, bitOffset2,
						0, 0);
			}else if(currentTab == 1){
				anim = new TranslateAnimation( bitOffset, bitOffset2,
						0, 0);
			}
			break;

		default:
			break;
		}
		
		currentTab = toTab;
		
		if(anim != null){
			// Fill-after keeps the cursor at the end position, so the next animation's start value
			// matches where it rests.
			anim.setFillAfter(true);
			anim.setDuration(300);
			cursorView .startAnimation(anim);
		}
	}	
		
    private void initCursor() {
		cursorView = (ImageView) findViewById(R.id.cursor);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.a);
		// The drawable's pixel width is used as the cursor width in the offset arithmetic.
		cursorWidth = bmp.getWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenW = metrics.widthPixels;
		// centre the cursor under the first of three tabs
		cursorOffset = ((screenW / 3) - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);
	}

}
