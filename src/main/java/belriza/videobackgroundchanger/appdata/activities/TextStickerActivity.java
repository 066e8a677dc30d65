/*
 * Lets the user type a line of text, style it, and return it as a bitmap. onCreate binds the
 * layout's views, opens the text-entry dialog and wires one listener per tool. Each tool button
 * first checks that text exists, then calls hideOtherPanels and shows its own panel. The colour,
 * shadow, size and blur tools change the TextView directly, while font, pattern and background
 * lists are handled by adapters that are given this activity. The blur choice and the pattern and
 * background selection indices live in the static fields of EditState, shared beyond this class.
 * Confirming renders the TextView into the static resultBitmap and finishes with RESULT_OK; the
 * back paths reset the EditState selections and finish with RESULT_CANCELED.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.picker.BackgroundAdapter;
import app.ui.picker.FontAdapter;
import app.ui.picker.PatternAdapter;

import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;

import belriza.videobackgroundchanger.R;
import org.greenrobot.eventbus.EventBus;
import state.EditState;

import java.io.IOException;
import java.util.ArrayList;

public class TextStickerActivity extends AppCompatActivity {
    RecyclerView styleRecycler;
    RecyclerView bgRecycler;
    RecyclerView patternRecycler;
    LinearLayout textLayout, blurLayout, normalLayout, outerLayout, solidLayout, innerLayout;
    SeekBar shadowSeekBar, sizeSeekBar;
    public TextView textView;
    ImageView backButton, doneButton, blurButton, addButton, patternButton, fontColorButton, fontStyleButton, shadowButton, sizeButton, bgButton, normalRadio, innerRadio, outerRadio, solidRadio, clearPatternButton, clearBgButton;
    Dialog addTextDialog;
    public String[] fontNames;
    public ImageView patternResetIcon, bgResetIcon;
    RelativeLayout relativeBottom, relativeWork, relativeText, relativeBlur, relativeStyle, relativeSize, relativeBg, relativePattern,
            relativeShadow;
    PatternAdapter patternAdapter;
    BackgroundAdapter bgAdapter;
    /**
     * Bitmaps decoded once in onCreate from patternDrawables, in the same order, so entry i is the
     * decoded form of patternDrawables[i].
     */
    public ArrayList<Bitmap> patternBitmaps;
    /**
     * Static, so the rendered sticker stays reachable through the class after this activity
     * finishes. It is assigned only by the done button, just before RESULT_OK, and this class
     * never clears it, so it holds the last confirmed render.
     */
    public static Bitmap resultBitmap;
    /**
     * Ten full-size backgrounds whose order matches bgIconDrawables entry for entry: the icon at
     * position i stands for bgDrawables[i].
     */
    public int[] bgDrawables = new int[]{
            R.drawable.bg_0, R.drawable.bg_1, R.drawable.bg_2,
            R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8,
            R.drawable.bg_9,};
    /**
     * Icon list handed to BackgroundAdapter each time the background panel opens; its ten entries
     * line up with bgDrawables.
     */
    int[] bgIconDrawables = new int[]{
            R.drawable.ic_bg_0, R.drawable.ic_bg_1, R.drawable.ic_bg_2,
            R.drawable.ic_bg_3, R.drawable.ic_bg_4, R.drawable.ic_bg_5,
            R.drawable.ic_bg_6, R.drawable.ic_bg_7, R.drawable.ic_bg_8,
            R.drawable.ic_bg_9};
    /**
     * Thirteen icons given to PatternAdapter; position i lines up with patternDrawables[i] and
     * therefore with patternBitmaps.get(i).
     */
    int[] patternIconDrawables = new int[]{
            R.drawable.ic_pattern_00, R.drawable.ic_pattern_01,
            R.drawable.ic_pattern_02, R.drawable.ic_pattern_03,
            R.drawable.ic_pattern_04, R.drawable.ic_pattern_05,
            R.drawable.ic_pattern_06, R.drawable.ic_pattern_07,
            R.drawable.ic_pattern_08, R.drawable.ic_pattern_09,
            R.drawable.ic_pattern_10, R.drawable.ic_pattern_11,
            R.drawable.ic_pattern_12
    };
    /**
     * Colour the picker opens with. Each onColorChanged overwrites it, so the next picker starts
     * on the last chosen colour.
     */
    private int pickedColor = 0x88000088;
    /** The open colour picker's id, -1 while none is open. */
    private int colorDialogId = -1;
    int[] patternDrawables = new int[]{
            R.drawable.pattern_00, R.drawable.pattern_01,
            R.drawable.pattern_02, R.drawable.pattern_03,
            R.drawable.pattern_04, R.drawable.pattern_05,
            R.drawable.pattern_06, R.drawable.pattern_07,
            R.drawable.pattern_08, R.drawable.pattern_09,
            R.drawable.pattern_10, R.drawable.pattern_11,
            R.drawable.pattern_12
    };
    /**
     * Last value of the shadow seek bar, where 0 means no shadow. Each blur style sets it back to
     * 0, and the normal style reads it to restore the shadow.
     */
    int shadowProgress = 0;
    /**
     * Position of the font last picked in the style panel. Blur styles are numbered apart from
     * it, in EditState.blurStyle: 0 normal, 1 solid, 2 outer, 3 inner.
     */
    public int fontIndex = 0;
    /**
     * Text confirmed in the add-text dialog; null until OK is first pressed. Several handlers call
     * setText(inputText) after changing the paint's shader or mask filter, so the view is laid out
     * and redrawn with the new paint.
     */
    public String inputText;

    /**
     * Binds every view, sets the starting size, opens the add-text dialog, decodes the pattern
     * bitmaps and lists the font assets. It then shows the style panel and installs all tool
     * listeners. Listeners only run after onCreate returns, so by then every field they read has
     * been assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, so the screen is laid out without the status bar from
        // the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text_sticker);
        styleRecycler = (RecyclerView) findViewById(R.id.rcv_style);
        bgRecycler = (RecyclerView) findViewById(R.id.rcv_bg);
        patternRecycler = (RecyclerView) findViewById(R.id.rcv_pattern);
        textLayout = (LinearLayout) findViewById(R.id.layout_text);
        blurLayout = (LinearLayout) findViewById(R.id.layout_blur);
        normalLayout = (LinearLayout) findViewById(R.id.layout_normal);
        outerLayout = (LinearLayout) findViewById(R.id.layout_outer);
        solidLayout = (LinearLayout) findViewById(R.id.layout_solid);
        innerLayout = (LinearLayout) findViewById(R.id.layout_inner);
        shadowSeekBar = (SeekBar) findViewById(R.id.seekbar_shadow);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
        textView = (TextView) findViewById(R.id.tv_text);
        backButton = (ImageView) findViewById(R.id.img_back);
        doneButton = (ImageView) findViewById(R.id.img_done);
        blurButton = (ImageView) findViewById(R.id.img_blur);
        addButton = (ImageView) findViewById(R.id.img_add);
        patternButton = (ImageView) findViewById(R.id.img_pattern);
        fontColorButton = (ImageView) findViewById(R.id.img_font_color);
        fontStyleButton = (ImageView) findViewById(R.id.img_font_style);
        shadowButton = (ImageView) findViewById(R.id.img_shadow);
        sizeButton = (ImageView) findViewById(R.id.img_font_size);
        bgButton = (ImageView) findViewById(R.id.img_bg);
        clearPatternButton = (ImageView) findViewById(R.id.img_pattern_0);
        patternResetIcon = (ImageView) findViewById(R.id.img_pattern_00);
        clearBgButton = (ImageView) findViewById(R.id.img_bg_0);
        bgResetIcon = (ImageView) findViewById(R.id.img_bg_00);
        relativeBottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        relativeWork = (RelativeLayout) findViewById(R.id.relative_work);
        relativeText = (RelativeLayout) findViewById(R.id.relative_text);
        relativeSize = (RelativeLayout) findViewById(R.id.relative_size);
        relativeStyle = (RelativeLayout) findViewById(R.id.relative_style);
        relativeBlur = (RelativeLayout) findViewById(R.id.relative_blur);
        relativeBg = (RelativeLayout) findViewById(R.id.relative_bg);
        relativePattern = (RelativeLayout) findViewById(R.id.relative_pattern);
        relativeShadow = (RelativeLayout) findViewById(R.id.relative_shadow);
        normalRadio = (ImageView) findViewById(R.id.img_normal);
        innerRadio = (ImageView) findViewById(R.id.img_inner);
        outerRadio = (ImageView) findViewById(R.id.img_outer);
        solidRadio = (ImageView) findViewById(R.id.img_solid);
        // Seek bar range 0 to 40 starts at 25, matching the text size set next. setTextSize(float)
        // takes scaled pixels.
        sizeSeekBar.setMax(40);
        sizeSeekBar.setProgress(25);
        textView.setTextSize(25);
        // Dialogs show without blocking, so onCreate carries on decoding patterns and binding
        // listeners while the dialog is already up.
        showAddTextDialog();
        patternBitmaps = new ArrayList<>();
        patternBitmaps.clear();
        for (int patternDrawable : patternDrawables) {
            patternBitmaps.add(BitmapFactory.decodeResource(this.getResources(), patternDrawable));
        }
        // Lists the file names in the assets "fonts" folder. If listing throws, the exception is
        // swallowed and fontNames stays null, and that null is handed to FontAdapter as is.
        try {
            fontNames = this.getAssets().list("fonts");
        } catch (IOException ignored) {
        }
        // The style panel is the one open at start, so the font list is visible as soon as the
        // dialog closes.
        relativeStyle.setVisibility(View.VISIBLE);
        styleRecycler.setAdapter(new FontAdapter(TextStickerActivity.this, fontNames));
        styleRecycler.setLayoutManager(new LinearLayoutManager(TextStickerActivity.this, LinearLayoutManager.HORIZONTAL, false));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTextDialog();
            }
        });
        // Renders the styled TextView into a new bitmap and returns it to the caller through
        // resultBitmap.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches("") is a regex that succeeds only on the empty string, so any text at
                // all, even a single space, passes this check.
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    textView.clearComposingText();
                    Bitmap newBitmap;
                    // The view's current laid-out size becomes the bitmap size.
                    // Bitmap.createBitmap rejects a zero width or height, so the view must have
                    // been measured with text in it, which the empty check above makes likely.
                    int height = textView.getHeight();
                    int width = textView.getWidth();
                    // The cast requires the TextView's parent to be a LinearLayout; pinning the
                    // params to the measured size keeps the view from resizing around the render.
                    LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    parms.width = width;
                    parms.height = height;
                    textView.setLayoutParams(parms);
                    // ARGB_8888 keeps an alpha channel, so any area the view leaves undrawn, such
                    // as a transparent background, stays transparent in the sticker.
                    newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas newCanvas = new Canvas(newBitmap);
                    // layout() places the view at the canvas origin, so draw() paints it from (0,
                    // 0) and not at its on-screen offset.
                    textView.layout(0, 0, width, height);
                    textView.draw(newCanvas);
                    if (newBitmap != null) {
                        resultBitmap = newBitmap;
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
        // Same cleanup as onBackPressed: clears the pattern and background selections, refreshes
        // any adapter that was created, shows both reset icons, closes the dialog and cancels.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks "nothing selected" in the shared EditState, so the next screen that
                // reads these indices starts with no pattern or background chosen.
                EditState.selectedPatternIndex = -1;
                EditState.selectedBackgroundIndex = -1;
                if (bgAdapter != null) {
                    bgAdapter.notifyDataSetChanged();
                }
                if (patternAdapter != null) {
                    patternAdapter.notifyDataSetChanged();
                }
                patternResetIcon.setVisibility(View.VISIBLE);
                bgResetIcon.setVisibility(View.VISIBLE);
                if (addTextDialog != null && addTextDialog.isShowing()) {
                    addTextDialog.dismiss();
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Removes the pattern: clears the selection and drops the paint's shader. Re-setting the
        // text forces a redraw with the plain paint, and the colour returns to black.
        clearPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditState.selectedPatternIndex = -1;
                patternAdapter.notifyDataSetChanged();
                patternResetIcon.setVisibility(View.VISIBLE);
                textView.getPaint().setShader(null);
                textView.setText(inputText);
                textView.setTextColor(Color.BLACK);
            }
        });
        clearBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditState.selectedBackgroundIndex = -1;
                bgAdapter.notifyDataSetChanged();
                bgResetIcon.setVisibility(View.VISIBLE);
                // Fully transparent, so the text is left with no background.
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Shadow and blur are not combined here. Touching the bar while a blur style is active
        // switches back to the normal style and removes the mask filter first.
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (EditState.blurStyle != 0) {
                    EditState.blurStyle = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // A software layer is used because BlurMaskFilter is not drawn under
                        // hardware acceleration. The same layer type is kept here even after the
                        // filter is removed.
                        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    textView.getPaint().setMaskFilter(null);
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // Maps the bar value to one of four shadows. 0 gives none; 1 to 49 gives radius 10
            // shifted 15 px down; exactly 50 gives radius 15 with no offset, a glow; anything
            // above 50 gives radius 10 shifted 15 px up. For example, 30 casts the shadow below
            // the text.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowProgress = progress;
                if (shadowProgress == 0) {
                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                    return;
                }
                if (shadowProgress < 50) {
                    textView.setShadowLayer(10.0f, 0.0f, 15.0f, Color.BLACK);
                    return;
                }
                if (shadowProgress > 50) {
                    textView.setShadowLayer(10.0f, 0.0f, -15.0f, Color.BLACK);
                }
                if (shadowProgress == 50) {
                    textView.setShadowLayer(15.0f, 0.0f, 0.0f, Color.BLACK);
                }
            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // Values of 25 or less snap back to 25, so the text never gets smaller than its
            // starting size. For example, dragging to 10 sets the bar to 25, which re-enters this
            // method once more. That nested call lands in the same branch, and a repeat of the
            // current value is not reported again, so the recursion stops.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 25) {
                    textView.setTextSize(progress);
                } else {
                    sizeSeekBar.setProgress(25);
                    textView.setTextSize(25);
                }
            }
        });
        // The normal style removes any blur mask and reapplies the shadow from shadowProgress,
        // using the same mapping as the shadow bar. Each blur style zeroes shadowProgress, so
        // choosing normal right after a blur leaves no shadow until the bar is moved again.
        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    EditState.blurStyle = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    textView.getPaint().setMaskFilter(null);
                    // Restores the shadow chosen on the shadow seek bar
                    if (shadowProgress != 0) {
                        if (shadowProgress == 0) {
                            textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                        }
                        if (shadowProgress < 50) {
                            textView.setShadowLayer(10.0f, 0.0f, 15.0f, Color.BLACK);
                        }
                        if (shadowProgress > 50) {
                            textView.setShadowLayer(10.0f, 0.0f, -15.0f, Color.BLACK);
                        }
                        if (shadowProgress == 50) {
                            textView.setShadowLayer(15.0f, 0.0f, 0.0f, Color.BLACK);
                        }
                    }
                    // The four radio images are set by hand each time so that exactly one shows as
                    // pressed.
                    innerRadio.setImageResource(R.drawable.radio_unpress);
                    outerRadio.setImageResource(R.drawable.radio_unpress);
                    solidRadio.setImageResource(R.drawable.radio_unpress);
                    normalRadio.setImageResource(R.drawable.radio_press);
                }
            }
        });
        // The outer style clears the shadow, then blurs outward from the glyph edges. The radius
        // is a tenth of the current text size in pixels, for example 80 px text gives 8. It is
        // fixed when the style is picked, so later size changes do not rescale it.
        outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    EditState.blurStyle = 2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    shadowProgress = 0;
                    textView.setText(inputText);
                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                    textView.getPaint().setMaskFilter(new BlurMaskFilter(textView.getTextSize() / 10.0f, BlurMaskFilter.Blur.OUTER));
                    normalRadio.setImageResource(R.drawable.radio_unpress);
                    outerRadio.setImageResource(R.drawable.radio_press);
                    solidRadio.setImageResource(R.drawable.radio_unpress);
                    innerRadio.setImageResource(R.drawable.radio_unpress);
                }
            }
        });
        // The solid style is handled the same way as outer, with BlurMaskFilter.Blur.SOLID. It
        // stores 1 in EditState.blurStyle, and the radius is again a tenth of the text size at the
        // moment of the click.
        solidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    EditState.blurStyle = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    shadowProgress = 0;
                    textView.setText(inputText);
                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                    textView.getPaint().setMaskFilter(new BlurMaskFilter(textView.getTextSize() / 10.0f, BlurMaskFilter.Blur.SOLID));
                    normalRadio.setImageResource(R.drawable.radio_unpress);
                    outerRadio.setImageResource(R.drawable.radio_unpress);
                    solidRadio.setImageResource(R.drawable.radio_press);
                    innerRadio.setImageResource(R.drawable.radio_unpress);
                }
            }
        });
        // The inner style is the same again with Blur.INNER, stored as 3. The blur stays within
        // the glyph outlines.
        innerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    EditState.blurStyle = 3;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    shadowProgress = 0;
                    textView.setText(inputText);
                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                    textView.getPaint().setMaskFilter(new BlurMaskFilter(textView.getTextSize() / 10.0f, BlurMaskFilter.Blur.INNER));
                    normalRadio.setImageResource(R.drawable.radio_unpress);
                    outerRadio.setImageResource(R.drawable.radio_unpress);
                    solidRadio.setImageResource(R.drawable.radio_unpress);
                    innerRadio.setImageResource(R.drawable.radio_press);
                }
            }
        });
        // Picking a colour first discards any pattern shader and resets the text to black, so the
        // chosen colour is what shows. The picker then updates the text live on each change.
        fontColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hideOtherPanels();
                    Log.e("color", "click");
                    textView.getPaint().setShader(null);
                    textView.setText(inputText);
                    textView.setTextColor(Color.BLACK);
                    // show() returns the dialog's id. The listener is not passed to the dialog
                    // directly: it is posted on the default EventBus, wrapped together with that
                    // id.
                    colorDialogId = new ColorPickerDialog(TextStickerActivity.this, pickedColor).show();
                    final ColorPickerListener listener = new ColorPickerListener() {
                        @Override
                        public void onDialogClosing() {
                            // Back to -1, the "no picker open" value described on colorDialogId.
                            colorDialogId = -1;
                        }

                        @Override
                        public void onColorChanged(int color) {
                            pickedColor = color;
                            textView.setTextColor(pickedColor);
                        }
                    };
                    EventBus.getDefault().post(new SetColorPickerListenerEvent(colorDialogId, listener));
                }
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hideOtherPanels();
                    relativeShadow.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each opening builds a fresh FontAdapter and layout manager from the same fontNames.
        fontStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hideOtherPanels();
                    relativeStyle.setVisibility(View.VISIBLE);
                    styleRecycler.setAdapter(new FontAdapter(TextStickerActivity.this, fontNames));
                    styleRecycler.setLayoutManager(new LinearLayoutManager(TextStickerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                }
            }
        });
        // EditState.blurStyle can change while the panel is hidden, for example when the shadow
        // bar's touch resets it to 0. The radio images are therefore synced to it each time the
        // panel opens. A value outside 0 to 3 leaves the images as they were.
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hideOtherPanels();
                    relativeBlur.setVisibility(View.VISIBLE);
                    switch (EditState.blurStyle) {
                        case 0:
                            normalRadio.setImageResource(R.drawable.radio_press);
                            outerRadio.setImageResource(R.drawable.radio_unpress);
                            solidRadio.setImageResource(R.drawable.radio_unpress);
                            innerRadio.setImageResource(R.drawable.radio_unpress);
                            break;
                        case 1:
                            normalRadio.setImageResource(R.drawable.radio_unpress);
                            outerRadio.setImageResource(R.drawable.radio_unpress);
                            solidRadio.setImageResource(R.drawable.radio_press);
                            innerRadio.setImageResource(R.drawable.radio_unpress);
                            break;
                        case 2:
                            normalRadio.setImageResource(R.drawable.radio_unpress);
                            outerRadio.setImageResource(R.drawable.radio_press);
                            solidRadio.setImageResource(R.drawable.radio_unpress);
                            innerRadio.setImageResource(R.drawable.radio_unpress);
                            break;
                        case 3:
                            normalRadio.setImageResource(R.drawable.radio_unpress);
                            outerRadio.setImageResource(R.drawable.radio_unpress);
                            solidRadio.setImageResource(R.drawable.radio_unpress);
                            innerRadio.setImageResource(R.drawable.radio_press);
                            break;
                    }
                }
            }
        });
        // Opening the panel replaces patternAdapter with a new adapter over the icon list. This is
        // the field that the clear-pattern and back handlers refresh.
        patternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hideOtherPanels();
                    relativePattern.setVisibility(View.VISIBLE);
                    patternAdapter = new PatternAdapter(TextStickerActivity.this, patternIconDrawables);
                    patternRecycler.setAdapter(patternAdapter);
                    patternRecycler.setLayoutManager(new LinearLayoutManager(TextStickerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                }
            }
        });
        // Likewise replaces bgAdapter, which the clear-background and back handlers refresh.
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hideOtherPanels();
                    relativeBg.setVisibility(View.VISIBLE);
                    bgAdapter = new BackgroundAdapter(TextStickerActivity.this, bgIconDrawables);
                    bgRecycler.setAdapter(bgAdapter);
                    bgRecycler.setLayoutManager(new LinearLayoutManager(TextStickerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                }
            }
        });
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hideOtherPanels();
                    relativeSize.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides all six option panels (size, style, background, shadow, blur and pattern). Each tool
     * calls this before showing its own panel, so at most one panel is visible. The colour tool
     * calls it without showing any panel.
     */
    public final void hideOtherPanels() {
        relativeSize.setVisibility(View.GONE);
        relativeStyle.setVisibility(View.GONE);
        relativeBg.setVisibility(View.GONE);
        relativeShadow.setVisibility(View.GONE);
        relativeBlur.setVisibility(View.GONE);
        relativePattern.setVisibility(View.GONE);
    }

    /**
     * Builds a new dialog on every call and keeps it in addTextDialog, which the back, pause and
     * destroy paths check before dismissing.
     */
    public final void showAddTextDialog() {
        addTextDialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView, or the dialog throws.
        addTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor view means only the layout's own content shows, not the default
        // window frame.
        addTextDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Back presses and outside touches do not close the dialog; only the OK and cancel cards
        // do.
        addTextDialog.setCancelable(false);
        addTextDialog.setContentView(R.layout.layout_dialog_add_text);
        final CardView cardOk = (CardView) addTextDialog.findViewById(R.id.cardOk);
        final CardView cardCancel = (CardView) addTextDialog.findViewById(R.id.cardCancel);
        final EditText inputEdit = (EditText) addTextDialog.findViewById(R.id.et_add);
        cardOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open with a toast. Otherwise the text is stored in
                // inputText before being shown, so later setText(inputText) calls redraw this same
                // text.
                if (inputEdit.getText().toString().matches("")) {
                    Toast.makeText(TextStickerActivity.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    addTextDialog.dismiss();
                    inputText = inputEdit.getText().toString();
                    textView.setText(inputText);
                }
            }
        });
        cardCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the current text unchanged. On the first dialog that means the
                // view stays empty, and every tool stays blocked by its empty-text check until the
                // add button is used.
                addTextDialog.dismiss();
            }
        });
        addTextDialog.show();
    }

    /**
     * Mirrors the back button: resets the shared selections, refreshes any created adapters, shows
     * both reset icons, closes the dialog and finishes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EditState.selectedPatternIndex = -1;
        EditState.selectedBackgroundIndex = -1;
        if (bgAdapter != null) {
            bgAdapter.notifyDataSetChanged();
        }
        if (patternAdapter != null) {
            patternAdapter.notifyDataSetChanged();
        }
        patternResetIcon.setVisibility(View.VISIBLE);
        bgResetIcon.setVisibility(View.VISIBLE);
        if (addTextDialog != null && addTextDialog.isShowing()) {
            addTextDialog.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Dismissing a still-showing dialog before the activity goes away keeps its window from
     * outliving the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addTextDialog != null && addTextDialog.isShowing()) {
            addTextDialog.dismiss();
        }
    }

    /**
     * Leaving the screen closes the add-text dialog. Nothing in this class reopens it on return;
     * the add button shows a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (addTextDialog != null && addTextDialog.isShowing()) {
            addTextDialog.dismiss();
        }
    }
}
