/*
 * Builds a full-screen media picker on top of AbstractActivity: a header with a drawer button, two
 * tabs for all media and for the current selection, a thumbnail grid, and an optional next bar,
 * all laid out in code from PhotoDimensions values. Media comes from PhotoDirectoryManager.
 * displayUnselected fetches the bucket list and file list, stamps the request, and asks the
 * manager to validate the files; MANAGER_ACTION_LISTENER then adds each validated page to the grid
 * if it still matches the latest stamp. GALLERY_ACTION_LISTENER takes grid and sidebar events,
 * keeps selectedFiles and the tab counter in step, and redraws through displayUnselected or
 * setShowAllText. Subclasses decide the selection limit, single or multi select, media types and
 * what finishing, cancelling and selecting do.
 */
package com.galtatec.PhotoApp.Common.Abstract;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Debug.Timer;
import com.galtatec.Library.File.Media.BucketV2;
import com.galtatec.Library.File.Media.MediaFileV2;
import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.IO.File.PhotoDirectoryManager;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryAction;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models.GalleryViewProperties;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models.MediaFileWrapper;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views.GalleryRecyclerView;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views.GallerySideBar;
import com.galtatec.PhotoApp.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractSelectImageGalleryActivity extends AbstractActivity {

    /**
     * Values held in viewMode: 0 shows the filtered media grid and 1 shows only the picked files.
     */
    protected interface Action {
        int VIEW_MODE_SHOW_ALL = 0;
        int VIEW_MODE_SHOW_SELECTED = 1;
    }

    // View properties
    protected LinearLayout llContent;
    protected RelativeLayout rlHeader;
    protected TextView lblHeader;
    protected Icon iconSidebar;
    protected Icon iconCamera;

    protected LinearLayout llFinish;
    protected TextView lblFinish;
    protected Icon iconFinish;

    protected LinearLayout llSelection;
    protected LinearLayout llSelectionAll;
    protected TextView lblSelectionAll;
    protected View viewSelectionAll;

    protected LinearLayout llSelectionSelected;
    protected LinearLayout llSelectedCount;
    protected TextView lblSelected;
    protected TextView lblSelectedCount;
    protected View viewSelectionSelected;

    protected FrameLayout flContent;
    protected GalleryRecyclerView recycler;

    protected int unselectedColor;

    protected View sidebarBackground;
    protected GallerySideBar sidebar;

    /**
     * Starts on the all-media tab. Only setViewMode and the REFRESH action change it, and both
     * also repaint the tabs through setSelection.
     */
    protected int viewMode = Action.VIEW_MODE_SHOW_ALL;

    // View stuff
    protected ViewDimensions viewDimensions;
    /**
     * Pixel sizes read once from PhotoDimensions in onCreate. The selection bar and the bottom bar
     * copy headerHeight, and initLayout subtracts all three when it sizes the grid.
     */
    public static class ViewDimensions {
        public final int headerHeight;
        public final int sidebarIconDim;
        public final int sidebarIconLeftMargin;
        public final int headerTextSize;

        public final int llSelectionHeight;
        public final int llSelectionAllWidth;
        public final int selectionTextSize;
        public final int viewSelectionDim;

        public final int padding;

        public final int bottomHeight;
        public final int bottomMargin;

        public ViewDimensions(PhotoDimensions dim) {
            headerHeight = dim.headerHeight;
            sidebarIconDim = dim.hamburgerDim;
            // Computed through PhotoDimensions.size from a fixed base value, like the other
            // size(...) fields below.
            sidebarIconLeftMargin = dim.size(8);
            headerTextSize = dim.headerTextSize;

            llSelectionHeight = dim.headerHeight;
            llSelectionAllWidth = dim.size(180);
            selectionTextSize = dim.size(21);
            viewSelectionDim = dim.size(2);

            padding = dim.size(3);

            bottomHeight = dim.headerHeight;
            bottomMargin = dim.size(8);
        }
    }

    // Data
    protected final ArrayList<MediaFileWrapper> selectedFiles = new ArrayList<>();
    /**
     * Rebuilt by each displayUnselected call and passed to the sidebar as its list of folders.
     */
    protected final ArrayList<BucketV2> buckets = new ArrayList<>();
    /**
     * Stamp of the most recent validateMedia request. Pages carrying any other stamp are dropped,
     * so an older request that finishes late cannot add its files to a grid that now shows a
     * different bucket or filter. The initial value of -1 stands until the first displayUnselected
     * call.
     */
    protected final AtomicLong requestTimestamp = new AtomicLong(-1);

    // Callbacks
    protected final PhotoDirectoryManager.ActionListener MANAGER_ACTION_LISTENER = new PhotoDirectoryManager.ActionListener() {
        @Override
        public void onActionPerformed(PhotoDirectoryManager.Action action, Object data) {
            switch(action){
                case INITIALIZED:
                    timer.stop();
                    // Passes true so the sidebar also receives the rebuilt bucket list after a
                    // refresh.
                    displayUnselected(true);
                    toolKit.loadingListener.stopLoading();
                    break;

                case PAGE_LOADED:
                    try{
                        PhotoDirectoryManager.PageRequest page = (PhotoDirectoryManager.PageRequest) data;
                        // Pages are appended only for the latest request and only while the
                        // all-media tab is open. A page that arrives while the selected tab is
                        // shown is discarded and is not kept for later.
                        if(page.timestamp == requestTimestamp.get() && viewMode == Action.VIEW_MODE_SHOW_ALL){
                            ArrayList<MediaFileWrapper> mediaFiles = new ArrayList<>();
                            for(MediaFileV2 media : page.page){
                                // Corrupt files stay out of the grid unless the view properties
                                // ask to show them.
                                if(!viewProperties.isShowCorrupted() && media.isCorrupt()){
                                    continue;
                                }
                                boolean selected = false;
                                // Linear scan by ID, so a file picked earlier shows as selected
                                // even though it gets a new wrapper object on every load.
                                for (MediaFileWrapper wrapper : selectedFiles) {
                                    if(wrapper.mediaFile.ID == media.ID){
                                        selected = true;
                                        break;
                                    }
                                }
                                // With GIFs enabled every file passes. Otherwise files of type
                                // GIF_gif are left out.
                                if(gifsEnabled()) {
                                    mediaFiles.add(new MediaFileWrapper(media, selected));
                                }
                                else if(!gifsEnabled() && media.type != MediaType.GIF_gif){
                                    mediaFiles.add(new MediaFileWrapper(media, selected));
                                }
                            }
                            recycler.adapter().addItems(mediaFiles);
                        }
                    }
                    catch(Exception e){
                        Log.printStackTrace(e);
                    }
                    break;
            }
        }
    };
    /**
     * Handles grid taps and sidebar commands. Bucket and filter changes reload the grid only on
     * the all-media tab. On the selected tab they update the tab label alone, so the picked files
     * stay in view.
     */
    protected final GalleryActionListener GALLERY_ACTION_LISTENER = new GalleryActionListener() {
        @Override
        public void onGalleryAction(GalleryAction action, Object data) {
            switch(action){
                case TOGGLE_SELECTION:
                    if(data != null && data instanceof  MediaFileWrapper){
                        MediaFileWrapper wraper = (MediaFileWrapper) data;
                        // Corrupt files can never be selected or deselected.
                        if(wraper.mediaFile.isCorrupt()) {
                            return;
                        }

                        boolean currentlySelected = wraper.isSelected.get();
                        if(currentlySelected){
                            wraper.isSelected.set(false);
                            // List.remove matches by equals, and nothing here checks whether a
                            // wrapper was actually removed.
                            selectedFiles.remove(wraper);
                        }
                        else if(selectedFiles.size() < getMaxImageCount()){
                            wraper.isSelected.set(true);
                            // Removing before adding keeps the list free of duplicates and moves
                            // the wrapper to the end. onSelect runs only for new selections, never
                            // for deselections.
                            selectedFiles.remove(wraper);
                            selectedFiles.add(wraper);
                            AbstractSelectImageGalleryActivity.this.onSelect(wraper.mediaFile);
                        }
                        else{
                            toolKit.shortToast("We're sorry, you can only upload " + getMaxImageCount() + " images at a time");
                        }
                        // Runs after every toggle, including a refused one, so the tab counter
                        // always matches the list size.
                        setCount();
                    }
                    break;

                case SHOW_BUCKET:
                    if(data != null && data instanceof BucketV2) {
                        // Choosing a bucket turns off show-all mode, and the sidebar is told about
                        // the new properties before the drawer closes.
                        viewProperties.setShowAllMedia(false);
                        BucketV2 bucket = (BucketV2) data;
                        viewProperties.setCurrentBucket(bucket);
                        sidebar.viewPropertiesUpdated(viewProperties);
                        // Jumps to the top so the new content is not shown partway scrolled.
                        recycler.layoutManager().scrollToPosition(0);
                        if(viewMode == Action.VIEW_MODE_SHOW_ALL) {
                            // false keeps the sidebar's bucket list as it is; only the grid and
                            // the tab label reload.
                            displayUnselected(false);
                        }
                        else{
                            setShowAllText();
                        }
                        sidebar.onClose();
                        toolKit.contentView.getDrawer().closeDrawers();
                    }
                    break;

                case SHOW_ALL:
                    viewProperties.setShowAllMedia(true);
                    viewProperties.setCurrentBucket(null);
                    sidebar.viewPropertiesUpdated(viewProperties);
                    recycler.layoutManager().scrollToPosition(0);
                    if(viewMode == Action.VIEW_MODE_SHOW_ALL) {
                        displayUnselected(false);
                    }
                    else{
                        setShowAllText();
                    }
                    sidebar.onClose();
                    toolKit.contentView.getDrawer().closeDrawers();
                    break;

                case VIEW_PROPERTIES_UPDATED:
                    if(viewMode == Action.VIEW_MODE_SHOW_ALL) {
                        // Unlike the quiet variant below, this also pushes the rebuilt bucket list
                        // to the sidebar.
                        displayUnselected(true);
                    }
                    else{
                        setShowAllText();
                    }
                    break;

                case VIEW_PROPERTIES_UPDATED_QUIET:
                    if(viewMode == Action.VIEW_MODE_SHOW_ALL) {
                        displayUnselected(false);
                    }
                    else{
                        setShowAllText();
                    }
                    break;

                case REFRESH:
                    // Clear selected
                    selectedFiles.clear();
                    setCount();
                    viewMode = Action.VIEW_MODE_SHOW_ALL;
                    setSelection();
                    sidebar.viewPropertiesUpdated(viewProperties);
                    sidebar.onClose();
                    toolKit.contentView.getDrawer().closeDrawers();
                    // Stops the loading indicator before refresh() begins a new load. The
                    // INITIALIZED case stops it again once that load completes.
                    toolKit.loadingListener.stopLoading();
                    refresh();
                    break;
            }
        }
    };

    // Abstract methods

    protected abstract boolean showNextButton();

    protected abstract int getNextButtonText();

    /**
     * Upper bound on selectedFiles.size(), enforced only in TOGGLE_SELECTION.
     */
    protected abstract int getMaxImageCount();

    /**
     * When true, the tab bar is hidden and the activity always stays in the all-media mode.
     */
    protected abstract boolean isSingleSelect();

    protected abstract boolean videosEnabled();

    /**
     * Also gates GIFs in PAGE_LOADED, in bucket listing and in media queries, each time combined
     * with the user's GIF filter.
     */
    protected abstract boolean gifsEnabled();

    protected abstract void onFinish();

    protected abstract void onCancel();

    protected abstract void onSelect(MediaFileV2 mediaFile);

    /**
     * A field initializer, so the videosEnabled and gifsEnabled overrides run while the object is
     * still being constructed, before any subclass field initializers. Those overrides therefore
     * must not depend on subclass fields.
     */
    protected final GalleryViewProperties viewProperties = new GalleryViewProperties(videosEnabled(), gifsEnabled());

    /**
     * Back presses check this flag. When it is true, the gallery listener receives COLLAPSE
     * instead of the activity being cancelled.
     */
    protected boolean isFullView = false;

    protected final Timer timer = new Timer("LoadTime", 1E06F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so toolKit and its dimensions are ready. Building viewDimensions, the
        // recycler and the sidebar must all come before initLayout, which sizes and adds them.
        super.onCreate(savedInstanceState);

        // UI
        viewDimensions = new ViewDimensions(toolKit.dim);

        llContent = toolKit.newLinearLayout();
        rlHeader = toolKit.newRelativeLayout();
        lblHeader = toolKit.newTextView();
        iconSidebar = toolKit.newIcon();

        llFinish = toolKit.newLinearLayout();
        lblFinish = toolKit.newTextView();
        iconFinish = toolKit.newIcon();

        llSelection = toolKit.newLinearLayout();
        llSelectionAll = toolKit.newLinearLayout();
        lblSelectionAll = toolKit.newTextView();
        viewSelectionAll = toolKit.newView();

        llSelectionSelected = toolKit.newLinearLayout();
        llSelectedCount = toolKit.newLinearLayout();
        lblSelected = toolKit.newTextView();
        lblSelectedCount = toolKit.newTextView();
        viewSelectionSelected = toolKit.newView();

        flContent = toolKit.newFrameLayout();
        // Colour for the inactive tab's label, applied in setSelection.
        unselectedColor = Color.GRAY;

        sidebarBackground = toolKit.newView();
        recycler = new GalleryRecyclerView(
                toolKit.context,
                toolKit.dim,
                GALLERY_ACTION_LISTENER,
                viewDimensions.padding);
        sidebar = new GallerySideBar( toolKit.context,
                viewProperties,
                toolKit.dim.sidebarWidth,
                toolKit.dim,
                GALLERY_ACTION_LISTENER);

        initLayout();
        // The page goes into the drawer's content area, and the sidebar and its backdrop go into
        // the drawer's side panel, which the header icon opens.
        toolKit.contentView.getContentView().addView(llContent);

        toolKit.contentView.getSidebarView().addView(sidebarBackground);
        toolKit.contentView.getSidebarView().addView(sidebar);

        iconSidebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolKit.contentView.getDrawer().openDrawer(Gravity.LEFT);
            }
        });

        // The bar is hidden here and also left out of llContent by initLayout, which then gives
        // its height to the grid.
        if(showNextButton()){
            llFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }
        else{
            llFinish.setVisibility(View.GONE);
        }

        if(isSingleSelect()){
            llSelection.setVisibility(View.GONE);
        }
        else {
            llSelectionAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recycler.layoutManager().scrollToPosition(0);
                    showAll();
                }
            });

            llSelectionSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the selected tab do nothing while no file is picked, so that tab can
                    // never show an empty grid.
                    if (!selectedFiles.isEmpty()) {
                        recycler.layoutManager().scrollToPosition(0);
                        showSelected();
                    }
                }
            });
            // Paints the tabs for the starting mode. In single-select mode the tabs are hidden and
            // are not painted.
            setSelection();
        }

        // Ion is set to reverse priority while this screen is open, so the most recently requested
        // thumbnails load first. onFinishing restores it, and the two calls must stay paired.
        // No served Ion has Config.setReversePriority: Ion.getDefault(this).configure().setReversePriority(true);
    }

    @Override
    protected void onFinishing() {
        super.onFinishing();
        // No served Ion has Config.setReversePriority: Ion.getDefault(this).configure().setReversePriority(false);
    }

    @Override
    public void onBackPressed() {
        if(isFullView){
            GALLERY_ACTION_LISTENER.onGalleryAction(GalleryAction.COLLAPSE, null);
        }
        else{
            onCancel();
        }
    }


    // Data methods

    public void refresh(){
        timer.start("Refreshing");
        PhotoDirectoryManager.refresh(toolKit.context, MANAGER_ACTION_LISTENER, viewProperties.isFilterDirectories());
    }

    protected void showAll(){
        setViewMode(Action.VIEW_MODE_SHOW_ALL);
    }

    protected void showSelected(){
        setViewMode(Action.VIEW_MODE_SHOW_SELECTED);
    }

    /**
     * Sets the mode before painting the tabs so setSelection reads the new value. Any value other
     * than 1 falls back to the all-media behaviour.
     */
    protected void setViewMode(int mode){
        viewMode = mode;
        setSelection();
        switch(viewMode){
            case Action.VIEW_MODE_SHOW_SELECTED:
                displaySelected();
                break;

            case Action.VIEW_MODE_SHOW_ALL:
            default:
                displayUnselected(false);
        }
    }

    protected void setCount(){
        int count = selectedFiles.size();
        // For example, 3 picked files give " (3)" next to the selected label, and 0 gives an empty
        // string so no count is shown.
        lblSelectedCount.setText((count > 0 ? " (" + count + ")" : ""));
    }

    /**
     * Synchronized because it rebuilds the shared buckets list and the grid adapter. The new
     * request stamp is set before validateMedia starts, so pages from earlier requests fail the
     * check in PAGE_LOADED.
     */
    protected synchronized void displayUnselected(boolean updateSidebar){
        Log.i("DirectoryManagerV2", "AbstractGalleryActivityV2 displayUnselected viewProperties:\n" + viewProperties.toString());

        buckets.clear();
        buckets.addAll(PhotoDirectoryManager.getBuckets(
                videosEnabled(),
                gifsEnabled()));

        recycler.adapter().clear();

        if(updateSidebar){
            // The sidebar highlight is the current bucket, or null when show-all is on.
            sidebar.setData(buckets, (viewProperties.isShowAllMedia() ? null : viewProperties.getCurrentBucket()));
            sidebar.viewPropertiesUpdated(viewProperties);
        }

        List<MediaFileV2> mediaFiles;
        // Queries a single bucket only when show-all is off and a bucket is set. Otherwise it
        // queries every folder.
        if(!viewProperties.isShowAllMedia() && viewProperties.getCurrentBucket() != null) {
            mediaFiles = PhotoDirectoryManager.getMediaForBucket(viewProperties.getCurrentBucket().BUCKET_ID,
                    videosEnabled() && viewProperties.isShowVideos(),
                    viewProperties.isShowImages(),
                    gifsEnabled() && viewProperties.isShowGifs(),
                    viewProperties.getSortOrder());
        }
        else {
            mediaFiles = PhotoDirectoryManager.getAllMedia(videosEnabled() && viewProperties.isShowVideos(),
                    viewProperties.isShowImages(),
                    gifsEnabled() && viewProperties.isShowGifs(),
                    viewProperties.getSortOrder());
        }
        long timestamp = TimeUtil.now();
        requestTimestamp.set(timestamp);
        PhotoDirectoryManager.validateMedia(
                toolKit.context,
                mediaFiles,
                timestamp,
                MANAGER_ACTION_LISTENER,
                viewProperties.isFilterDirectories());

        // Keeps the tab label in step with the properties used for this load.
        setShowAllText();
    }

    protected void setShowAllText(){
        // Shows the bucket's display name when a bucket is active and that name passes
        // StringUtil.isGoodString. Otherwise it shows the generic all label.
        if(!viewProperties.isShowAllMedia() && viewProperties.getCurrentBucket() != null && StringUtil.isGoodString(viewProperties.getCurrentBucket().getDisplayName())){
            lblSelectionAll.setText(viewProperties.getCurrentBucket().getDisplayName());
        }
        else{
            lblSelectionAll.setText(R.string.label_all);
        }
    }

    /**
     * Shows the wrappers from selectedFiles themselves, so the grid draws them with their current
     * selected flags.
     */
    protected void displaySelected() {
        recycler.adapter().clear();
        recycler.adapter().addItems(selectedFiles);
    }

    /**
     * Matches by ID, not by wrapper identity, so any wrapper for the same file is found. It clears
     * that wrapper's flag before removing it, so the grid stops drawing it as selected. The count
     * is refreshed even when no match is found.
     */
    protected void removeSelected(MediaFileV2 toRemove){
        MediaFileWrapper remove = null;
        for(MediaFileWrapper wraper : selectedFiles){
            if(wraper.mediaFile.ID == toRemove.ID){
                remove = wraper;
                remove.isSelected.set(false);
                break;
            }
        }
        if(remove != null) {
            selectedFiles.remove(remove);
            // Redraws the whole adapter so the cleared flag shows up in any visible cell.
            recycler.adapter().notifyDataSetChanged();
        }
        setCount();
    }

    /**
     * The active tab gets a white label and a visible underline. The other tab gets
     * unselectedColor and an invisible underline, which still takes up space, so the tab layout
     * does not shift.
     */
    protected void setSelection(){
        switch(viewMode){
            case Action.VIEW_MODE_SHOW_SELECTED:
                lblSelectionAll.setTextColor(unselectedColor);
                lblSelected.setTextColor(Color.WHITE);
                lblSelectedCount.setTextColor(Color.WHITE);
                viewSelectionAll.setVisibility(View.INVISIBLE);
                viewSelectionSelected.setVisibility(View.VISIBLE);
                break;

            case Action.VIEW_MODE_SHOW_ALL:
            default:
                lblSelectedCount.setTextColor(unselectedColor);
                lblSelected.setTextColor(unselectedColor);
                lblSelectionAll.setTextColor(Color.WHITE);
                viewSelectionSelected.setVisibility(View.INVISIBLE);
                viewSelectionAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the view tree from top to bottom: header, selection tabs, grid container and then, if
     * enabled, the next bar. It also sizes the sidebar backdrop. It reads viewDimensions and the
     * views created in onCreate, so it must run after they exist.
     */
    protected void initLayout(){
        // Content
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setBackgroundColor(toolKit.getColor(R.color.white_gray_lighter_lighter));

        // Header
        rlHeader.setLayoutParams(LayoutHelper.paramsL(
                FrameLayout.LayoutParams.MATCH_PARENT,
                viewDimensions.headerHeight));

        // Set again with the light font a few lines below, so the light font is the one shown.
        lblHeader.setTypeface(toolKit.fontRegular());
        lblHeader.setText(R.string.title_select_image);
        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.headerTextSize);
        lblHeader.setTextColor(Color.WHITE);
        lblHeader.setLayoutParams(LayoutHelper.paramsR(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                new int[]{RelativeLayout.CENTER_IN_PARENT}));
        lblHeader.setTypeface(toolKit.fontLight());

        iconSidebar.setText(R.string.icon_kebab);
        iconSidebar.setTextColor(toolKit.getColor(R.color.white_gray));
        iconSidebar.setLayoutParams(LayoutHelper.paramsR(
                viewDimensions.sidebarIconDim,
                viewDimensions.sidebarIconDim,
                viewDimensions.sidebarIconLeftMargin,
                0, 0, 0,
                new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL}));

        rlHeader.addView(lblHeader);
        rlHeader.addView(iconSidebar);

        // Selection header
        llSelection.setLayoutParams(LayoutHelper.paramsL(
                LinearLayout.LayoutParams.MATCH_PARENT,
                viewDimensions.llSelectionHeight,
                0, 0, 0, viewDimensions.viewSelectionDim));
        llSelection.setOrientation(LinearLayout.HORIZONTAL);

        llSelectionAll.setLayoutParams(LayoutHelper.paramsL(
                viewDimensions.llSelectionAllWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));
        llSelectionAll.setOrientation(LinearLayout.VERTICAL);
        llSelectionAll.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        lblSelectionAll.setTypeface(toolKit.fontLight());
        lblSelectionAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.selectionTextSize);
        lblSelectionAll.setGravity(Gravity.CENTER);
        lblSelectionAll.setTextColor(toolKit.getColor(R.color.white_gray));
        lblSelectionAll.setText(R.string.label_all);

        viewSelectionAll.setBackgroundColor(toolKit.getColor(R.color.white_gray));
        viewSelectionAll.setLayoutParams(
                LayoutHelper.paramsL(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        viewDimensions.viewSelectionDim,
                        0,
                        viewDimensions.viewSelectionDim,
                        0, 0));

        llSelectionAll.addView(lblSelectionAll);
        llSelectionAll.addView(viewSelectionAll);

        llSelectionSelected.setLayoutParams(LayoutHelper.paramsL(
                viewDimensions.llSelectionAllWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));
        llSelectionSelected.setOrientation(LinearLayout.VERTICAL);
        llSelectionSelected.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        llSelectedCount.setOrientation(LinearLayout.HORIZONTAL);
        llSelectedCount.setGravity(Gravity.CENTER);
        llSelectedCount.setLayoutParams(LayoutHelper.paramsL(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        lblSelected.setTypeface(toolKit.fontLight());
        lblSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.selectionTextSize);
        lblSelected.setTextColor(toolKit.getColor(R.color.white_gray));
        lblSelected.setText(R.string.label_selected);

        lblSelectedCount.setTypeface(toolKit.fontThin());
        lblSelectedCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.selectionTextSize);
        lblSelectedCount.setTextColor(toolKit.getColor(R.color.white_gray));

        llSelectedCount.addView(lblSelected);
        llSelectedCount.addView(lblSelectedCount);

        viewSelectionSelected.setBackgroundColor(toolKit.getColor(R.color.white_gray));
        viewSelectionSelected.setLayoutParams(
                LayoutHelper.paramsL(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        viewDimensions.viewSelectionDim,
                        0,
                        viewDimensions.viewSelectionDim,
                        0, 0));

        llSelectionSelected.addView(llSelectedCount);
        llSelectionSelected.addView(viewSelectionSelected);

        llSelection.addView(llSelectionAll);
        llSelection.addView(llSelectionSelected);

        // Content
        if(showNextButton()) {
            // The grid gets the screen height minus the status bar, header, tab bar and next bar.
            // With a height of 1920, a status bar of 72 and a header of 150, that is 1920 - 72 -
            // 150 - 150 - 150 = 1398 px. Without the next bar only the status bar and header are
            // subtracted, even though the tab bar is still added to llContent.
            flContent.setLayoutParams(LayoutHelper.paramsL(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    toolKit.dim.height - toolKit.dim.statusbarHeight - viewDimensions.headerHeight - viewDimensions.llSelectionHeight - viewDimensions.bottomHeight));
        }
        else{
            flContent.setLayoutParams(LayoutHelper.paramsL(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    toolKit.dim.height - toolKit.dim.statusbarHeight - viewDimensions.headerHeight));
        }
        // Side padding only. The same padding value is passed to GalleryRecyclerView.
        flContent.setPadding(viewDimensions.padding, 0, viewDimensions.padding, 0);

        recycler.setLayoutParams(LayoutHelper.paramsF(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        flContent.addView(recycler);

        llFinish.setLayoutParams(LayoutHelper.paramsL(
                LinearLayout.LayoutParams.MATCH_PARENT,
                viewDimensions.bottomHeight));
        llFinish.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        llFinish.setPadding(
                0,
                0,
                viewDimensions.bottomMargin,
                0);
        llFinish.setBackgroundColor(Color.WHITE);

        lblFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.selectionTextSize);
        lblFinish.setTextColor(toolKit.getColor(R.color.white_gray_darker));
        // getNextButtonText returns a string resource id.
        lblFinish.setText(getNextButtonText());
        lblFinish.setTypeface(toolKit.fontLight());
        lblFinish.setGravity(Gravity.CENTER);

        iconFinish.setText(R.string.icon_chevron);
        iconFinish.setTextColor(toolKit.getColor(R.color.white_gray_darker));
        iconFinish.setLayoutParams(LayoutHelper.paramsL(
                toolKit.dim.size(20),
                toolKit.dim.size(20),
                viewDimensions.bottomMargin,
                0,
                0, 0));
        iconFinish.setGravity(Gravity.CENTER);

        llFinish.addView(lblFinish);
        llFinish.addView(iconFinish);

        llContent.addView(rlHeader);
        llContent.addView(llSelection);
        llContent.addView(flContent);
        // Left out of the tree when there is no next button, matching the taller grid height set
        // above.
        if(showNextButton()) {
            llContent.addView(llFinish);
        }

        // Sidebar
        sidebarBackground.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.sidebarWidth, FrameLayout.LayoutParams.MATCH_PARENT));
        sidebarBackground.setBackgroundColor(toolKit.getColor(R.color.black_transparent_less));
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the selection state
     * and the count logic directly.
     */
    public ArrayList<MediaFileWrapper> getSelectedFiles(){
        return selectedFiles;
    }
}
