/*
 * Runs a three-stage photo cutout editor. The user traces an outline around a loaded photo, erases
 * or repairs the cut-out with a brush, then feathers its edge before saving. The photo arrives as
 * a Uri extra or from the picker and cropper library, and Glide delivers it to imageTarget.
 * imageTarget sets up CropImageView's original and result bitmaps, the shared canvas and a paint
 * shaded by the original. Click handlers move between stages by toggling layout visibility and the
 * view's cropMode, eraseEnabled and touchEnabled flags, and back press walks the stages in
 * reverse. BlurTask rebuilds the feathered result off the UI thread, and Done hands a snapshot to
 * SaveImageTask, which saves it and opens ChangeBackgroundMain.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * The activity is its own click and seek-bar listener; one onClick switch and one
 * onProgressChanged switch dispatch on the view id.
 */
public class CropActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the one-time help-dialog flags under the name in prefsName; each flag is read with a
     * default of true, so its dialog shows until the key is written false.
     */
    private SharedPreferences prefs;
    /**
     * One editor is reused for every flag write, and each put is followed by commit, which writes
     * synchronously before the handler continues.
     */
    private SharedPreferences.Editor prefsEditor;

    TextView btnCrop, btnReload, btnReset, cropText, editText;
    TextView imgBtnDraw, imgBtnWipe, btnUndo, btnDone, btnReset2, featherText;

    ImageView bgButton,insta1,insta2,insta3,previewView,fakePointer;
    RelativeLayout mainBg, previewTray, featherSeekLayout, brushSeekLayout;
    LinearLayout cropBottom, featherTray, afterEditLayout;

    CropImageView cropImageView;
    BrushImageView brushImageView;
    SeekBar featherSeekBar, brushSeekBar;

    /**
     * Request code for the system chooser started by btn_reload; onActivityResult matches it to
     * pass the picked image on to the cropper.
     */
    public final int pickRequestCode = 10;

    ProgressDialog progressDialog;
    Paint paint;
    /**
     * Canvas over the view's resultBitmap. It is made in imageTarget and rebound by reset and by
     * the blur result, so the crop fill in btn_crop draws into the current result.
     */
    Canvas canvas;
    /**
     * Shader over originalBitmap; once set on paint, filling any path with paint copies the
     * original's pixels under that path.
     */
    BitmapShader shader;
    /**
     * Latest feather job, kept so a newer slider value, reset, leaving feather or Done can cancel
     * it.
     */
    BlurTask blurTask;
    /**
     * Midpoint of the traced outline's bounds, set when the crop is applied.
     */
    float centerX, centerY;

    Uri imageUri;

    /**
     * Static so SaveImageTask can read the snapshot from its worker thread without touching the
     * view.
     */
    static Bitmap sourceBitmap;
    static Matrix imageMatrix;

    /**
     * Which background is behind the image; values 1, 2 and 3 cycle in bgButton's listener.
     */
    private int bgMode = 1;
    private String prefsName = "sharedprf";

    /**
     * Handles two results in a chain. The chooser's pick (request code 10) is forwarded to the
     * image-cropper library, and the cropper's output is loaded by Glide into imageTarget, which
     * replaces both bitmaps and restarts crop mode. A null data intent or a cancelled crop does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case pickRequestCode:
                if (data != null) {
                    Uri uri = data.getData();
                    // Guidelines ON only turns on the cropper's grid. The cropper activity reports
                    // back under CROP_IMAGE_ACTIVITY_REQUEST_CODE, the second case below.
                    CropImage.activity(uri)
                            .setGuidelines(com.theartofdev.edmodo.cropper.CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (data != null) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        Uri resultUri = result.getUri();
                        // Uses the same target as onCreate, so a reloaded photo goes through the
                        // same setup and the same 512 by 512 size request.
                        Glide.with(getApplicationContext()).load(resultUri).asBitmap().into(imageTarget);
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        // The message comes from the cropper's result object, which is read before
                        // the result code is checked.
                        Toast.makeText(getApplicationContext(), "Error: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Steps back one stage, with the checks in this order: the erase stage returns to a fresh
     * crop, the feather stage returns to erasing, and crop mode leaves the activity. When none of
     * the three holds, the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (afterEditLayout.getVisibility() == View.VISIBLE) {
            Log.d("TEST", "afterEdit visible");
            brushSeekLayout.setVisibility(View.INVISIBLE);
            // resetView runs first. The simulated reset click then discards the outline, strokes
            // and result and shows the original photo again.
            cropImageView.resetView();
            btnReset.performClick();
        } else if (featherTray.getVisibility() == View.VISIBLE) {
            Log.d("TEST", "featherTray visible");
            featherTray.setVisibility(View.INVISIBLE);
            featherSeekLayout.setVisibility(View.INVISIBLE);
            afterEditLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            insta2.setVisibility(View.VISIBLE);
            featherText.setVisibility(View.INVISIBLE);
            insta3.setVisibility(View.INVISIBLE);


            // Leaving feather drops any blur, and a blur still running is cancelled. The result
            // is rebuilt from savedBitmap, then savedPaths and the in-progress currentPath are
            // redrawn, so erase strokes survive.
            if (blurTask != null) {
                blurTask.cancel(true);
            }
            // copy gives a mutable bitmap, which drawCanvas needs because the strokes are drawn
            // into it next.
            cropImageView.resultBitmap =
                    cropImageView.savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            cropImageView.previewView.setImageBitmap(
                    cropImageView.resultBitmap);
            cropImageView.drawCanvas.setBitmap(cropImageView.resultBitmap);
            for (DrawingPath item : cropImageView.editPaths) {
                cropImageView.drawCanvas.drawPath(item.path, item.paint);
            }
            cropImageView.drawCanvas.drawPath(cropImageView.currentPath.path,
                    cropImageView.currentPath.paint);
            cropImageView.setImageBitmap(cropImageView.resultBitmap);
            cropImageView.eraseEnabled = true;
            cropImageView.touchEnabled = true;
        } else if (cropImageView.cropMode) {

            Log.d("TEST", "imageView crop");


            // LandingActivity.started is a static flag. When it is set, the landing screen is
            // started again before finishing, and the result reference is cleared first.
            if (LandingActivity.started) {
                cropImageView.resultBitmap = null;
                startActivity(new Intent(CropActivity.this, LandingActivity.class));
            }
            finish();
        }
    }

    /**
     * One dispatcher for the buttons of all three stages; most cases only switch which layouts are
     * visible and set the view's mode flags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(i, "Select File"), pickRequestCode);
                break;

            case R.id.btn_crop:


                // resultBitmap is null until imageTarget has run, so this stops a crop before any
                // photo has loaded.
                if (cropImageView.resultBitmap == null) {

                    Toast.makeText(getApplicationContext(), "Please choose a photo", Toast.LENGTH_LONG).show();

                } else {

                    // An empty touchPath means no outline has been traced yet.
                    if (cropImageView.touchPath.isEmpty()) {

                        Toast.makeText(getApplicationContext(), "Please select an area", Toast.LENGTH_LONG).show();


                    } else {

                        insta1.setVisibility(View.INVISIBLE);
                        cropBottom.setVisibility(View.INVISIBLE);
                        cropText.setVisibility(View.INVISIBLE);
                        editText.setVisibility(View.VISIBLE);
                        insta2.setVisibility(View.VISIBLE);
                        afterEditLayout.setVisibility(View.VISIBLE);
                        featherTray.setVisibility(View.INVISIBLE);
                        cropImageView.cropMode = false;
                        // A last segment back to startPoint turns the traced line into a closed
                        // shape.
                        cropImageView.touchPath.lineTo(cropImageView.startPoint.x, cropImageView.startPoint.y);
                        cropImageView.touchPath.close();
                        // Filling cropPath with the shader paint copies the original pixels inside
                        // the outline into the blank resultBitmap; everything outside stays
                        // transparent.
                        canvas.drawPath(cropImageView.cropPath, paint);
                        cropImageView.setImageBitmap(cropImageView.resultBitmap);
                        // Midpoint of the outline bounds, e.g. minX 120 and maxX 480 give centerX
                        // 300.
                        centerX = (cropImageView.minX + cropImageView.maxX) / 2.0F;
                        centerY = (cropImageView.minY + cropImageView.maxY) / 2.0F;
                        cropImageView.touchPath.reset();
                        cropImageView.applyCrop();

                        cropImageView.previewView.setImageBitmap(cropImageView.resultBitmap);
                        // drawCanvas is bound to the new result so that later erase and repair
                        // strokes draw straight into it.
                        cropImageView.drawCanvas = new Canvas(cropImageView.resultBitmap);
                        cropImageView.eraseEnabled = true;
                        cropImageView.touchPath.reset();
                        // The simulated wipe click starts the stage in erase mode and applies that
                        // mode to the view's paint.
                        imgBtnWipe.performClick();
                        cropImageView.touchEnabled = true;

                        // Shown once: the key is written false right after, so later crops skip
                        // the dialog.
                        if (prefs.getBoolean("crop_eraser_dialog", true)) {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    CropActivity.this.getResources(),
                                    R.drawable.slide46);
                            AppUtils.showHelpDialog(
                                    CropActivity.this, bitmap,
                                    "Erase Unwanted Portion With Finger");
                            prefsEditor.putBoolean("crop_eraser_dialog", false);
                            prefsEditor.commit();
                        }
                    }
                }
                break;

            // Returns to crop mode from any stage. It stops a pending blur, restores the crop UI,
            // clears the outline and stroke history, and gives the view a fresh transparent result
            // the size of the original.
            case R.id.btn_reset:
                if (cropImageView.resultBitmap == null) {

                    Toast.makeText(getApplicationContext(), "Please choose a photo", Toast.LENGTH_LONG).show();

                } else {
                    if (blurTask != null) {
                        blurTask.cancel(true);
                    }
                    featherTray.setVisibility(View.INVISIBLE);
                    afterEditLayout.setVisibility(View.INVISIBLE);
                    cropBottom.setVisibility(View.VISIBLE);
                    cropText.setVisibility(View.VISIBLE);
                    insta1.setVisibility(View.VISIBLE);
                    featherText.setVisibility(View.INVISIBLE);
                    insta3.setVisibility(View.INVISIBLE);
                    editText.setVisibility(View.INVISIBLE);
                    insta2.setVisibility(View.INVISIBLE);
                    cropImageView.cropMode = true;
                    cropImageView.touchPath.reset();
                    cropImageView.cropPath.reset();
                    cropImageView.editPaths.clear();
                    // startPoint is cleared so the next trace begins a new outline.
                    cropImageView.startPoint = null;
                    cropImageView.setImageBitmap(cropImageView.originalBitmap);
                    cropImageView.resultBitmap = Bitmap.createBitmap(cropImageView.originalBitmap.getWidth(),
                            cropImageView.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // The shared canvas has to follow the new bitmap, or the next crop fill would
                    // land in the discarded one.
                    canvas.setBitmap(cropImageView.resultBitmap);
                    cropImageView.touchEnabled = false;
                    cropImageView.eraseEnabled = false;
                }
                break;

            // The feather stage's reset button. It reuses the main reset, then hides the feather
            // slider, which the main reset does not touch.
            case R.id.btn_reset_2:
                btnReset.performClick();
                featherSeekLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.btn_undo:
                // The stroke history lives in the view, and undo is left entirely to it.
                cropImageView.undo();
                break;

            case R.id.btn_done:
                // Snapshots of the matrix and the pixels go into static fields that SaveImageTask
                // reads on its worker thread. Later edits to the view do not change what gets
                // saved. A blur still running is cancelled, so what is saved is what is shown.
                if (blurTask != null) {
                    blurTask.cancel(true);
                }
                imageMatrix = new Matrix(
                        cropImageView.getImageMatrix());
                sourceBitmap = cropImageView.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // The task shows a progress dialog, saves on a worker thread, then opens the next
                // screen with the saved path.
                new SaveImageTask().execute();
                break;

            case R.id.eraser_size:

              brushSeekLayout.setVisibility(View.VISIBLE);

                break;

            // Ends erasing and enters the feather stage. The erase UI is hidden, the feather
            // slider and tray are shown, and touch and erase are switched off so the image can't
            // be drawn on while feathering.
            case R.id.eraser_done:
                afterEditLayout.setVisibility(View.GONE);
                editText.setVisibility(View.INVISIBLE);
                insta2.setVisibility(View.INVISIBLE);
                cropBottom.setVisibility(View.INVISIBLE);
                cropText.setVisibility(View.INVISIBLE);
                insta1.setVisibility(View.INVISIBLE);
                brushSeekLayout.setVisibility(View.INVISIBLE);
                featherSeekLayout.setVisibility(View.VISIBLE);
                featherTray.setVisibility(View.VISIBLE);
                featherText.setVisibility(View.VISIBLE);
                insta3.setVisibility(View.VISIBLE);
                cropImageView.drawCanvas =
                        new Canvas(cropImageView.resultBitmap);
                cropImageView.eraseEnabled = false;
                cropImageView.touchEnabled = false;

                cropImageView.resetView();

                if (prefs.getBoolean("feather_dialog", true)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.feather3);
                    AppUtils.showHelpDialog(
                            CropActivity.this, bitmap,
                            "Apply Feather to Cropped By Changing Feather Value");
                    prefsEditor.putBoolean("feather_dialog", false);
                    prefsEditor.commit();
                }

                break;

            case R.id.feather_size:
                featherSeekLayout.setVisibility(View.VISIBLE);

                break;

            // Draw and wipe share one view: repairMode picks between repairing and erasing, and
            // updatePaintMode is called after the flag changes to apply it.
            case R.id.img_btn_draw:
                cropImageView.repairMode = true;
                imgBtnDraw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_repair,
                        0, 0);
                imgBtnWipe.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser,
                        0, 0);
                cropImageView.updatePaintMode();
                break;

            case R.id.img_btn_wipe:
                cropImageView.repairMode = false;
                imgBtnDraw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_repair,
                        0, 0);
                imgBtnWipe.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser,
                        0, 0);
                cropImageView.updatePaintMode();
                break;

            // The help buttons reopen the same images and texts as the first-run dialogs, without
            // reading or writing the preference flags.
            case R.id.insta1:
                Bitmap bitmap = BitmapFactory.decodeResource(
                        CropActivity.this.getResources(),
                        R.drawable.slide14);
                AppUtils.showHelpDialog(
                        CropActivity.this, bitmap,
                        "Draw Line Around Your Photo With Your Finger");
                break;

            case R.id.insta2:

                bitmap = BitmapFactory.decodeResource(
                        CropActivity.this.getResources(),
                        R.drawable.slide46);
                AppUtils.showHelpDialog(
                        CropActivity.this, bitmap,
                        "Erase Unwanted Portion With Finger");
                break;

            case R.id.insta3:

                bitmap = BitmapFactory.decodeResource(
                        CropActivity.this.getResources(),
                        R.drawable.feather3);
                AppUtils.showHelpDialog(
                        CropActivity.this, bitmap,
                        "Apply Feather to Cropped By Changing Feather Value");
                break;


        }
    }

    /**
     * Sets up the UI, wires the listeners, starts loading the photo passed in the launching
     * intent, and shows the first help dialog on first run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        btnCrop = (TextView) findViewById(R.id.btn_crop);
        btnReload = (TextView) findViewById(R.id.btn_reload);
        btnReset = (TextView) findViewById(R.id.btn_reset);
        cropBottom = (LinearLayout) findViewById(R.id.crop_bottom);
        cropText = (TextView) findViewById(R.id.crop_text);
        editText = (TextView) findViewById(R.id.edit_text);
        insta1 = (ImageView) findViewById(R.id.insta1);
        insta2 = (ImageView) findViewById(R.id.insta2);
        insta3 = (ImageView) findViewById(R.id.insta3);
        bgButton = (ImageView) findViewById(R.id.bg_button);
        mainBg = (RelativeLayout) findViewById(R.id.main_bg);
        previewTray = (RelativeLayout) findViewById(R.id.preview_tray);
        cropImageView = (CropImageView) findViewById(R.id.image_view_bg);
        previewView = (ImageView) findViewById(R.id.preview);
        fakePointer = (ImageView) findViewById(R.id.fake_pointer);
        // The view gets the preview image, its tray and the pointer; this activity later reaches
        // the preview through cropImageView.previewView.
        cropImageView.previewView = previewView;
        cropImageView.previewTray = previewTray;
        cropImageView.fakePointer = fakePointer;
        brushImageView = (BrushImageView) findViewById(R.id.brush_image_view);
        btnUndo = (TextView) findViewById(R.id.btn_undo);
        btnDone = (TextView) findViewById(R.id.btn_done);
        btnReset2 = (TextView) findViewById(R.id.btn_reset_2);
        featherText = (TextView) findViewById(R.id.feather_text);
        featherTray = (LinearLayout) findViewById(R.id.feather_tray);
        featherSeekBar = (SeekBar) findViewById(R.id.feather_seek_bar);
        featherSeekBar.setOnSeekBarChangeListener(this);
        imgBtnDraw = (TextView) findViewById(R.id.img_btn_draw);
        imgBtnWipe = (TextView) findViewById(R.id.img_btn_wipe);
        brushSeekLayout = (RelativeLayout) findViewById(R.id.brush_seek_layout);
        featherSeekLayout = (RelativeLayout) findViewById(R.id.feather_seek_layout);
        afterEditLayout = (LinearLayout) findViewById(R.id.after_edit);
        brushSeekBar = (SeekBar) findViewById(R.id.brush_seek_bar);
        brushSeekBar.setOnSeekBarChangeListener(this);

        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please Wait");

        // Fill paint for the crop. imageTarget gives it the shader, and BlurTask works on copies
        // of it, so the blur filter never lands on this instance.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        // The launching intent must carry an extras bundle holding the Uri under the key imageUri.
        imageUri = (Uri) getIntent().getExtras().get("imageUri");

        // Loading is asynchronous: until imageTarget runs, the view has no bitmaps, and crop and
        // reset only show a toast.
        Glide.with(getApplicationContext()).load(imageUri).asBitmap().into(imageTarget);

        btnReload.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnReset2.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        imgBtnDraw.setOnClickListener(this);
        imgBtnWipe.setOnClickListener(this);

        // Pointer bitmap showing the current brush size
        int length = (int) (100 * cropImageView.displayMetrics
                .density);
        cropImageView.pointerBitmap = Bitmap.createBitmap(length, length,
                Bitmap.Config.ARGB_8888);
        // This local canvas hides the field of the same name, so the shared crop canvas is left
        // untouched.
        Canvas canvas = new Canvas(
                cropImageView.pointerBitmap);
        canvas.drawCircle(length / 2f,
                length / 2f, brushSeekBar.getProgress() / 2f,
                cropImageView.brushPaint);
        cropImageView.fakePointer.setImageBitmap(cropImageView.pointerBitmap);

        // Each tap shows the next background and sets the button image to the one after that: mode
        // 1 shows black, 2 shows white, 3 shows the repeating pattern, then it wraps back to 1.
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (bgMode) {
                    case 1:
                        mainBg.setBackgroundResource(R.drawable.black_drawable);
                        bgButton.setImageResource(R.drawable.bg_white);
                        bgMode = 2;
                        break;
                    case 2:
                        mainBg.setBackgroundResource(R.drawable.white_drawable);
                        bgButton.setImageResource(R.drawable.repeat_drawable);
                        bgMode = 3;
                        break;
                    case 3:
                        mainBg.setBackgroundResource(R.drawable.repeat_drawable);
                        bgButton.setImageResource(R.drawable.bg_black);
                        bgMode = 1;
                        break;
                }
            }
        });

        // First-run help for the tracing stage; the flag is cleared at once, so the dialog is
        // shown only once.
        if (prefs.getBoolean("crop_dialog", true)) {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    CropActivity.this.getResources(),
                    R.drawable.slide14);
            AppUtils.showHelpDialog(CropActivity.this,
                    bitmap,
                    "Draw Line Around Your Photo With Your Finger");
            prefsEditor.putBoolean("crop_dialog", false);
            prefsEditor.commit();
        }


    }





    /**
     * Glide target with a 512 by 512 size request, shared by the first load and every reload; each
     * delivery starts a fresh edit session.
     */
    private SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>(512, 512) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            progressDialog.dismiss();
            if (resource != null) {

                // Glide's bitmap is copied into a mutable ARGB_8888 bitmap, which the view and the
                // shader then use.
                cropImageView.originalBitmap = resource.copy(
                        Bitmap.Config.ARGB_8888, true);
                // The result starts as a transparent bitmap the same size as the source; the crop
                // and the blur fill it.
                cropImageView.resultBitmap = Bitmap.createBitmap(resource.getWidth(),
                        resource.getHeight(),
                        Bitmap.Config.ARGB_8888);
                cropImageView.setImageBitmap(cropImageView.originalBitmap);
                // A fresh touchPath, so a reload never carries an old outline into the new photo.
                cropImageView.touchPath = new Path();
                cropImageView.init(getApplicationContext());
                // Created after resultBitmap is replaced, so the shared canvas draws into this
                // session's result.
                canvas = new Canvas(
                        cropImageView.resultBitmap);
                cropImageView.cropMode = true;
                // CLAMP extends the edge pixels past the bitmap's bounds, so a path reaching
                // outside the image is filled with edge colour instead of repeating the image.
                shader = new BitmapShader(cropImageView.originalBitmap,
                        Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }
        }
    };

    /**
     * A feather change restarts the blur; a brush change resizes the brush, its preview circle and
     * the pointer.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.feather_seek_bar:

                // Each step of a drag cancels the previous task and starts a new one, so only the
                // newest value's result reaches the view.
                cropImageView.featherValue = progress;

                if (blurTask != null) {
                    blurTask.cancel(true);
                }
                blurTask = new BlurTask();
                blurTask.execute(cropImageView);
                break;
            case R.id.brush_seek_bar:
                // brushPaint is copied after updateBrush, so the preview gets the paint as that
                // call left it.
                cropImageView.brushSize = progress;
                cropImageView.updateBrush();
                float radius = progress / 2f;
                brushImageView.radius = radius;
                brushImageView.paint = new Paint(
                        cropImageView.brushPaint);

                brushImageView.invalidate();
                // Same pointer drawing as in onCreate, rebuilt on each change. A radius over half
                // the side is clipped at the bitmap edge, e.g. progress 250 at density 2 gives
                // radius 125 in a 200-pixel square.
                int length = (int) (100 * cropImageView.displayMetrics
                        .density);
                cropImageView.pointerBitmap = Bitmap.createBitmap(length, length,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(
                        cropImageView.pointerBitmap);
                canvas.drawCircle(length / 2f,
                        length / 2f, radius, cropImageView.brushPaint);
                cropImageView.fakePointer.setImageBitmap(cropImageView.pointerBitmap);
                break;
        }
    }

    /**
     * The brush preview is visible only while the brush slider is dragged, and onStopTrackingTouch
     * hides it again. The feather slider needs no action on touch start or stop.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.feather_seek_bar:
                break;
            case R.id.brush_seek_bar:
                brushImageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.feather_seek_bar:
                break;
            case R.id.brush_seek_bar:
                brushImageView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Saves the snapshot taken by Done. The progress dialog is shown on the UI thread, processing
     * and saving run on a worker, and the background screen is then opened.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {


        protected String decodeAndSave(Void... params) {


            // processBitmap's output goes to saveBitmap, and the string it returns is passed on to
            // onPostExecute as the saved path.
            Bitmap finalPhoto = AppUtils.processBitmap(sourceBitmap);

            return AppUtils.saveBitmap(getApplicationContext(), finalPhoto, true);
        }

        protected void openResult(String savedImagePath) {
            super.onPostExecute(savedImagePath);
            // The saved path is passed under image_path, and the progress dialog is dismissed only
            // after the launch is requested.
            Intent intent = new Intent(getApplicationContext(), ChangeBackgroundMain.class);
            intent.putExtra("image_path", savedImagePath);
            AppUtils.launchActivity(CropActivity.this, intent, false, false);

            AppUtils.dismissProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            return decodeAndSave(params);

        }

        @Override
        protected void onPostExecute(String s) {
            openResult(s);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before saving
            // starts.
            AppUtils.showProgressDialog(CropActivity.this);
            super.onPreExecute();
        }
    }

    /**
     * Rebuilds a feathered result from scratch on a worker thread. The outline fill, every stored
     * stroke and the in-progress stroke are each drawn with a blur mask into a new bitmap.
     */
    private class BlurTask extends AsyncTask<CropImageView, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(CropImageView... params) {
            Bitmap blurred = null;
            try {
                // A copy of the shared shader paint keeps the original-pixel shader but takes the
                // mask filter without changing paint.
                Paint cropPaint = new Paint(paint);

                // Blur radius follows the feather value, at least 1
                float radius = params[0].featherValue < 4 ? 1
                        : params[0].featherValue / 4f;
                cropPaint.setMaskFilter(new BlurMaskFilter(radius,
                        BlurMaskFilter.Blur.NORMAL));
                // Drawn into a bitmap and canvas of the task's own; only onPostExecute, on the UI
                // thread, hands it to the view.
                blurred = Bitmap.createBitmap(
                        params[0].originalBitmap.getWidth(),
                        params[0].originalBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas blurCanvas = new Canvas(blurred);
                blurCanvas.drawPath(params[0].cropPath, cropPaint);

                for (DrawingPath item : params[0].editPaths) {
                    // A copy, so the stored stroke's paint keeps no mask filter.
                    Paint strokePaint = new Paint(item.paint);
                    strokePaint.setMaskFilter(new BlurMaskFilter(radius,
                            BlurMaskFilter.Blur.NORMAL));
                    blurCanvas.drawPath(item.path, strokePaint);
                }

                // The in-progress stroke is drawn last, in the same order onBackPressed uses when
                // it redraws without blur.
                Paint currentPaint = new Paint(
                        params[0].currentPath.paint);
                currentPaint.setMaskFilter(new BlurMaskFilter(radius,
                        BlurMaskFilter.Blur.NORMAL));
                blurCanvas.drawPath(params[0].currentPath.path,
                        currentPaint);
            } catch (Exception e) {
                // Errors are only logged. onPostExecute still shows whatever was drawn.
                e.printStackTrace();
                Log.d("TEST",
                        "save err=>" +
                                Log.getStackTraceString(e));
            }


            // Null only when the failure came before the bitmap was created.
            return blurred;
        }


        @Override
        protected void onPostExecute(Bitmap blurred) {
            super.onPostExecute(blurred);

            // Runs on the UI thread, and not at all once cancelled, so only here is the view
            // given the new bitmap. The shared canvas is rebound to it, as reset and crop rebind
            // it, so it always targets the latest resultBitmap.
            if (blurred != null) {
                // The blurred bitmap replaces the result; when the task returned null, the current
                // result is shown again unchanged.
                cropImageView.resultBitmap = blurred;
                canvas.setBitmap(blurred);
            }
            cropImageView.setImageBitmap(cropImageView.resultBitmap);
        }


    }
}
