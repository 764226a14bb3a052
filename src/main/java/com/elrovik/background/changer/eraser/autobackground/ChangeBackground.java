/*
 * Shows a chosen background behind a sticker canvas, and lets the user swap, crop and blur that
 * background, add text and photo stickers, and save the result. onCreate wires the views, loads
 * the first background from the "background" extra, and sets up the horizontal background strip,
 * the sticker icons and the listeners. onClick shows at most one of the background strip and the
 * blur bar at a time, and it starts the text dialog, the creations picker or the save. Results
 * come back through onActivityResult: request 105 adds a photo sticker, request 1 starts a 5:3
 * crop, and the crop result replaces currentBitmap. currentBitmap holds the unblurred background,
 * and the blur bar redraws from it; saving captures saveLayout, writes it in the background and
 * opens ShareCreations with the saved path.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elrovik.background.changer.eraser.autobackground.gallery.CreationsGallery;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Here, user can change the backgrund image of the photo
 * of the selected object in editing tab.
 * To change background user can choose from any of the new
 * predefined backgrounds or can add from photos stored
 * on his device
 */
public class ChangeBackground extends Activity implements View.OnClickListener
{
    //background recycler
    RecyclerView backgroundsRecycler;
    //view to blur the background image of the object
    private SeekBar blurSeekBar;
    //main image view
    ImageView backgroundImage,cropPhoto;
    //last touched photo sticker
    Sticker photoSticker;
    //number of stickers added, passed on with each new sticker
    private int stickerCount=1;

    //array to store fonts used in text sticker
    String[] fontPaths = {"fonts/font1.otf", "fonts/font2.otf", "fonts/font3.ttf",
            "fonts/font4.ttf", "fonts/font5.ttf", "fonts/font6.ttf",
            "fonts/font7.ttf", "fonts/font8.ttf", "fonts/font9.ttf"};
    //id's of predefied backgrounds
    static int[] backgroundIds = {R.drawable.gallery_select,R.drawable.bg_1, R.drawable.bg_2,
            R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8,
            R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11,
            R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14,
            R.drawable.bg_15, R.drawable.bg_16, R.drawable.bg_17,
            R.drawable.bg_18, R.drawable.bg_19, R.drawable.bg_20,
            R.drawable.bg_21, R.drawable.bg_22, R.drawable.bg_23,
            R.drawable.bg_24, R.drawable.bg_25, R.drawable.bg_26};
    StickerView stickerView;
    //relative layout
    private RelativeLayout saveLayout;
    //font to de used in text sticker
    Typeface fontTypeface;
    //grid to show fonts
    GridView fontGrid;
    //text for text-sticker
    EditText editText;
    //text color
    int textColor = Color.BLUE;
    public final int gridSpan = 1;
    //bitmap for current and saved image
    private Bitmap currentBitmap,savedBitmap;

    //method to convert bitmap to drawable
    //used to add photo stickers
    private Drawable toDrawable(Bitmap bitmap) {
        // Wrapping the bitmap with the activity's resources gives the drawable the screen's
        // density, so a photo sticker is sized like other resource drawables.
        return new BitmapDrawable(getResources(), bitmap);
    }

    //method to add text sticker
    public void addTextSticker(EditText editText) {
        //creating sticker using flying package
        TextSticker textSticker = new TextSticker(this);
        //getting text from edittext
        textSticker.setText(editText.getText().toString());
        //text color
        textSticker.setTextColor(textColor);
        //text font
        textSticker.setTypeface(editText.getTypeface());
        //text alignment
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // Called after text, colour, typeface and alignment are set, so the sticker's size fits
        // the final text.
        textSticker.resizeText();
        //adding sticker to dicker view
        stickerView.addSticker(textSticker,"text",stickerCount,null);
        // The counter is shared by text and photo stickers: the first sticker added gets 1, the
        // next gets 2, and so on, whatever its kind.
        stickerCount++;
    }

    //to update the background of the image
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three request codes chain: 105 returns from the creations picker, 1 returns from the
        // system file picker and starts a crop, and the crop's own code returns the cropped file.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            //if I want to get it from Creations Gallery to add Stickers
            case (105): {
                // If no intent came back, or the path can't be decoded or added, the exception is
                // caught and printed, and stickerCount does not advance.
                try {
                    //Getting the selected photo path from Creations gallery
                    String photoPath = data.getStringExtra("image_path");
                    //create bitmap
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    //adding sticker to sticker view
                    stickerView.addSticker(new DrawableSticker(toDrawable(bitmap)),"photo",stickerCount,bitmap);
                    stickerCount++;
                } catch (Exception e) {
                    System.out.println("Error " + e);
                }
                break;
            }

            //to crop backgrounds which are taken from gallery
            case (1): {
                // A picker that returns no intent, such as when it is cancelled, leaves the
                // current background unchanged.
                if (data != null) {
                    // Cropping is locked to a 5:3 frame, so every gallery background has the same
                    // shape before it replaces currentBitmap.
                    CropImage.activity(data.getData())
                            .setAspectRatio(5, 3)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            }
            case (CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE): {
                if (data != null) {
                    // The crop result is read before resultCode is checked, because both the
                    // success path and the error path need it.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                       // The cropped file becomes the new unblurred source, so later blur changes
                       // work on it rather than on the previous background.
                       currentBitmap=BitmapFactory.decodeFile(result.getUri().getPath());
                       backgroundImage.setImageBitmap(currentBitmap);
                    }
                    else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Toast.makeText(getApplicationContext(), "Error: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

        }


    }


    @Override
    public void onClick(View v) {
        // Each button hides the background strip or the blur bar before it shows its own view, so
        // the two panels never overlap.
        switch (v.getId()) {
            //to show the background bar
            case (R.id.bg): {
                // Pressing the background button twice in a row hides the strip again.
                if (backgroundsRecycler.getVisibility()==View.VISIBLE)
                {
                    backgroundsRecycler.setVisibility(View.INVISIBLE);
                }
                else
                {
                    blurSeekBar.setVisibility(View.INVISIBLE);
                    backgroundsRecycler.setVisibility(View.VISIBLE);
                }
                break;
            }

            //to add text sticker
            case (R.id.text): {
                backgroundsRecycler.setVisibility(View.INVISIBLE);
                // A full-screen dialog with a transparent window background, so the text editor
                // lies over the photo.
                final Dialog dialog = new Dialog(ChangeBackground.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.textdialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                fontGrid = (GridView) dialog.findViewById(R.id.font_grid);
                editText = (EditText) dialog.findViewById(R.id.edittext);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // Every new dialog starts from the first font, but it keeps textColor from earlier
                // dialogs because that is a field.
                editText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font1.otf"));
                editText.setTextColor(textColor);
                fontTypeface=Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
                FontAdapter fontAdapter = new FontAdapter(getApplicationContext(),fontPaths);
                fontGrid.setAdapter(fontAdapter);
                fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the edit text's typeface changes here; addTextSticker later reads
                        // the typeface back from the edit text, so the last font tapped is the one
                        // the sticker uses.
                        editText.setTypeface(Typeface.createFromAsset(getAssets(),
                                fontPaths[position]));
                    }
                });
                // The sticker is built from the dialog's edit text before dismissal, so it gets
                // the text, font and colour shown at that moment.
                dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addTextSticker(editText);
                        dialog.dismiss();
                    }
                });
                // The colour picker writes into both the edit text and textColor, which
                // addTextSticker reads.
                dialog.findViewById(R.id.color).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showColorPicker();
                    }
                });


                dialog.show();
                break;
            }

            //to paste photos from the creations gallery
            case (R.id.paste): {
                backgroundsRecycler.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(getApplicationContext(), CreationsGallery.class);
                intent.putExtra("type", 2);
                intent.putExtra("from", "editing");
                // The picker is told it was opened for editing; its answer returns as request 105
                // with an "image_path" extra.
                startActivityForResult(intent, 105);
                break;
            }

            //to blur the background image
            case (R.id.blur): {
                // The same toggle as the background button: a second press hides the blur bar, and
                // showing it hides the background strip.
                if (blurSeekBar.getVisibility()==View.VISIBLE)
                {
                    blurSeekBar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    backgroundsRecycler.setVisibility(View.INVISIBLE);
                    blurSeekBar.setVisibility(View.VISIBLE);
                }
                break;
            }

            //for saving the image
            case (R.id.save): {
                // A new task is created on each press, because an AsyncTask instance can only be
                // executed once.
                new SaveAndShareTask().execute();
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hides status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //setting up layout
        setContentView(R.layout.change_background);
        //init  views
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        saveLayout = (RelativeLayout) findViewById(R.id.save_relative);
        backgroundImage = (ImageView) findViewById(R.id.background);
        cropPhoto = (ImageView) findViewById(R.id.crop_photo);
        blurSeekBar=(SeekBar)findViewById(R.id.blur_seekbar);
        //getting background from intent, skipping the first entry which is the gallery icon
        currentBitmap=BitmapFactory.decodeResource(getResources(),backgroundIds[getIntent().getIntExtra("background",0)+1]);
        // The index read just above is the extra plus one, because entry 0 is the gallery icon:
        // extra 0 gives backgroundIds[1] (bg_1), and extra 25 gives index 26 (bg_26), so the extra
        // must lie between 0 and 25.
        backgroundImage.setImageBitmap(currentBitmap);
        backgroundsRecycler=(RecyclerView)findViewById(R.id.bgs_recycler);
        FrameAdapter frameAdapter=new FrameAdapter(this,backgroundIds);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
        backgroundsRecycler.setLayoutManager(linearLayoutManager);
        backgroundsRecycler.setItemAnimator(new DefaultItemAnimator());
        backgroundsRecycler.setAdapter(frameAdapter);
        backgroundsRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getApplicationContext(),
                new RecyclerItemClickHelper.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position 0 is the gallery icon, so it opens the system picker under
                        // request code 1 instead of loading a drawable.
                        if (position==0)
                        {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
                        }
                        else
                        {
                            // Resetting the blur bar first means the bar matches the newly chosen
                            // background, which is shown unblurred.
                            blurSeekBar.setProgress(0);
                            currentBitmap=BitmapFactory.decodeResource(getResources(), backgroundIds[position]);
                            backgroundImage.setImageBitmap(currentBitmap);
                        }
                    }
                }));
        // Each icon pairs a drawable with a position value and an event that runs when the icon is
        // tapped.
        BitmapStickerIcon delete=new BitmapStickerIcon(ContextCompat.getDrawable(this,R.drawable.
                sticker_ic_close_white_18dp),0);
        delete.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomR=new BitmapStickerIcon(ContextCompat.getDrawable(this,R.drawable.
                sticker_ic_scale_white_18dp),3);
        zoomR.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flip=new BitmapStickerIcon(ContextCompat.getDrawable(this,R.drawable.
                sticker_ic_flip_white_18dp),1);
        flip.setIconEvent(new FlipHorizontallyEvent());
        List<BitmapStickerIcon> icons = Arrays.asList(delete,zoomR,flip);
        stickerView.setIcons(icons);
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        // Stickers stay unlocked, so they can still be moved, and constrained, which limits how
        // far they can be moved within the view.
        stickerView.setConstrained(true);

        //setting up listeners for sticker views
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                // A tapped text sticker is raised above the others, and the view is redrawn so the
                // new order shows at once.
                if (sticker instanceof TextSticker)
                {
                    stickerView.bringToFront(sticker);
                    stickerView.invalidate();
                }

                // The tag compared here is the one passed to addSticker, "text" or "photo", so
                // stickers added by this activity always carry one.
                if (sticker.getTag().equals("photo")) {

                    photoSticker=sticker;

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

                    photoSticker=sticker;

                }
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                if (sticker.getTag().equals("photo")) {

                    photoSticker=sticker;

                }
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                if (sticker.getTag().equals("photo")) {

                    photoSticker=sticker;

                }
            }
        });

        // Any touch on the save layout forces the sticker view to redraw; returning false leaves
        // the event unconsumed.
        saveLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                stickerView.invalidate();
                return false;
            }
        });
        //listener for blur background
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Each change blurs currentBitmap from scratch, so levels don't stack, and
                // progress 0 shows the original again without any blur call.
                if (progress==0)
                {
                    backgroundImage.setImageBitmap(currentBitmap);
                }
                else
                {
                    // currentBitmap itself is never replaced by the blurred result; only the
                    // displayed image changes.
                    backgroundImage.setImageBitmap(AppUtils.blurBitmap(currentBitmap,0.2f,progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    //open color picker
    private void showColorPicker() {
        new ColorPickerDialog(ChangeBackground.this, textColor,
                new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // The colour is applied to the edit text at once as a preview, and it is
                        // stored for the sticker made when OK is pressed.
                        editText.setTextColor(color);
                        textColor=color;
                    }
                }).show();
    }

    //Async task to show the waiting view, save the image
    //and then open the share screen with the saved image.
    public class SaveAndShareTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // savedBitmap must already have been captured in onPreExecute; this step only writes
            // it out and returns the path.
            return AppUtils.saveBitmap(getApplicationContext(), savedBitmap, false);
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // Closes the progress dialog opened in onPreExecute before the share screen is
            // launched with the saved path.
            AppUtils.dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), ShareCreations.class);
            intent.putExtra("image_path", path);
            AppUtils.launchActivity(ChangeBackground.this, intent, false, false);
        }

        @Override
        protected void onPreExecute() {
            AppUtils.showProgressDialog(ChangeBackground.this);
            // The sticker selection is cleared and the view is redrawn before the layout is
            // captured, so the capture shows the stickers in their unselected state.
            stickerView.clearSelection();
            stickerView.invalidate();
            saveLayout.setDrawingCacheEnabled(true);
            // The capture happens here on the UI thread, so the bitmap exists before
            // doInBackground runs.
            savedBitmap = saveLayout.getDrawingCache();
            super.onPreExecute();
        }
    }

}
