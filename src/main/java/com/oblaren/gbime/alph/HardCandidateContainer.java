/*
 * Shows the hardware-keyboard candidate bar: after inflation, init looks up the child views and
 * wires the candidate list to the engine-backed provider, the choose listener, the balloon hint
 * and the scroll view. The composing text and clear button share one key listener, and the page
 * arrow gets its own. Every layout request also queues a delayed page message and hides the arrow
 * when the list is empty. init must run before reset or showComposing, since those use views it
 * looks up.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.engine.InputEngine;

/**
 * 综合候选选词框，针对硬键盘
 */
public class HardCandidateContainer extends CandidateContainer {
    
    CandidateView candidateView;
    ImageView arrowView;
    
    private ImageView iconView;
    private ViewGroup composingContainer;
    private TextView composingText;
    private Handler handler = new CandidatePageHandler(this);
    /**
     * Both alphas are read from skin resources once, when the instance is built, so later skin
     * changes do not reach an existing container.
     */
    private final int enabledAlpha = SkinResources.getInteger("candidate_arrow_alpha_enabled");
    private final int disabledAlpha = SkinResources.getInteger("candidate_arrow_alpha_disabled");

    public HardCandidateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enabled state and clickability always move together, so a dimmed arrow (disabledAlpha) also
     * ignores taps.
     */
    final void setArrowEnabled(ImageView arrow, boolean enable) {
        arrow.setEnabled(enable);
        if (enable) {
            arrow.setAlpha(enabledAlpha);
            arrow.setClickable(true);
        } else {
            arrow.setAlpha(disabledAlpha);
            arrow.setClickable(false);
        }
    }

    @Override
    public CandidateView getCandidatesView() {
        return candidateView;
    }

    @Override
    public void hideExtendCandidate() {
        // 硬键盘无扩展候选
    }

    @Override
    public void init(CandidateChooseListener chooseListener,
            CandidatePopup balloonHint) {
        // The candidate view is fully configured before being stored in candidateView, which
        // requestLayout checks to tell whether init has run.
        CandidateView candidates = (CandidateView)findViewById(R.id.candidates);
        candidates.setOnCandInfoActionListener(chooseListener);
        candidates.setBalloonHint(balloonHint);
        
        EngineCandidateNavigator candidateProvider = new EngineCandidateNavigator();
        candidates.setCandidateProvider(candidateProvider);
        candidates.setContainer(this);
        candidateView = candidates;
        
        // 滚动视图
        HorizontalScrollView scroller = (HorizontalScrollView)findViewById(R.id.candidatesScroll);
        candidateView.setScroller(scroller);
        
        iconView = (ImageView)findViewById(R.id.icon);
		ImeKeyClickListener listener = new ImeKeyClickListener(this);
        composingContainer = (ViewGroup)findViewById(R.id.composingContainer);
        composingText = (TextView)findViewById(R.id.composingText);
        composingText.setOnClickListener(listener);
        ImageView clear = (ImageView)findViewById(R.id.clear);
        clear.setOnClickListener(listener);
        // 候选翻页箭头
        NextPageClickListener pageListener = new NextPageClickListener(this);
        arrowView = (ImageView)findViewById(R.id.candmore);
        arrowView.setOnClickListener(pageListener);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the size of the width spec is used, whatever its mode. The height is fixed at two
        // main-key rows, for example 2 × 48 px = 96 px when the key height is 48 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getContext().getResources().
            getDimensionPixelSize(R.dimen.kb_main_keys_height) * 2;
        setMeasuredDimension(width, height);
    }
    
    @Override
    public void requestLayout() {
        // candidateView stays null until init has run, so layout passes during inflation skip the
        // handler and arrow logic.
        if (candidateView != null) {
            // Each layout request queues message 0 for CandidatePageHandler after 200 ms.
            handler.sendEmptyMessageDelayed(0, 200);
            // A null list counts as having candidates, so the arrow shows. Only a list that exists
            // but has size 0 hides it.
            boolean noCandidates = (candidateView.getCandList() != null &&
                candidateView.getCandListSize() == 0);
            arrowView.setVisibility(noCandidates ? View.GONE : View.VISIBLE);
        }
        super.requestLayout();
    }

    @Override
    public void reset() {
        // Restores the idle look: candidates cleared, composing row hidden, icon shown, arrow
        // hidden until the next layout request shows it.
        candidateView.reset();
        
        composingContainer.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        arrowView.setVisibility(View.GONE);
    }

    public void showComposing() {
        String composing = InputEngine.getComposing();
        // Both null and empty composing fall to the icon branch.
        if (composing != null && composing.length() > 0) {
            composingText.setText(InputEngine.getComposing());
            composingContainer.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            composingContainer.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
    }
}
