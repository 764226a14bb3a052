/*
 * Builds a composite picture: the photo at the "image_path" extra becomes the first "photo"
 * sticker on a StickerView that sits over an ImageView showing the background. The background
 * comes from a horizontal strip of drawables, or from a system picker followed by a 5:3 crop, and
 * a seek bar redraws it blurred through AppUtils.blurBitmap. Text stickers come from a full-screen
 * dialog, and extra photo stickers come back from CreationsGallery under request code 105. Every
 * sticker takes the shared stickerCount, which is then incremented. Saving snapshots the save
 * container on the UI thread, writes it in the background, then opens ShareCreations with the
 * saved path.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.InputType;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.elrovik.background.changer.eraser.autobackground.gallery.CreationsGallery;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;

public class ChangeBackgroundMain extends Activity implements OnClickListener {

	final public int defaultMode = 1;

	StickerView stickerView;
	private SeekBar blurSeekBar;

	/**
	 * Filled from the save container's drawing cache in onPreExecute and read by doInBackground,
	 * so it carries the snapshot between the two threads of SaveImageTask.
	 */
	private Bitmap snapshotBitmap;
	/**
	 * Each addSticker call passes the current value and then increments it, so the source photo
	 * added in onCreate gets 1 and the next sticker of any kind gets 2.
	 */
	private int stickerCount = 1;
	/**
	 * Set by the sticker listener to the last "photo"-tagged sticker that was clicked, zoomed,
	 * flipped or double-tapped.
	 */
	Sticker photoSticker;
	GridView fontGrid;
	EditText textEdit;
	Typeface typeface;
	private RelativeLayout saveContainer;


	/**
	 * backgroundBitmap always holds the unblurred background; the blur listener derives every
	 * blurred image from it, so blurs never stack on each other.
	 */
	private Bitmap sourceBitmap, backgroundBitmap;
	/**
	 * Index 0 is the tile that opens the system picker rather than a background, and strip
	 * positions index straight into this array, so position 3 shows bg_3.
	 */
	int[] backgroundResIds = { R.drawable.gallery_select, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
			R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9,
			R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15,
			R.drawable.bg_16, R.drawable.bg_17, R.drawable.bg_18, R.drawable.bg_19, R.drawable.bg_20, R.drawable.bg_21,
			R.drawable.bg_22, R.drawable.bg_23, R.drawable.bg_24, R.drawable.bg_25, R.drawable.bg_26, };

	RecyclerView bgRecycler;
	ImageView backgroundView;
	/**
	 * Grid positions index straight into this array; entry 0 is the same font the text dialog
	 * starts with.
	 */
	String[] fontPaths = { "fonts/font1.otf", "fonts/font2.otf", "fonts/font3.ttf", "fonts/font4.ttf",
			"fonts/font5.ttf", "fonts/font6.ttf", "fonts/font7.ttf", "fonts/font8.ttf", "fonts/font9.ttf" };

	/**
	 * Kept across text dialogs, so the next dialog opens with the last colour picked.
	 */
	int textColor = Color.BLUE;

	/**
	 * Wraps a bitmap for DrawableSticker, using this activity's resources so the drawable is
	 * scaled for the screen density.
	 */
	private Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(getResources(), bitmap);
	}

	// --------------taking color input for text-----------

	private void showColorPicker() {
		// Updates both the preview EditText and the field, because addTextSticker reads the colour
		// from textColor and not from the EditText.
		new ColorPickerDialog(ChangeBackgroundMain.this, textColor, new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				textEdit.setTextColor(color);
				textColor = color;
			}
		}).show();
	}

	// --------------adding text sticker --------

	public void addTextSticker(EditText editText) {
		// Copies text, colour and typeface from the given EditText into a centred TextSticker; the
		// typeface comes from the EditText, so a font chosen in the grid carries over.
		TextSticker textSticker = new TextSticker(
				ChangeBackgroundMain.this);
		textSticker.setText(editText.getText().toString());
		textSticker.setTextColor(textColor);
		textSticker.setTypeface(editText.getTypeface());
		textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		textSticker.resizeText();
		// Text stickers are tagged "text" and pass no bitmap, unlike "photo" stickers; the
		// listener tests tags to tell them apart.
		stickerView.addSticker(textSticker, "text", stickerCount, null);
		stickerCount++;
	}

	// --------------handling call backs from image selection/crop activity

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the system picker opened from strip position 0; data is null on
		// cancel, otherwise the picked image goes to a 5:3 crop whose result returns under
		// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		case 1:
			if (data != null) {
				CropImage.activity(data.getData()).setAspectRatio(5, 3)
						.setGuidelines(CropImageView.Guidelines.ON).start(this);
			}

			break;

		case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
			if (data != null) {

				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				// Only a successful crop replaces the background, and it is shown unblurred.
				if (resultCode == RESULT_OK) {
					backgroundBitmap = BitmapFactory.decodeFile(result.getUri().getPath());
					backgroundView.setImageBitmap(backgroundBitmap);
				} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
					Toast.makeText(getApplicationContext(), "Error: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
				}

			}

			break;

		// Result from CreationsGallery started by the paste button; any failure, including a
		// missing intent, is only printed and no sticker is added.
		case 105:

			try {
				Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("image_path"));
				stickerView.addSticker(new DrawableSticker(bitmapToDrawable(bitmap)), "photo", stickerCount, bitmap);
				stickerCount++;

			} catch (Exception e) {
				System.out.println("Error " + e);
			}
			break;
		default:
			break;
		}

	}

	// handling on click actions
	@Override
	public void onClick(View v) {

		// The bg and blur buttons each toggle their own panel and hide the other one, so at most
		// one of the two panels is visible.
		switch (v.getId()) {

		case R.id.bg:
			if (bgRecycler.getVisibility() == View.VISIBLE)
				bgRecycler.setVisibility(View.INVISIBLE);
			else {
				blurSeekBar.setVisibility(View.INVISIBLE);
				bgRecycler.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.blur:
			if (blurSeekBar.getVisibility() == View.VISIBLE)
				blurSeekBar.setVisibility(View.INVISIBLE);
			else {
				bgRecycler.setVisibility(View.INVISIBLE);
				blurSeekBar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.text:
			bgRecycler.setVisibility(View.INVISIBLE);
			// The dialog is rebuilt on every tap, and fontGrid and textEdit are reassigned each
			// time, so showColorPicker and addTextSticker act on the dialog now open.
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.setContentView(R.layout.textdialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			fontGrid = (GridView) dialog.findViewById(R.id.font_grid);
			textEdit = (EditText) dialog.findViewById(R.id.edittext);
			textEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			textEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font1.otf"));
			textEdit.setTextColor(textColor);
			// addTextSticker reads the typeface from textEdit, not from this field.
			typeface = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
			FontAdapter adapter = new FontAdapter(getApplicationContext(), fontPaths);
			fontGrid.setAdapter(adapter);
			fontGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each tap loads a new Typeface from the asset at the same index in fontPaths.
					textEdit.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths[position]));
				}
			});
			dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addTextSticker(textEdit);
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.color).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker();
				}
			});

			dialog.show();
			break;
		case R.id.paste:
			bgRecycler.setVisibility(View.INVISIBLE);
			Intent i = new Intent(getApplicationContext(), CreationsGallery.class);
			i.putExtra("type", 2);
			i.putExtra("from", "editing");
			// CreationsGallery answers under request code 105 with the chosen file in the
			// "image_path" extra, which onActivityResult decodes into a new photo sticker.
			startActivityForResult(i, 105);
			break;
		case R.id.save:
			new SaveImageTask().execute();
			break;
		}
	}

	/**
	 * Order matters: the views and bitmaps must exist before the strip, sticker and seek bar
	 * listeners can use them, and the source photo is added only after the icons and constraints
	 * are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.change_background);

		String selectedPath = getIntent().getStringExtra("image_path");

		stickerView = (StickerView) findViewById(R.id.sticker_view);

		saveContainer = (RelativeLayout) findViewById(R.id.save_relative);
		backgroundView = (ImageView) findViewById(R.id.background);
		blurSeekBar = (SeekBar) findViewById(R.id.blur_seekbar);

		sourceBitmap = BitmapFactory.decodeFile(selectedPath);
		// The first background is chosen by AppUtils.backgroundIndex, an index into
		// backgroundResIds.
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResIds[AppUtils.backgroundIndex]);
		backgroundView.setImageBitmap(backgroundBitmap);

		bgRecycler = (RecyclerView) findViewById(R.id.bgs_recycler);
		final FrameAdapter frameAdapter = new FrameAdapter(this, backgroundResIds);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
				LinearLayoutManager.HORIZONTAL, false);
		bgRecycler.setLayoutManager(linearLayoutManager);
		bgRecycler.setItemAnimator(new DefaultItemAnimator());
		bgRecycler.setAdapter(frameAdapter);
		// Position 0 starts the picker with request code 1, which leads to the crop flow; any
		// other position decodes that drawable and replaces the background at once.
		bgRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getApplicationContext(),
				new RecyclerItemClickHelper.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int pos) {
						if (pos == 0) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
						} else {
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResIds[pos]);
							backgroundView.setImageBitmap(backgroundBitmap);
						}
					}
				}));

		// Delete, zoom and flip icons are drawn around the selected sticker, each tied to its
		// library icon event.
		BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
				ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
		deleteIcon.setIconEvent(new DeleteIconEvent());

		BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
				3);
		scaleIcon.setIconEvent(new ZoomIconEvent());

		BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
				1);
		flipIcon.setIconEvent(new FlipHorizontallyEvent());

		stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));
		stickerView.setBackgroundColor(Color.TRANSPARENT);
		stickerView.setLocked(false);
		stickerView.setConstrained(true);
		// The source photo goes in as a "photo" sticker carrying its bitmap, using stickerCount 1.
		stickerView.addSticker(new DrawableSticker(bitmapToDrawable(sourceBitmap)), "photo", stickerCount,
				sourceBitmap);
		stickerCount++;

		stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
			@Override
			public void onStickerAdded(Sticker sticker) {

			}

			@Override
			public void onStickerClicked(Sticker sticker) {
				// A clicked text sticker is raised above the others and the view redrawn so it is
				// not hidden behind photo stickers.
				if (sticker instanceof TextSticker) {
					stickerView.bringToFront(sticker);
					stickerView.invalidate();
				}

				// getTag is safe to call here because every addSticker call in this class passes a
				// non-null tag.
				if (sticker.getTag().equals("photo")) {
					photoSticker = sticker;
				}
			}

			@Override
			public void onStickerDeleted(Sticker sticker) {

			}

			@Override
			public void onStickerDragFinished(Sticker sticker) {

			}

			@Override
			public void onStickerZoomFinished(Sticker sticker) {
				if (sticker.getTag().equals("photo")) {
					photoSticker = sticker;
				}

			}

			@Override
			public void onStickerFlipped(Sticker sticker) {
				if (sticker.getTag().equals("photo"))
					photoSticker = sticker;

			}

			@Override
			public void onStickerDoubleTapped(Sticker sticker) {
				if (sticker.getTag().equals("photo"))
					photoSticker = sticker;

			}
		});

		// Any touch on the container forces a sticker redraw; returning false leaves the event
		// free for the views inside.
		saveContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stickerView.invalidate();

				return false;
			}
		});

		blurSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// At progress 0 the original bitmap is shown with no blur; otherwise the blur is
				// rebuilt from backgroundBitmap with scale 0.2 and radius progress, so moving from
				// 10 back to 5 gives less blur.
				if (progress == 0) {
					backgroundView.setImageBitmap(backgroundBitmap);
				} else {
					backgroundView.setImageBitmap(AppUtils.blurBitmap(backgroundBitmap, 0.2f, progress));
				}

			}
		});

	}

	// class for saving image in background
	public class SaveImageTask extends AsyncTask<Void, String, String> {

		/**
		 * Clears the sticker selection and redraws before reading the drawing cache, so the
		 * snapshot is taken on the UI thread and shows no selection.
		 */
		@Override
		protected void onPreExecute() {
			AppUtils.showProgressDialog(ChangeBackgroundMain.this);
			stickerView.clearSelection();
			stickerView.invalidate();
			saveContainer.setDrawingCacheEnabled(true);
			snapshotBitmap = saveContainer.getDrawingCache();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The path returned by saveBitmap goes to onPostExecute as result.
			return AppUtils.saveBitmap(getApplicationContext(), snapshotBitmap, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissProgressDialog();
			// The saved file path is handed to ShareCreations in the "image_path" extra.
			Intent i = new Intent(getApplicationContext(), ShareCreations.class);
			i.putExtra("image_path", result);
			AppUtils.launchActivity(ChangeBackgroundMain.this, i, false, false);
		}
	}

}
