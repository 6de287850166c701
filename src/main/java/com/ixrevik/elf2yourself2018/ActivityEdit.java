/*
 * Photo editor screen that loads the image given in the "IMAGEURI" extra as the drawing view's
 * background and sizes the content area to the image's aspect ratio. The user can then draw, lay a
 * frame over the picture, add image and text stickers, and capture the content layout to share or
 * save it. onCreate finds the views first, then posts a task that parses the gradient and template
 * JSON before building the lists that read them. Stickers get ids from a running counter, and
 * activeViewId records which one the text controls act on. Handlers look that id up and check its
 * type before acting, and the visibility of the panels is the state that back navigation walks
 * through.
 */
package com.ixrevik.elf2yourself2018;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrevik.elf2yourself2018.model.FaceTemplate;
import com.ixrevik.elf2yourself2018.model.GradientColorData;
import com.ixrevik.elf2yourself2018.storage.PreferenceStore;
import com.ixrevik.elf2yourself2018.customview.CTextView;
import com.ixrevik.elf2yourself2018.customview.ColorSeekBar;
import com.ixrevik.elf2yourself2018.customview.DrawingView;
import com.ixrevik.elf2yourself2018.customview.StickerView;
import com.ixrevik.elf2yourself2018.customview.TextStickerView;
import com.ixrevik.elf2yourself2018.adapter.FontAdapter;
import com.ixrevik.elf2yourself2018.adapter.GradientColorAdapter;
import com.ixrevik.elf2yourself2018.adapter.ItemAdapter;
import com.google.gson.Gson;
import common.permission.PermissionHelper;
import common.base.BaseActivity;
import common.utils.ImageCapture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One onClick handler serves the footer buttons, the drawing and text tool buttons, and the
 * sticker container, switching on the clicked view's id.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so anonymous listeners can pass it where a Context or Activity is
     * needed.
     */
    private Activity activity;
    private MyApp app;
    /**
     * Options for loading the source image: cached in memory and on disk, rotated by EXIF data,
     * decoded as ARGB_8888, with an hourglass shown while loading.
     */
    private DisplayImageOptions imageOptions;
    private Gson gson = new Gson();
    /**
     * Reads bundled JSON assets, captures a view to a bitmap, and saves or shares that bitmap.
     */
    private ImageCapture fileHelper;

    /**
     * Stores the "ImageData" JSON, which loadFaceTemplate prefers over the bundled template.
     */
    private PreferenceStore prefs;

    /**
     * Parsed from GradientColor.json and read by the gradient list in setupPatternList.
     */
    private GradientColorData gradientColorData;
    /**
     * The first page's images feed the frame list, and its categories feed the sticker lists.
     */
    private FaceTemplate faceTemplate;

    /**
     * Built once in setupBackDialog; a new dialog is created from it each time back has no open
     * panel left to close.
     */
    private AlertDialog.Builder backDialog;

    private LinearLayout footerPanel, drawPanel, textPanel, textAlignPanel, drawSeekBarPanel;

    /**
     * Inflated once in initViews and reused as the custom view of each save toast.
     */
    private View toastView;
    private Toast toast;

    /**
     * containerLayout is the space available; contentLayout is resized to the image ratio and is
     * the view captured for share and save; stickerContainer holds every sticker view.
     */
    private RelativeLayout containerLayout, contentLayout, stickerContainer;
    private DrawingView drawingView;
    private ImageView imageView;

    private CTextView titleView;

    /**
     * Asset file names in listing order, so an adapter position maps to the matching file name.
     */
    private List<String> fontNames, patternNames;

    private RecyclerView frameView, stickerView, stickerCategoryView, drawPatternView, textPatternView, textStyleView;

    /**
     * Parallel to panelContentIdsArr: tab button i shows content view i. Index 0, the colour bar,
     * is the content resetTextPanel leaves visible.
     */
    private int[] panelIdsArr =
            new int[]{R.id.llTextColor, R.id.llTextStyle, R.id.llTextPattern, R.id.llTextAlignment};
    private int[] panelContentIdsArr =
            new int[]{R.id.csbTextColor, R.id.rvTextStyle, R.id.rvTextPattern, R.id.llTextPanelAlign};

    private ColorSeekBar textColorBar;

    /**
     * A new EditText is made on each fillTextEditDialog call; the Done button reads whichever one
     * is current.
     */
    private EditText textEditInput;

    /**
     * One builder is reused; fillTextEditDialog replaces its view before each show.
     */
    private AlertDialog.Builder textEditDialog;

    /**
     * lastViewId starts at 0 and is raised before each new sticker, so the first sticker gets id
     * 1. activeViewId can also hold a button's or the container's id, and then every
     * TextStickerView check fails and text controls do nothing.
     */
    private int lastViewId, activeViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets AppCompat load vector drawables from resources; it is set before the layout is
        // inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        activity = this;
        prefs = new PreferenceStore(activity);
        fileHelper = new ImageCapture(activity);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false).considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_hourglass).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        initViews();
        // Runs on the main thread after drawingView is attached. The loads must come first,
        // because setupPatternList reads gradientColorData and setupFrameList and
        // setupStickerCategories read faceTemplate.
        drawingView.post(new Runnable() {
            @Override
            public void run() {
                loadGradientColors(); loadFaceTemplate();
                setupBackDialog(); setupTextEditDialog(); setupFontList(); setupPatternList(); setupFrameList(); setupStickerCategories();
            }
        });
        // The bitmap arrives through the listener rather than being shown in a view. On failure or
        // cancellation nothing happens, and the content area keeps its layout size.
        ImageLoader.getInstance().loadImage(getIntent().getStringExtra("IMAGEURI"), imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                BitmapDrawable bg = new BitmapDrawable(getResources(), bitmap);
                // setBackground exists only from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    drawingView.setBackgroundDrawable(bg);
                } else {
                    drawingView.setBackground(bg);
                }

                // The pixel size serves as the ratio, so only the proportion between width and
                // height matters.
                fitContentToRatio(bitmap.getWidth(), bitmap.getHeight());
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    // Sizes the content area to the image's aspect ratio, centred in the container
    private void fitContentToRatio(final int wRatio, final int hRatio) {
        // Posted so the container has been measured; before layout its width and height can be 0.
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                int cWidth = containerLayout.getWidth();
                int cHeight = containerLayout.getHeight();
                // A square image gets a square of the container's smaller side; a 1080x1500
                // container gives 1080x1080.
                if (wRatio == hRatio) {
                    if (cWidth > cHeight) {
                        cWidth = cHeight;
                    } else {
                        cHeight = cWidth;
                    }
                } else if (wRatio * cHeight > hRatio * cWidth) {
                    // An image wider than the container, in ratio, takes its full width. Integer
                    // math truncates. For example, a 1080x1500 container and a 4000x3000 image
                    // give a height of 1080*3000/4000 = 810, so the content is 1080x810.
                    cHeight = cWidth * hRatio / wRatio;
                } else {
                    // An image that is taller in ratio takes the full height. A 1080x1500
                    // container and a 1000x3000 image give 1000*1500 < 3000*1080, so the width is
                    // 1500*1000/3000 = 500 and the content is 500x1500.
                    cWidth = cHeight * wRatio / hRatio;
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cWidth, cHeight);
                // The resized content is centred, leaving equal margins on the long side.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                contentLayout.setLayoutParams(lp);
            }
        });
    }

    private void fillTextEditDialog(String input) {
        // A new EditText is built and set on the builder each time before show() creates the
        // dialog from it.
        textEditInput = new EditText(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textEditInput.setLayoutParams(lp);
        textEditDialog.setView(textEditInput);
        // The placeholder text opens as an empty field, so the user does not have to delete it
        // first.
        if (!input.equals(getString(R.string.double_tap_to_edit)))
            textEditInput.setText(input);
        else
            textEditInput.setText("");
        // Puts the cursor after the existing text.
        textEditInput.setSelection(textEditInput.getText().length());
        textEditDialog.show();
    }

    /**
     * Shows only the content view paired with the clicked tab and hides the rest; an id not in
     * panelIdsArr hides them all.
     */
    private void selectTextSubPanel(int viewId) {
        for (int i = 0; i < panelIdsArr.length; i++) {
            if (viewId == panelIdsArr[i]) {
                findViewById(panelContentIdsArr[i]).setVisibility(View.VISIBLE);
            } else {
                findViewById(panelContentIdsArr[i]).setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        app = (MyApp) getApplication();
        // The application calls these listeners back; onDestroy swaps them out so they stop
        // pointing at this screen.
        app.setAdsLoadedListener(new MyApp.AdsLoadedListener() {
            @Override
            public void onAdsLoaded() {
                app.loadAdsData();
            }
        });
        // When new image data arrives, the template is parsed again and the frame and sticker
        // category lists are rebuilt from it.
        app.setImageLoadedListener(new MyApp.ImageLoadedListener() {
            @Override
            public void onImageLoaded() {
                loadFaceTemplate();
                setupFrameList();
                setupStickerCategories();
            }
        });
        app.showInterstitial(activity, 1);
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.llShare).setOnClickListener(this);
        findViewById(R.id.llSave).setOnClickListener(this);
        findViewById(R.id.llDraw).setOnClickListener(this);
        findViewById(R.id.llFrame).setOnClickListener(this);
        findViewById(R.id.llSticker).setOnClickListener(this);
        findViewById(R.id.llText).setOnClickListener(this);
        findViewById(R.id.llDrawEraser).setOnClickListener(this);
        findViewById(R.id.llTextAlignLeft).setOnClickListener(this);
        findViewById(R.id.llTextAlignCenter).setOnClickListener(this);
        findViewById(R.id.llTextAlignRight).setOnClickListener(this);
        findViewById(R.id.llTextColor).setOnClickListener(this);
        findViewById(R.id.llTextPattern).setOnClickListener(this);
        findViewById(R.id.llTextStyle).setOnClickListener(this);
        findViewById(R.id.llTextAlignment).setOnClickListener(this);

        footerPanel = findViewById(R.id.llPanelFooter);
        drawPanel = findViewById(R.id.llPanelDraw);
        textPanel = findViewById(R.id.llPanelText);
        textAlignPanel = findViewById(R.id.llTextPanelAlign);
        drawSeekBarPanel = findViewById(R.id.llDrawSeekBar);

        titleView = findViewById(R.id.ctvTitle);

        containerLayout = findViewById(R.id.rlContainer);
        contentLayout = findViewById(R.id.rlContent);
        stickerContainer = findViewById(R.id.rlContainerSticker);
        // A tap on empty sticker space reaches onClick, which deselects every sticker.
        stickerContainer.setOnClickListener(this);
        drawingView = findViewById(R.id.drawingView);
        imageView = findViewById(R.id.imageView);

        ColorSeekBar colorBar = findViewById(R.id.csbDrawColor);
        colorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                drawingView.setErase(false);
                drawingView.setColorInteger(color);
            }
        });

        textColorBar = findViewById(R.id.csbTextColor);
        textColorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                // The colour bar affects only a text sticker; if the active id is a button, the
                // container or an image sticker, it is ignored.
                if (findViewById(activeViewId) instanceof TextStickerView) {
                    ((TextStickerView) findViewById(activeViewId)).setColorText(color);
                }
            }
        });

        drawPatternView = findViewById(R.id.rvDrawPattern);
        // Each RecyclerView gets its own LayoutManager, since one manager serves only one
        // RecyclerView.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        drawPatternView.setLayoutManager(llm);

        frameView = findViewById(R.id.rvFrame);
        LinearLayoutManager llm4 = new LinearLayoutManager(this);
        llm4.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameView.setLayoutManager(llm4);

        stickerView = findViewById(R.id.rvSticker);
        LinearLayoutManager llm1 = new LinearLayoutManager(this);
        llm1.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerView.setLayoutManager(llm1);

        textPatternView = findViewById(R.id.rvTextPattern);
        LinearLayoutManager llm2 = new LinearLayoutManager(this);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        textPatternView.setLayoutManager(llm2);

        // Its layout manager is set in setupFontList together with its adapter.
        textStyleView = findViewById(R.id.rvTextStyle);

        stickerCategoryView = findViewById(R.id.rvStickerCategory);
        LinearLayoutManager llm3 = new LinearLayoutManager(this);
        llm3.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerCategoryView.setLayoutManager(llm3);

        AppCompatSeekBar brushSizeBar = findViewById(R.id.sbDrawSize);
        // The bar starts at the drawing view's current brush size, cut to an int.
        brushSizeBar.setProgress((int) drawingView.getLastBrushSize());
        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawingView.setBrushSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        toastView = getLayoutInflater()
                .inflate(R.layout.layout_toast,
                        findViewById(R.id.custom_toast_layout));
    }

    /**
     * Undoes the llDraw layout: hides the drawing tools and shows the stickers and the frame
     * overlay again.
     */
    private void showStickerPanel() {
        stickerContainer.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        drawPanel.setVisibility(View.GONE);
        drawSeekBarPanel.setVisibility(View.GONE);
    }

    /**
     * Hides the text panel and restores the default tab, so the colour bar is the content shown
     * the next time the panel opens.
     */
    private void resetTextPanel() {
        textPanel.setVisibility(View.GONE);
        for (int i = 0; i < panelContentIdsArr.length; i++) {
            if (i == 0) {
                findViewById(panelContentIdsArr[i]).setVisibility(View.VISIBLE);
            } else {
                findViewById(panelContentIdsArr[i]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists the "Font" asset folder. If listing throws, the exception is swallowed and fontNames
     * stays as it was.
     */
    private void setupFontList() {
        AssetManager assetManager = getAssets();
        try {
            fontNames = new ArrayList<>(Arrays.asList(assetManager.list("Font")));
        } catch (Exception e) {
        }

        FontAdapter adapter = new FontAdapter(activity, fontNames);
        adapter.setOnFontSelectedListener(new FontAdapter.OnFontSelectedListener() {
            @Override
            public void onFontSelected(int pos) {
                // The typeface is read from "Font/" plus the name at the tapped position and
                // applied only to a text sticker.
                if (findViewById(activeViewId) instanceof TextStickerView) {
                    ((TextStickerView) findViewById(activeViewId))
                            .setFont(Typeface.createFromAsset(getAssets(), "Font/" + fontNames.get(pos)));
                }
            }
        });
        LinearLayoutManager llm2 = new LinearLayoutManager(this);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        textStyleView.setLayoutManager(llm2);
        textStyleView.setAdapter(adapter);
    }

    /**
     * Builds two lists: pattern images used as the drawing brush, and gradients applied to the
     * active text sticker.
     */
    private void setupPatternList() {
        AssetManager assetManager = getAssets();
        try {
            patternNames = new ArrayList<>(Arrays.asList(assetManager.list("Pattern")));
        } catch (Exception e) {
        }

        final ItemAdapter itemAdapter = new ItemAdapter(activity, patternNames, "assets://Pattern/", true);
        itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                drawingView.setErase(false);
                drawingView.setColor("assets://Pattern/" + patternNames.get(pos));
            }
        });
        drawPatternView.setAdapter(itemAdapter);

        List<GradientColorData.Group> groups = gradientColorData.getGroups();
        GradientColorAdapter adapter = new GradientColorAdapter(activity, groups, true);
        adapter.setOnGradientSelectedListener(new GradientColorAdapter.OnGradientSelectedListener() {
            @Override
            public void onGradientSelected(int pos) {
                if (findViewById(activeViewId) instanceof TextStickerView) {
                    TextStickerView stickerView = findViewById(activeViewId);

                    GradientColorData.Group color = gradientColorData.getGroups().get(pos);
                    // A two-colour gradient repeats its first colour
                    if (color.getColors().size() == 2) {
                        stickerView.setGradientColors(
                                Color.parseColor(color.getColors().get(0)),
                                Color.parseColor(color.getColors().get(0)),
                                Color.parseColor(color.getColors().get(1)));
                    } else if (color.getColors().size() == 3) {
                        stickerView.setGradientColors(
                                Color.parseColor(color.getColors().get(0)),
                                Color.parseColor(color.getColors().get(1)),
                                Color.parseColor(color.getColors().get(2)));
                    }
                }
            }
        });
        textPatternView.setAdapter(adapter);
    }

    /**
     * Only the first page's images are used. Position 0 clears the frame, and other positions load
     * their image into the overlay above the drawing.
     */
    private void setupFrameList() {
        final List<String> images = faceTemplate.getPages().get(0).getImages();

        ItemAdapter itemAdapter = new ItemAdapter(activity, images, null, true);
        itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 0) {
                    imageView.setImageBitmap(null);
                } else {
                    ImageLoader.getInstance().displayImage(images.get(pos), imageView);
                }
            }
        });
        frameView.setAdapter(itemAdapter);
    }

    /**
     * Saved JSON in preferences comes first; with none stored, the bundled template is parsed. If
     * that fails, the exception is swallowed and faceTemplate keeps its previous value.
     */
    private void loadFaceTemplate() {
        if (!prefs.getString("ImageData").equals("")) {
            faceTemplate = gson.fromJson(prefs.getString("ImageData"), FaceTemplate.class);
        } else {
            try {
                faceTemplate = gson.fromJson(fileHelper.readAsset("ChristmasFaceChanger.json"), FaceTemplate.class);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parse errors are swallowed, leaving gradientColorData as it was.
     */
    private void loadGradientColors() {
        try {
            gradientColorData = gson.fromJson(fileHelper.readAsset("GradientColor.json"), GradientColorData.class);
        } catch (Exception e) {
        }
    }

    // Deselects every sticker and drops text stickers left empty
    private void deselectStickers() {
        // Backwards, so that removing a child does not skip the next one.
        for (int i = stickerContainer.getChildCount() - 1; i >= 0; i--) {
            // Each child is found again by its id, which works because stickers get distinct ids
            // from lastViewId.
            if (stickerContainer.getChildAt(i) instanceof StickerView)
                ((StickerView) findViewById(stickerContainer.getChildAt(i).getId())).deselect();
            if (stickerContainer.getChildAt(i) instanceof TextStickerView) {
                ((TextStickerView) findViewById(stickerContainer.getChildAt(i).getId())).deselect();
                // Empty text stickers are removed here. The edit dialog puts the placeholder back
                // rather than leaving the text empty.
                if (((TextStickerView) findViewById(stickerContainer.getChildAt(i).getId())).getText().equals(""))
                    stickerContainer.removeView(findViewById(stickerContainer.getChildAt(i).getId()));
            }
        }
    }

    /**
     * Two levels of lists: the category list, and for the tapped category a sticker list that
     * replaces it in the same area.
     */
    private void setupStickerCategories() {
        ArrayList<String> categoryLabels = new ArrayList<>();
        for (int i = 0; i < faceTemplate.getCategories().size(); i++) {
            categoryLabels.add(faceTemplate.getCategories().get(i).getName());
        }

        ItemAdapter categoryAdapter = new ItemAdapter(activity, categoryLabels, null, false);
        categoryAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Each category tap builds a new adapter for that category's items, and the inner
                // pos below is the sticker's position within this list.
                final List<String> stickers = faceTemplate.getCategories().get(pos).getItems();

                ItemAdapter itemAdapter = new ItemAdapter(activity, stickers, null, false);
                itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // Each tap adds a new sticker: others are deselected, then it takes the
                        // next id, goes on top, and becomes the active view.
                        deselectStickers();
                        lastViewId += 1;

                        final StickerView stickerView = new StickerView(activity);
                        stickerView.setId(lastViewId);
                        stickerContainer.addView(stickerView);
                        stickerView.bringToFront();
                        activeViewId = lastViewId;

                        // Tapping a sticker makes it active and brings it forward. If the text
                        // panel was open, it swaps back to the footer, since text tools do not
                        // apply to image stickers.
                        stickerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stickerView.bringToFront();
                                activeViewId = stickerView.getId();
                                if (textPanel.getVisibility() == View.VISIBLE) {
                                    textPanel.setVisibility(View.GONE);
                                    footerPanel.setVisibility(View.VISIBLE);
                                }
                                deselectStickers();
                            }
                        });
                        // The image is set after the view is in the container.
                        stickerView.setImage(stickers.get(pos));
                    }
                });
                // This is the RecyclerView field, not the StickerView created inside the inner
                // listener.
                stickerView.setAdapter(itemAdapter);
                // Swaps the category list for the sticker list; onBackPressed swaps them back.
                stickerCategoryView.setVisibility(View.GONE);
                stickerView.setVisibility(View.VISIBLE);
            }
        });
        stickerCategoryView.setAdapter(categoryAdapter);
    }

    /**
     * Adds a text sticker with the next id and makes it active. Tapping it opens the text panel on
     * its colour tab, a double tap opens the edit dialog, and closing it returns to the main
     * panel.
     */
    private void addTextSticker() {
        deselectStickers();
        lastViewId += 1;

        final TextStickerView textStickerView = new TextStickerView(ActivityEdit.this);
        textStickerView.setId(lastViewId);
        stickerContainer.addView(textStickerView);
        textStickerView.bringToFront();
        activeViewId = lastViewId;

        textStickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(getString(R.string.text));
                textStickerView.bringToFront();
                footerPanel.setVisibility(View.GONE);
                textPanel.setVisibility(View.VISIBLE);
                stickerCategoryView.setVisibility(View.GONE);
                // stickerView here is the sticker list RecyclerView, hidden while text tools are
                // shown.
                stickerView.setVisibility(View.GONE);
                frameView.setVisibility(View.GONE);
                textAlignPanel.setVisibility(View.GONE);
                textColorBar.setVisibility(View.VISIBLE);
                textStyleView.setVisibility(View.GONE);
                textPatternView.setVisibility(View.GONE);

                // Text panel actions act on activeViewId, so it is set to this sticker before they
                // run.
                activeViewId = textStickerView.getId();
                deselectStickers();
            }
        });
        textStickerView.setOnDoubleTapListener(new TextStickerView.OnDoubleTapListener() {
            @Override
            public void onDoubleTap(String input) {
                fillTextEditDialog(input);
            }
        });
        textStickerView.setOnCloseListener(new TextStickerView.OnCloseListener() {
            @Override
            public void onClose() {
                showMainPanel();
            }
        });
    }

    /**
     * Returns to the main footer: stickers are deselected, the frame and sticker lists hidden, the
     * stickers and frame shown, the text panel reset and the title set back.
     */
    private void showMainPanel() {
        deselectStickers();
        footerPanel.setVisibility(View.VISIBLE);
        stickerCategoryView.setVisibility(View.GONE);
        stickerView.setVisibility(View.GONE);
        frameView.setVisibility(View.GONE);
        showStickerPanel();
        resetTextPanel();
        titleView.setText(getString(R.string.edit));
    }

    private void setupTextEditDialog() {
        textEditDialog = new AlertDialog.Builder(activity);
        textEditDialog.setTitle(getString(R.string.edit_text));
        textEditDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry puts the placeholder back, so deselectStickers does not remove
                // the sticker for having no text.
                if (findViewById(activeViewId) instanceof TextStickerView) {
                    if (!textEditInput.getText().toString().equals(""))
                        ((TextStickerView) findViewById(activeViewId)).setText(textEditInput.getText().toString());
                    else
                        ((TextStickerView) findViewById(activeViewId)).setText(getString(R.string.double_tap_to_edit));
                }
                dialog.dismiss();
            }
        });
        textEditDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void setupBackDialog() {
        backDialog = new AlertDialog.Builder(this);
        backDialog.setMessage(getResources().getString(R.string.want_to_go_back));
        // Confirming logs the event and closes the editor.
        backDialog.setPositiveButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                app.logEvent("EDIT Finish", "Clicked");
                finish();
                dialog.cancel();
            }
        });

        backDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                app.logEvent("EDIT Cancel", "Clicked");
                dialog.cancel();
            }
        });
    }

    /**
     * Called from onResume. If no banner is loaded yet, one is requested, and the listener
     * attaches the banner once its state changes.
     */
    void setupAds() {
        final LinearLayout adLayout = findViewById(R.id.adLayout);
        if (!app.adLoaded)
            app.loadBanner();
        else
            app.attachBanner(adLayout);

        app.setAdStateListener(new MyApp.AdStateListener() {
            @Override
            public void onAdStateChanged(boolean loaded) {
                app.attachBanner(adLayout);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application lets go of this screen. Its ads listener replaced the home screen's,
        // which did the same, so one that holds only the application takes over.
        app.setImageLoadedListener(null);
        app.setAdsLoadedListener(app::loadAdsData);
    }

    /**
     * Closes the innermost open layer in turn: the sticker list goes back to categories, then the
     * draw panel, text panel, frame list or category list closes. Only when none is open does the
     * leave dialog appear.
     */
    @Override
    public void onBackPressed() {
        if (stickerView.getVisibility() == View.VISIBLE) {
            stickerView.setVisibility(View.GONE);
            stickerCategoryView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(getString(R.string.edit));
            footerPanel.setVisibility(View.VISIBLE);
            if (drawPanel.getVisibility() == View.VISIBLE) {
                // Leaving drawing mode brings the stickers and the frame back.
                showStickerPanel();
            } else if (textPanel.getVisibility() == View.VISIBLE) {
                resetTextPanel();
            } else if (frameView.getVisibility() == View.VISIBLE) {
                frameView.setVisibility(View.GONE);
            } else if (stickerCategoryView.getVisibility() == View.VISIBLE) {
                stickerCategoryView.setVisibility(View.GONE);
            } else {
                backDialog.create().show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                onBackPressed();
                app.logEvent("EDIT Back", "Clicked");
                break;
            case R.id.llShare:
                // Stickers are deselected and panels closed before the capture, so selection state
                // is not drawn into the shared image.
                deselectStickers();
                showMainPanel();
                // Pointing activeViewId at the button keeps later text controls from acting on any
                // sticker.
                activeViewId = view.getId();
                fileHelper.shareImage(fileHelper.captureView(contentLayout), "", getString(R.string.share_text), getString(R.string.share_via), 17);
                app.logEvent("EDIT Share", "Clicked");
                break;
            case R.id.llSave:
                deselectStickers();
                showMainPanel();
                activeViewId = view.getId();
                // The callback acts only when this request code, 9, is granted; the image is then
                // captured and saved and the custom toast shown.
                PermissionHelper.requestPermission(activity, 9, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(int requestCode, boolean granted) {
                        if (requestCode == 9 && granted) {
                            app.showInterstitial(activity, 2);
                            fileHelper.saveImage(fileHelper.captureView(contentLayout));
                            toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(toastView);
                            toast.show();
                        }
                    }
                });
                app.logEvent("EDIT Save", "Clicked");
                break;
            case R.id.rlContainerSticker:
                deselectStickers();
                // The main panel is restored only if a text sticker was active, because the text
                // panel is open only then.
                if (findViewById(activeViewId) instanceof TextStickerView) {
                    showMainPanel();
                }
                activeViewId = view.getId();
                break;
            case R.id.llDrawEraser:
                // The eraser stays on until a drawing colour or pattern is chosen.
                drawingView.setErase(true);
                app.logEvent("EDIT DrawEraser", "Clicked");
                break;
            case R.id.llDraw:
                footerPanel.setVisibility(View.GONE);
                drawPanel.setVisibility(View.VISIBLE);
                drawSeekBarPanel.setVisibility(View.VISIBLE);
                // Stickers and the frame overlay are hidden while drawing; showStickerPanel shows
                // them again.
                stickerContainer.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                titleView.setText(getString(R.string.draw));
                app.logEvent("EDIT Draw", "Clicked");
                break;
            case R.id.llFrame:
                footerPanel.setVisibility(View.GONE);
                frameView.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.frame));
                app.logEvent("EDIT Frame", "Clicked");
                break;
            case R.id.llSticker:
                footerPanel.setVisibility(View.GONE);
                stickerCategoryView.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.sticker));
                app.logEvent("EDIT Sticker", "Clicked");
                break;
            case R.id.llText:
                addTextSticker();
                app.logEvent("EDIT Text", "Clicked");
                break;
            case R.id.llTextAlignLeft:
                // Alignment applies only to a text sticker; left and right also keep the text
                // centred vertically.
                if (findViewById(activeViewId) instanceof TextStickerView)
                    ((TextStickerView) findViewById(activeViewId)).setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                app.logEvent("EDIT TextAlignLeft", "Clicked");
                break;
            case R.id.llTextAlignCenter:
                if (findViewById(activeViewId) instanceof TextStickerView)
                    ((TextStickerView) findViewById(activeViewId)).setTextGravity(Gravity.CENTER);
                app.logEvent("EDIT TextAlignCenter", "Clicked");
                break;
            case R.id.llTextAlignRight:
                if (findViewById(activeViewId) instanceof TextStickerView)
                    ((TextStickerView) findViewById(activeViewId)).setTextGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                app.logEvent("EDIT TextAlignRight", "Clicked");
                break;
            // Each of these four tabs shows its paired content view through selectTextSubPanel.
            case R.id.llTextColor:
                selectTextSubPanel(view.getId());
                app.logEvent("EDIT TextColor", "Clicked");
                break;
            case R.id.llTextPattern:
                selectTextSubPanel(view.getId());
                app.logEvent("EDIT TextPattern", "Clicked");
                break;
            case R.id.llTextStyle:
                selectTextSubPanel(view.getId());
                app.logEvent("EDIT TextStyle", "Clicked");
                break;
            case R.id.llTextAlignment:
                selectTextSubPanel(view.getId());
                app.logEvent("EDIT TextAlignment", "Clicked");
                break;
        }
    }
}
