/*
 * Shows the hard keyboard's symbols as one TextView each inside a SymbolFlowLayout, and pages
 * through them rowCount rows at a time. refresh rebuilds the symbol views. After every layout,
 * SymbolFlowLayout calls onLayoutFinished, which recounts the pages from the laid-out rows and
 * scrolls to the current page. Clicks on the page text and on symbols both arrive at onClick: the
 * first advances the page, the second commits the symbol through GBIme.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.oblaren.gbime.alph.skin.SkinResources;

/**
 * 硬键盘的符号面板：符号按宽度折行，每页rowCount行，点击页码翻页，点击符号上屏。
 */
public class HardSymbolInputView extends InputView implements View.OnClickListener {

    /**
     * Row width SymbolFlowLayout uses before it has a width of its own.
     */
    int viewWidth;
    /**
     * Height of every symbol cell and of one row; the paging arithmetic divides pixel offsets by
     * it.
     */
    int rowHeight;
    int rowCount = 3;
    int currentPage = 0;
    private int pageCount = 1;

    private SymbolFlowLayout symbolLayout;
    private TextView pageText;

    public HardSymbolInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(SkinResources.getColor("candidate_bar_bg"));
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        rowHeight = getResources().getDimensionPixelSize(R.dimen.kb_main_keys_height);
        // The flow layout comes first, so its rows start at top 0.
        symbolLayout = new SymbolFlowLayout(this, context);
        addView(symbolLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pageText = new TextView(context);
        pageText.setGravity(Gravity.CENTER);
        pageText.setTextColor(SkinResources.getColor("keyboard_text_color"));
        pageText.setOnClickListener(this);
        addView(pageText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 重新载入符号键盘上的符号，一个符号一个格子，格子高度都是rowHeight。
     */
    @Override
    public void refresh() {
        // Clearing first keeps symbols from doubling when refresh runs again.
        symbolLayout.removeAllViews();
        SymbolCandidateNavigator symbols = new SymbolCandidateNavigator();
        symbols.init();
        while (symbols.hasNextCandidateInfo()) {
            TextView symbol = new TextView(getContext());
            symbol.setText(symbols.getNextCandidateInfo().getText());
            symbol.setHeight(rowHeight);
            symbol.setMinWidth(rowHeight);
            symbol.setGravity(Gravity.CENTER);
            symbol.setTextColor(SkinResources.getColor("keyboard_text_color"));
            symbol.setOnClickListener(this);
            symbolLayout.addView(symbol);
        }
    }

    @Override
    public void reset() {
        currentPage = 0;
        refresh();
    }

    /**
     * Called by SymbolFlowLayout after each layout: counts the pages from the rows laid out and
     * scrolls to the page's rows.
     */
    void onLayoutFinished(int page) {
        int rows = 0;
        int count = symbolLayout.getChildCount();
        if (count > 0) {
            // Rows are counted from the last symbol's bottom edge: with rowHeight 100, a bottom of
            // 700 gives 7 rows.
            rows = symbolLayout.getChildAt(count - 1).getBottom() / rowHeight;
        }
        // Ceiling division, never below one page: 7 rows at 3 a page give (7 + 2) / 3 = 3 pages,
        // and no symbols still give 1.
        pageCount = Math.max(1, (rows + rowCount - 1) / rowCount);
        // Wraps the requested page, so asking for page 3 of 3 pages shows page 0 again.
        currentPage = page % pageCount;
        symbolLayout.scrollTo(0, currentPage * rowCount * rowHeight);
        pageText.setText((currentPage + 1) + "/" + pageCount);
    }

    @Override
    public void onClick(View v) {
        if (v == pageText) {
            // 翻到下一页，最后一页之后回到第一页
            onLayoutFinished(currentPage + 1);
        } else {
            // Any other clicked view is a symbol TextView, the only other views given this
            // listener.
            GBIme.getInstance().onTextCommit(((TextView) v).getText());
        }
    }
}
