/*
 * Lays the adapter's views out left to right and scrolls them horizontally. Every adapter change
 * calls fillViews, which rebuilds all children and passes back the old view at the same index as
 * convertView. onMeasure sums the children's widths, onLayout places them one after another, and
 * scrollTo clamps the scroll to that content. Touch handling is split in two:
 * onInterceptTouchEvent claims a gesture once it passes the touch slop, and onTouchEvent scrolls
 * by each move's delta, with both sharing mLastX.
 */
package garrenix.com.lineme_map;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views side by side, scrolled sideways by dragging. Taps go to the item
 * views' own listeners. Every item view is kept, which suits the few heads the screens show.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Holds the x of the last event seen, so each scroll step is the move since the previous
	 * event.
	 */
	private float mLastX;
	/**
	 * Set once a move passes the slop; from then on the rest of the gesture is taken from the
	 * children.
	 */
	private boolean mDragging;
	private int mTouchSlop;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// adapter must not be null, since it is registered and read at once.
		mAdapter.registerDataSetObserver(mObserver);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Asks the adapter for every item again, handing back the views it gave before. */
	private void fillViews() {
		// Old children are collected before removal so they can be offered back; with 3 old views
		// and 5 items, items 0–2 get reuse and items 3–4 get null.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		// The InLayout variants avoid a layout request per child; one requestLayout follows the
		// loop.
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			// Items inflated without a parent come without layout params.
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int padding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Width is measured UNSPECIFIED so each child takes the width it wants; height follows
			// the parent's spec less the vertical padding.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, padding, params.height));
			// Three children 80 px wide give 240 px plus the left and right padding.
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize caps the total by the spec, so the view can end up narrower than its
		// content, which is what makes scrolling needed.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + padding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child sits at the top padding, and x then advances by its measured width.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// scrollBy(0, 0) goes through scrollTo and re-clamps the current scroll after the items or
		// the width change.
		scrollBy(0, 0);
	}

	/** Keeps the scroll between the first item and the last. */
	@Override
	public void scrollTo(int x, int y) {
		// The limit is the last child's right edge plus the right padding minus the width: with a
		// right edge of 500, no padding and a width of 300, the range is 0–200. Narrower content
		// gives a negative end, which the max turns into 0.
		int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth();
		super.scrollTo(Math.max(0, Math.min(x, end)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On DOWN it returns false, so taps still reach the item views.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
			mDragging = true;
			mLastX = ev.getX();
			// Keeps the parent from taking over the drag; returning true then sends CANCEL to the
			// child, and later events come to onTouchEvent.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// A finger moving right scrolls toward the start: with mLastX 200 and x 230, scrollBy
			// gets -30.
			scrollBy((int) (mLastX - ev.getX()), 0);
		}
		mLastX = ev.getX();
		// Returning true keeps the gesture here, including a DOWN that no child consumed.
		return true;
	}
}
