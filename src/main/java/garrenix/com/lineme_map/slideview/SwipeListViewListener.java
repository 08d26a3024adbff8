/*
 * Callbacks a swipe list reports to its owner: rows opening, closing, moving and clicked,
 * dismissals, multi-choice changes and reaching either end; onChangeSwipeMode alone returns a
 * value, per position.
 */
package garrenix.com.lineme_map.slideview;

public interface SwipeListViewListener {
    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onListChanged();

    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onDismiss(int[] reverseSortedPositions);

    int onChangeSwipeMode(int position);

    void onChoiceChanged(int position, boolean selected);

    void onChoiceStarted();

    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();
    
}
