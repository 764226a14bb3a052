/*
 * Lets the user erase parts of a photo with a finger and then save the result. The photo is copied
 * into an off-screen bitmap that a custom view draws. Each touch clears a blurred circle from that
 * bitmap through a shared Canvas, at a point shifted up from the finger by the offset seek bar.
 * When a finger lifts, a snapshot of the view goes into a short list that the undo and redo
 * buttons walk through and paint back onto the bitmap. The done button captures the view, saves it
 * on a background thread and opens the next screen with the saved path.
 */
package com.elrovik.background.changer.eraser.autobackground.eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elrovik.background.changer.eraser.autobackground.ChangeBackgroundMain;
import com.elrovik.background.changer.eraser.autobackground.R;
import com.elrovik.background.changer.eraser.autobackground.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;

public class EraserActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Draws the editable bitmap with the brush outline and finger marker on top, and turns touches
	 * into erasing. It writes into its bitmap through the activity's canvas field, which its
	 * constructor binds, so that field is usable only after a DrawView exists.
	 */
	public class DrawView extends View implements View.OnTouchListener {

		/**
		 * Clears both cursor paths before capturing so the snapshot holds only the bitmap. It is
		 * posted, so it runs after the touch handler has trimmed the history and set the index,
		 * and the index then points at this new snapshot.
		 */
		public class SnapshotRunnable implements Runnable
		{
			public void run() {
				sizePath.reset();
				offsetPath.reset();
				history.add(captureView(drawView));
			}
		};
		/** Paint that clears the pixels under the brush. */
		private final Paint clearPaint;
		/** Paint used to draw the mask bitmap. */
		private final Paint bitmapPaint;

		/**
		 * Starting cursor centre from the screen width, e.g. 1080 wide gives 675; screenWidth must
		 * be set before this view is built.
		 */
		private int centerX = ((screenWidth * 5) / 8);
		private int centerY = ((screenWidth * 5) / 8);
		Bitmap maskBitmap;
		Path sizePath;
		Paint outlinePaint;
		Path offsetPath;
		Paint fillPaint;

		public DrawView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			setOnTouchListener(this);
			clearPaint = new Paint();
			bitmapPaint = new Paint();
			setBackgroundColor(Color.TRANSPARENT);

			// Truncated to int, so a density of 2.75 becomes 2 for the outline width and marker
			// size.
			density = (int) getResources().getDisplayMetrics().density;
			// Screen-sized bitmap that holds the photo being erased; the shared canvas draws into
			// it.
			this.maskBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas();
			canvas.setBitmap(this.maskBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			
			this.sizePath = new Path();
			this.outlinePaint = new Paint();
			this.outlinePaint.setAntiAlias(true);
			this.outlinePaint.setColor(Color.RED);
			this.outlinePaint.setStyle(Paint.Style.STROKE);
			this.outlinePaint.setStrokeWidth(3 * density);
			this.outlinePaint.setStrokeJoin(Paint.Join.MITER);

			clearPaint.setAlpha(0);
			clearPaint.setStrokeJoin(Paint.Join.ROUND);
			clearPaint.setStrokeCap(Paint.Cap.ROUND);
			// CLEAR mode makes every pixel the brush covers fully transparent, whatever the paint
			// colour.
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			clearPaint.setAntiAlias(true);
			// Blur radius 25 softens the erase edge until the feather seek bar replaces the
			// filter.
			clearPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));
			
			this.offsetPath = new Path();
			this.fillPaint = new Paint();
			this.fillPaint.setAntiAlias(true);
			this.fillPaint.setColor(Color.BLUE);
			this.fillPaint.setStyle(Paint.Style.FILL);
			this.fillPaint.setStrokeJoin(Paint.Join.MITER);
			this.fillPaint.setStrokeWidth(1);
			// On screens wider than 1080 the start point becomes five twelfths of the width, e.g.
			// 1440 gives 600.
			if(screenWidth > 1080) {
				this.centerX = (int)(screenWidth * .5 * 5 / 6);
				this.centerY = (int)(screenWidth * .5 * 5 / 6);
			}
		}
		
		/**
		 * offset shifts the brush circle up from the touch marker and radius is its radius. The
		 * marker dot is always 10 * density.
		 */
		public void updateCursor(int offset, int radius) {
			this.sizePath.reset();
			this.sizePath.addCircle(this.centerX,this.centerY - offset,radius,Path.Direction.CW);
			this.offsetPath.reset();
			this.offsetPath.addCircle(this.centerX,this.centerY,10 * density,Path.Direction.CW);
			invalidate();
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Order matters: bitmap first, then the red brush outline and the blue marker, so the
			// cursor stays on top.
			canvas.drawBitmap(this.maskBitmap, 0, 0, this.bitmapPaint);
			canvas.drawPath(this.sizePath,this.outlinePaint);
			canvas.drawPath(this.offsetPath,this.fillPaint);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Every event of the gesture erases, at the finger's x and brushOffset pixels above
			// it, so the finger does not hide the area being erased.
			this.centerX = (int) event.getX();
			this.centerY = (int) event.getY();

			canvas.drawCircle(this.centerX, this.centerY - brushOffset, brushSize, clearPaint);
			
			this.sizePath.reset();
			this.sizePath.addCircle(this.centerX,this.centerY - brushOffset,brushSize,Path.Direction.CW);
			this.offsetPath.reset();
			this.offsetPath.addCircle(this.centerX,this.centerY,10 * density,Path.Direction.CW);

			// Example: history [A, B, C] at index 0 after two undos; trimming leaves [A], the
			// index becomes 1, and the posted snapshot lands at index 1.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				drawView.post(new SnapshotRunnable());
				this.sizePath.addCircle(this.centerX,this.centerY - brushOffset,brushSize,Path.Direction.CW);
				this.offsetPath.addCircle(this.centerX,this.centerY,10 * density,Path.Direction.CW);
				// A stroke after an undo drops the snapshots that redo would have brought back.
				while (history.size() > historyIndex + 1) history.remove(history.size() - 1);
				historyIndex = history.size();

				// Keeps at most five snapshots: with five before the add, the oldest goes, the
				// index becomes 4, and the new snapshot fills index 4.
				if (history.size() >= 5)
				{
					history.remove(0);
					historyIndex = history.size();
				}
			}
			invalidate();
			// Returning true consumes the gesture so later move and up events keep arriving.
			return true;
		}
	}
	/**
	 * Snapshots the mask with the cursor hidden, then redraws the cursor at the current size and
	 * offset. It runs after a photo loads.
	 */
	class RedrawRunnable implements Runnable {
		@Override
		public void run() {
			drawView.sizePath.reset();
			drawView.offsetPath.reset();
			// The snapshot is appended to the history, giving undo a state that holds the newly
			// loaded photo.
			history.add(captureView(drawView));
			drawView.updateCursor(brushOffset, brushSize);
		}
	}

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;


	/**
	 * Renders a view into a new bitmap of its current size: its background drawable first, or
	 * white if it has none, then the view itself. The view must already have a non-zero size,
	 * since the bitmap is created outside the try. Drawing errors are swallowed and the partly
	 * drawn bitmap is returned. DrawView's transparent background keeps erased areas transparent
	 * in the result.
	 */
	public static Bitmap captureView(View view)
	{
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		try
		{
			Canvas c = new Canvas(bmp);
			Drawable bgDrawable = view.getBackground();
			if (bgDrawable != null)
			{
				bgDrawable.draw(c);
			}
			else
			{
				c.drawColor(Color.WHITE);
			}
			view.draw(c);
		}
		catch (Exception e)
		{
		}
		return bmp;
	}

	/**
	 * Canvas bound to DrawView's bitmap; touch erasing, photo loading and undo and redo all draw
	 * into it.
	 */
	Canvas canvas;
	/**
	 * Saves the edited image off the main thread. The pre-execute step runs on the UI thread,
	 * hides the cursor and captures the view into resultBitmap. The background step processes and
	 * saves that bitmap through AppUtils and returns a path. The result step closes the progress
	 * dialog and starts ChangeBackgroundMain with that path under "image_path".
	 */
	@SuppressLint("StaticFieldLeak")
	public class SaveTask extends AsyncTask<Void, Void, String>
	{


		protected String saveImage(Void... args)
		{
			return AppUtils.saveBitmap(getApplicationContext(), AppUtils.processBitmap(resultBitmap), true);
		}

		protected void onSaveComplete(String result)
		{
			super.onPostExecute(result);

			AppUtils.dismissProgressDialog();

			Intent intent = new Intent(getApplicationContext(), ChangeBackgroundMain.class);

			intent.putExtra("image_path", result);
			AppUtils.launchActivity(EraserActivity.this, intent, false, false);
		}

		@Override
		protected String doInBackground(Void... args)
		{
			return saveImage(args);
		}

		@Override
		protected void onPostExecute(String result)
		{
			onSaveComplete(result);
		}

		@Override
		protected void onPreExecute()
		{
			AppUtils.showProgressDialog(EraserActivity.this);
			// The cursor paths are cleared before the capture so the outline and marker are not
			// saved; the capture has to happen here, on the UI thread, before doInBackground reads
			// resultBitmap.
			drawView.sizePath.reset();
			drawView.offsetPath.reset();
			resultBitmap = captureView(drawView);
			super.onPreExecute();
		}
	}
	/** Filename of photo to be retouched. */
	private String imagePath;

	/** Bitmap that will be saved and passed to the next screen. */
	private Bitmap resultBitmap;

	private Bitmap drawingCache;

	/** Manages all the brush events. */
	DrawView drawView;

	private FrameLayout drawFrame;

	LinearLayout featherLayout;
	LinearLayout sizeOffsetLayout;
	LinearLayout emptyLayout;
	ImageView capturePhoto;
	FrameLayout  frameContainer;
	ImageView bgButton;
	RelativeLayout mainBg;

	/**
	 * Snapshots of the view for undo and redo; historyIndex points at the one shown, and a
	 * finished stroke caps the list at five.
	 */
	private ArrayList<Bitmap> history;

	static int screenWidth;
	static int screenHeight;
	private int density;
	private int historyIndex = 0;
	/**
	 * brushSize is the erase radius in pixels and brushOffset the upward shift; seek bar progress
	 * replaces both.
	 */
	private int brushSize = 60;
	private boolean sizePanelVisible = false;
	private int brushOffset = 250;
	/**
	 * Selects which preview background the background button applies next: 1, 2, 3, then back to
	 * 1.
	 */
	private int bgIndex=1;
	private String prefsName="sharedprf";

	public EraserActivity() {
		this.history = new ArrayList<>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Only request 203 is handled. RESULT_OK reloads the cropped photo into the mask, result
		// 204 shows the cropper's error, and any other result closes the screen.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);
			if (resultCode == RESULT_OK) {
				this.imagePath = getPathFromUri(cropResult.getUri());
				Bitmap capturePhotoBitmap = BitmapFactory.decodeFile(this.imagePath);
				this.capturePhoto = (ImageView) findViewById(R.id.capture_photo);
				this.capturePhoto.setImageBitmap(capturePhotoBitmap);
				// Posted so it runs after the ImageView has laid out the new photo. Its drawing
				// cache is then copied into the bitmap at the top-left, the ImageView is hidden,
				// and a snapshot is queued.
				this.capturePhoto.post(new Runnable() {

					@Override
					public void run() {
						capturePhoto.setDrawingCacheEnabled(true);
						drawingCache = capturePhoto.getDrawingCache();
						canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
						canvas.drawBitmap(drawingCache, 0.0F, 0.0F, null);
						capturePhoto.setVisibility(View.GONE);
						drawView.post(new RedrawRunnable());

					}
				});
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Toast.makeText(getApplicationContext(), "Error: " + cropResult.getError().getMessage(), Toast.LENGTH_LONG).show();
			} else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, result);
	}



	/**
	 * Looks up the file path for a content URI through the MediaStore DATA column. If the resolver
	 * returns no cursor, the URI's own path is used, and the cursor is closed on every other path.
	 */
	public String getPathFromUri(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				return cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// insta and size both toggle the size and offset panel and hide the feather panel; insta
		// also shows the help dialog first.
		case R.id.insta:
			AppUtils.showHelpDialog(EraserActivity.this, BitmapFactory.decodeResource(EraserActivity.this.getResources(), R.drawable.slide31), "Erase Unwanted Portion With Finger");
			this.featherLayout.setVisibility(View.INVISIBLE);
			if (this.sizeOffsetLayout.getVisibility() == View.INVISIBLE) {
				this.sizeOffsetLayout.setVisibility(View.VISIBLE);
			} else {
				this.sizeOffsetLayout.setVisibility(View.INVISIBLE);
			}
			this.sizePanelVisible = !this.sizePanelVisible;
			break;
		// Toggles the feather panel and always hides the size panel, so after this click only the
		// feather panel can be visible.
		case R.id.feather:
			if (this.featherLayout.getVisibility() == View.INVISIBLE) {
				this.featherLayout.setVisibility(View.VISIBLE);
			} else {
				this.featherLayout.setVisibility(View.INVISIBLE);
			}
			this.sizeOffsetLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.size:
			this.featherLayout.setVisibility(View.INVISIBLE);
			if (this.sizeOffsetLayout.getVisibility() == View.INVISIBLE) {
				this.sizeOffsetLayout.setVisibility(View.VISIBLE);
			} else {
				this.sizeOffsetLayout.setVisibility(View.INVISIBLE);
			}
			this.sizePanelVisible = !this.sizePanelVisible;
			break;
		case R.id.undo:
			// Undo steps back one snapshot but never below index 0, and that snapshot replaces the
			// mask.
			if(historyIndex > 0) {
				historyIndex--;
			}
			if(historyIndex >= 0) {
				this.canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				this.canvas.drawBitmap(this.history.get(historyIndex), 0.0F, 0.0F, null);
			}
			// Redraws the cursor and invalidates, so the restored bitmap appears on screen.
			drawView.updateCursor(brushOffset, brushSize);
			break;
		case R.id.redo:

			// Redo moves forward only while a later snapshot exists, e.g. index 1 of 3 goes to 2
			// and then stays at 2.
			if(historyIndex < (history.size() - 1)) {
				historyIndex++;
			}
			if(historyIndex < history.size())	{
				this.canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				this.canvas.drawBitmap(this.history.get(historyIndex), 0.0F, 0.0F, null);
			}
			drawView.updateCursor(brushOffset, brushSize);

			break;
		case R.id.done:
			// A new task is made on each click, since an AsyncTask instance can run only once.
			new SaveTask().execute();

			break;
		}
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = getWindowManager().getDefaultDisplay();
		// The screen size goes into static fields that DrawView's field initializers and bitmap
		// read, so it must be set before the DrawView is created below.
		EraserActivity.screenWidth = display.getWidth();
		EraserActivity.screenHeight = display.getHeight();
		this.drawingCache = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		setContentView(R.layout.activity_main);

		prefs = getSharedPreferences(prefsName,MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The launching intent must carry the photo URI under "imageUri"; its path is resolved and
		// decoded into the ImageView.
		Uri uri = (Uri) getIntent().getExtras().get("imageUri");

		this.imagePath = getPathFromUri(uri);

		Bitmap photo = BitmapFactory.decodeFile(imagePath);

		this.bgButton = (ImageView)findViewById(R.id.bg_button);
		this.mainBg = (RelativeLayout)findViewById(R.id.main_bg);
		this.capturePhoto = (ImageView) findViewById(R.id.capture_photo);

		this.capturePhoto.setImageBitmap(photo);
		// Runs after layout so the ImageView's drawing cache holds the photo at its displayed
		// size. drawView is assigned later in this method, before this posted task runs.
		this.capturePhoto.post(new Runnable() {
			@Override
			public void run() {
				capturePhoto.setDrawingCacheEnabled(true);
				drawingCache = capturePhoto.getDrawingCache();
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(drawingCache, 0.0F, 0.0F, null);
				capturePhoto.setVisibility(View.GONE);
				drawView.post(new RedrawRunnable());
			}
		});
		this.frameContainer = (FrameLayout)findViewById(R.id.ln1);
		this.featherLayout = (LinearLayout)findViewById(R.id.feather_linear);
		this.sizeOffsetLayout = (LinearLayout)findViewById(R.id.size_offset_linear);

		SeekBar featherSeekBar = (SeekBar)findViewById(R.id.feather_seek_bar);
		SeekBar sizeSeekBar = (SeekBar)findViewById(R.id.size_seek_bar);
		SeekBar offsetSeekBar = (SeekBar)findViewById(R.id.offset_seek_bar);

		featherSeekBar.setOnSeekBarChangeListener(this);
		sizeSeekBar.setOnSeekBarChangeListener(this);
		offsetSeekBar.setOnSeekBarChangeListener(this);
		this.drawView = new DrawView(this);
		// Sets the first cursor before any touch, at the starting centre.
		this.drawView.updateCursor(this.brushOffset,this.brushSize);

		this.emptyLayout = new LinearLayout(this);

		this.drawFrame = new FrameLayout(this);
		this.drawFrame.addView(this.drawView);
		this.frameContainer.addView(this.drawFrame);
		// emptyLayout is added after drawFrame, so it sits above it in the FrameLayout.
		this.frameContainer.addView(this.emptyLayout);
		bgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sets the preview background and shows the next choice on the button:
				// black, then white, then the repeating pattern.
				switch (bgIndex)
				{
					case 1:
						mainBg.setBackgroundResource(R.drawable.black_drawable);
						bgButton.setImageResource(R.drawable.bg_white);
						bgIndex=2;

						break;
					case 2:
						mainBg.setBackgroundResource(R.drawable.white_drawable);
						bgButton.setImageResource(R.drawable.repeat_drawable);
						bgIndex=3;

						break;
					case 3:
						mainBg.setBackgroundResource(R.drawable.repeat_drawable);
						bgButton.setImageResource(R.drawable.bg_black);
						bgIndex=1;

						break;

				}
			}
		});
		// The help dialog shows only on the first launch; the flag is written false and committed
		// right away.
		if(prefs.getBoolean("eraser_dialog",true)){

			//show custom instructions dialog
			AppUtils.showHelpDialog(EraserActivity.this, BitmapFactory.decodeResource(EraserActivity.this.getResources(), R.drawable.slide31), "Erase Unwanted Portion With Finger");
			prefsEditor.putBoolean("eraser_dialog", false);
			prefsEditor.commit();

		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Size and offset changes redraw the cursor with the new values; feather changes only swap
		// the blur filter and return early.
		switch (seekBar.getId()) {
		case R.id.size_seek_bar:
			this.brushSize = progress;
			break;
		case R.id.offset_seek_bar:
			this.brushOffset = progress;
			break;
		case R.id.feather_seek_bar:
			// BlurMaskFilter rejects a radius of zero, so progress 0 maps to 1.
			if (progress == 0) {
				this.drawView.clearPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
			} else {
				this.drawView.clearPaint.setMaskFilter(new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL));
			}
			return;
		default:
			return;
		}
		this.drawView.updateCursor(this.brushOffset,this.brushSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
