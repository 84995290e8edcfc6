/*
 * Tracks a finger over a 3x3 grid, records the cells it passes and draws circles, dots and
 * connecting lines. onTouchEvent feeds each touch point to handleMove, which hit-tests a cell and
 * adds it through addCell. The listener hears a start on the first hit, a copy of the pattern
 * after each added cell, the finished pattern on lift, and a clear on cancel. mPattern keeps the
 * order of the cells, and mSelected lets each cell be used once. The owner sets DisplayMode to
 * color or animate the result and calls clearPattern to reset.
 */
package com.talrator.tujun2.modules.gesturelock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrator.tujun2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern lock: the finger connects cells, and the listener hears when a pattern starts, grows,
 * is cleared and is finished.
 */
public class PatternView extends View {

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public static class Cell {
		/**
		 * Nine shared instances, one per grid position, so cells can be compared with ==; of
		 * throws for a row or column outside 0..2.
		 */
		private static final Cell[][] sCells = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	// aspect 的取值
	private static final int ASPECT_SQUARE = 0;
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;
	// 动画模式下每个点的时间
	private static final int MILLIS_PER_CELL = 700;

	private OnPatternListener mListener;
	/**
	 * Cells in the order they were drawn. mSelected mirrors them by position, so a cell is never
	 * added twice.
	 */
	private ArrayList<Cell> mPattern = new ArrayList<Cell>();
	private boolean[][] mSelected = new boolean[3][3];
	private DisplayMode mMode = DisplayMode.Correct;
	private boolean mInProgress;
	/**
	 * The last finger position, or -1 when no finger is down; onDraw draws the trailing line only
	 * while it is set.
	 */
	private float mX = -1, mY = -1;
	/**
	 * Animate mode counts elapsed time from here.
	 */
	private long mAnimStart;

	private int mAspect;
	private int mRegularColor, mErrorColor, mSuccessColor, mPathColor;
	private Drawable mDotDefault, mDotTouched, mCircleDefault, mCircle;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PatternView(Context context) {
		this(context, null);
	}

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternView,
				R.attr.patternViewStyle, 0);
		mAspect = a.getInt(R.styleable.PatternView_aspect, ASPECT_SQUARE);
		mRegularColor = a.getColor(R.styleable.PatternView_regularColor, Color.GRAY);
		mErrorColor = a.getColor(R.styleable.PatternView_errorColor, Color.RED);
		mSuccessColor = a.getColor(R.styleable.PatternView_successColor, Color.BLUE);
		// With no pathColor given, the lines use the success color.
		mPathColor = a.getColor(R.styleable.PatternView_pathColor, mSuccessColor);
		mDotDefault = a.getDrawable(R.styleable.PatternView_dotDrawableDefault);
		mDotTouched = a.getDrawable(R.styleable.PatternView_dotDrawableTouched);
		mCircleDefault = a.getDrawable(R.styleable.PatternView_circleDrawableDefault);
		mCircle = a.getDrawable(R.styleable.PatternView_circleDrawable);
		// The TypedArray goes back to the pool only after every value has been read.
		a.recycle();
		// 每个 drawable 单独着色, 不影响别处共享的同一资源
		if (mDotDefault != null) {
			mDotDefault = mDotDefault.mutate();
		}
		if (mDotTouched != null) {
			mDotTouched = mDotTouched.mutate();
		}
		if (mCircleDefault != null) {
			mCircleDefault = mCircleDefault.mutate();
		}
		if (mCircle != null) {
			mCircle = mCircle.mutate();
		}
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mMode = mode;
		// Setting Animate restarts the playback from the first cell.
		if (mode == DisplayMode.Animate) {
			mAnimStart = SystemClock.elapsedRealtime();
		}
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		// A fresh array clears all nine flags at once; no listener is told about this clear.
		mSelected = new boolean[3][3];
		mMode = DisplayMode.Correct;
		mInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		switch (mAspect) {
		case ASPECT_LOCK_WIDTH:
			h = w;
			break;
		case ASPECT_LOCK_HEIGHT:
			w = h;
			break;
		default:
			// Square aspect takes the smaller side, so a 400x600 measure becomes 400x400.
			w = h = Math.min(w, h);
			break;
		}
		setMeasuredDimension(w, h);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** 手指经过某个点的中心附近时返回该点 */
	private Cell hitCell(float x, float y) {
		// A hit needs the finger within 35% of a cell's size from its center on both axes. That
		// area is a box rather than a circle, and the gaps between cells select nothing.
		float rx = cellWidth() * 0.35f;
		float ry = cellHeight() * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (Math.abs(x - centerX(j)) <= rx && Math.abs(y - centerY(i)) <= ry) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!mPattern.isEmpty()) {
			// 跳过中间点时把中间点也连上
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.row - last.row;
			int dc = cell.column - last.column;
			// A cell two rows or two columns away (or both) has a cell between them. Going from
			// (0,0) to (0,2) adds (0,1) first, and going from (0,0) to (2,2) adds the center
			// (1,1). A middle cell already used is not added again.
			if (dr % 2 == 0 && dc % 2 == 0) {
				Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
				if (!mSelected[middle.row][middle.column]) {
					addOne(middle);
				}
			}
		}
		addOne(cell);
	}

	private void addOne(Cell cell) {
		mSelected[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mListener != null) {
			// The listener gets a copy, so it can keep the list while drawing goes on.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	private void handleMove(float x, float y) {
		Cell cell = hitCell(x, y);
		// Cells already used are ignored, so moving back over a cell adds nothing.
		if (cell != null && !mSelected[cell.row][cell.column]) {
			if (!mInProgress) {
				mInProgress = true;
				mMode = DisplayMode.Correct;
				if (mListener != null) {
					mListener.onPatternStart();
				}
			}
			addCell(cell);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts from an empty pattern; onPatternStart waits until a cell is
			// actually hit.
			clearPattern();
			mX = event.getX();
			mY = event.getY();
			handleMove(mX, mY);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Batched intermediate points are checked first, so a quick swipe does not skip cells
			// it passed over.
			for (int i = 0; i < event.getHistorySize(); i++) {
				handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			mX = event.getX();
			mY = event.getY();
			handleMove(mX, mY);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			mX = mY = -1;
			// Lifting with no cell hit reports nothing. Otherwise the pattern stays on screen for
			// the owner to judge and clear.
			if (!mPattern.isEmpty()) {
				mInProgress = false;
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mX = mY = -1;
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mPattern.size();
		if (mMode == DisplayMode.Animate) {
			// 依次点亮图案中的点, 循环播放
			long elapsed = SystemClock.elapsedRealtime() - mAnimStart;
			// For a 4-cell pattern the count cycles 0, 1, 2, 3, 4, one step every 700 ms, in a 3.5
			// s loop. The delayed redraw every 350 ms keeps it moving.
			count = (int) ((elapsed / MILLIS_PER_CELL) % (mPattern.size() + 1));
			postInvalidateDelayed(MILLIS_PER_CELL / 2);
		}
		boolean[][] lit = new boolean[3][3];
		for (int i = 0; i < count; i++) {
			Cell c = mPattern.get(i);
			lit[c.row][c.column] = true;
		}
		// The circle radius uses the same 35% as hitCell, so the hit box spans the drawn circle.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		int litColor = mMode == DisplayMode.Wrong ? mErrorColor : mSuccessColor;

		// 连线
		if (count > 0) {
			mPathPaint.setColor(mMode == DisplayMode.Wrong ? mErrorColor : mPathColor);
			mPathPaint.setStrokeWidth(radius * 0.15f);
			for (int i = 1; i < count; i++) {
				Cell a = mPattern.get(i - 1);
				Cell b = mPattern.get(i);
				canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column),
						centerY(b.row), mPathPaint);
			}
			// The line to the finger is drawn only mid-gesture; after a lift, mX is -1.
			if (mInProgress && mX >= 0) {
				Cell last = mPattern.get(count - 1);
				canvas.drawLine(centerX(last.column), centerY(last.row), mX, mY, mPathPaint);
			}
		}

		// 圆圈和中心点
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = centerX(j);
				float cy = centerY(i);
				int color = lit[i][j] ? litColor : mRegularColor;
				drawItem(canvas, lit[i][j] ? mCircle : mCircleDefault, cx, cy, radius, color,
						Paint.Style.STROKE);
				drawItem(canvas, lit[i][j] ? mDotTouched : mDotDefault, cx, cy, radius * 0.3f,
						color, Paint.Style.FILL);
			}
		}
	}

	private void drawItem(Canvas canvas, Drawable d, float cx, float cy, float r, int color,
			Paint.Style style) {
		if (d != null) {
			d.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
			// SRC_IN keeps the drawable's shape and replaces its color with the state color.
			d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			d.draw(canvas);
		} else {
			// Without a drawable, a plain circle is drawn instead: stroked for rings and filled
			// for dots.
			mPaint.setColor(color);
			mPaint.setStyle(style);
			mPaint.setStrokeWidth(r * 0.08f);
			canvas.drawCircle(cx, cy, r, mPaint);
		}
	}
}
