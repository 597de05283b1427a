package com.oblaren.gbime.alph;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Places children left to right in rows and wraps when the next child would overflow. Each row's
 * spare width is shared out evenly as extra width per cell.
 */
class SymbolFlowLayout extends ViewGroup {
	final HardSymbolInputView symbolView;
	public SymbolFlowLayout(HardSymbolInputView symbolView, Context context) {
	    super(context);
	    this.symbolView = symbolView;
    }
	/**
	 * layout函数，将viewgroup的子组件布局
	 * 参数上标示这父控件的边框
	 */
	@Override
	protected void onLayout( boolean changed, int l, int t, int w, int h ) {
		int rowIndex = 0; // 第几行
		int rowWidth = 0; // 宽度
		int padding = 0;
		int childNum = getChildCount( );
		ArrayList childIndexs = new ArrayList( );
		for ( int i = 0; i < childNum; i ++ ) {
			View child = getChildAt( i );
		    // Only INVISIBLE children are skipped; any other visibility takes part in the layout.
		    if ( View.INVISIBLE == child.getVisibility( ) ) {
		    	continue; // 这里需要注意，Invisible的view不能start a new line，否则可能出现空行。
		    }
	        int childW = child.getMeasuredWidth( ); // 获取childView的宽
		    // When no width has been given yet, the symbol view's viewWidth is used as the row
		    // limit.
		    if ( w == 0 ) w = symbolView.viewWidth ;
	        rowWidth += childW + padding; // 累加View宽度
	        // Example: w=300 with children of width 100, 100 and 120. The third child makes the
	        // row 320, so the first two are laid out with (300-200)/2 = 50 extra each, and the
	        // third child starts the next row at 120.
	        // A child wider than the whole row stays in it rather than leave an empty row before it.
	        if ( rowWidth > w && !childIndexs.isEmpty( ) ) { // 换行的首要条件
	        	// 将超出的去掉，不再参与布局
	        	rowWidth = rowWidth - childW - padding;
		    	// 布局该行
		    	layoutRow( childIndexs, rowIndex, t, w, ( w - rowWidth ) / childIndexs.size( ) );
	        	// 清空
	        	childIndexs = new ArrayList( );
	        	// 换行
	        	rowWidth = 0 + childW + padding;
	            rowIndex ++;
	        }
	        // 将能放入的View放入childIndex
	        childIndexs.add( i );
		} // end of for
		// The final row is laid out after the loop, since no overflow will ever trigger it, even
		// when the last child is invisible.
		if ( !childIndexs.isEmpty( ) ) {
			// 布局该行
			layoutRow( childIndexs, rowIndex, t, w, ( w - rowWidth ) / childIndexs.size( ) );
		}
		// The symbol view is told after every layout pass, with its current page.
		symbolView.onLayoutFinished( symbolView.currentPage );
	}
	/**
	 * 布局按照指定顺序组成的获取得子控件列表。
	 */
	private void layoutRow( ArrayList childIndexs, int rowIndex, int t, int w, int padding ){
		if ( null == childIndexs ) return;
		int rl = 0; // 当前行累计的右边界
		for ( int i = 0, cNum = childIndexs.size( ); i < cNum; i ++ ) {
			int childIndex = (Integer)childIndexs.get( i );
			View child = getChildAt( childIndex );
		    if ( View.INVISIBLE == child.getVisibility( ) ) {
		    	continue;
		    }
	        int childW = child.getMeasuredWidth( ); // 获取childView的宽
		    int childH = child.getMeasuredHeight( ); // 获取childView的高
		    int cellW = childW + padding;
	        rl += cellW; // 累加View宽度
		    // Rows are stacked using each child's own height, so rows line up only when all
		    // children share one height. Row n spans t + n*childH to t + (n+1)*childH.
		    int bottom = ( rowIndex + 1 ) * childH + t;
		    child.layout( rl - cellW, bottom - childH, rl, bottom );
		}
	}
	@Override
	protected void onMeasure( int wMs, int hMs ) {
		int cCount = getChildCount( );
		for ( int i = 0; i < cCount; i ++ ) {
			View child = getChildAt( i );
			// A spec of 0 is UNSPECIFIED with size 0, so each child takes the size it asks for.
			child.measure( 0, 0 );
		}
		// 设置控件宽高
		int w = MeasureSpec.getSize( wMs );
		// The height ignores the height spec and is always rowHeight * rowCount.
		int h = symbolView.rowHeight * symbolView.rowCount;
	  setMeasuredDimension( w, h );
	}
	@Override
	public boolean onTouchEvent( MotionEvent me ) {
		System.out.println( getClass().getName() + "#onTouchEvent" );
		return super.onTouchEvent( me );
	}
}
