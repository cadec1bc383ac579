/*
 * Bundles an Activity with services fetched from it once (resources, input method manager,
 * fragment manager, inflater and PhotoDimensions), so helpers can build views, read resources,
 * show toasts and pick fonts through one object. The two constructors differ only in the
 * LoadingListener and AtomicBoolean, which the one-argument form leaves null. Callers that use
 * loadingListener therefore need the three-argument form. The static Directories is created and
 * initialised by the first ToolKit built and is then shared by every later instance.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.IO.File.Directories;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.AsyncImageView;
import com.galtatec.PhotoApp.Common.Views.ContentView;
import com.galtatec.PhotoApp.Common.Views.Icon;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToolKit {
    public final Activity context;
    public final PhotoDimensions dim;
    public final Resources resources;
    public final InputMethodManager inputManager;
    public final FragmentManager fragmentManager;
    public final LayoutInflater layoutInflater;
    public final LoadingListener loadingListener;
    public final ContentView contentView;

    private final AtomicBoolean allowUserInteraction;

    /**
     * Because it is static, one instance serves every ToolKit, and it is built from the Activity
     * of the first ToolKit created.
     */
    public static Directories directories;

    public ToolKit(Activity context, LoadingListener loadingListener, AtomicBoolean allowUserInteraction){
        this.context = context;
        dim = PhotoDimensions.getInstance(context);
        resources = context.getResources();
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        fragmentManager = context.getFragmentManager();
        layoutInflater = context.getLayoutInflater();
        this.loadingListener = loadingListener;
        this.allowUserInteraction = allowUserInteraction;
        // ContentView receives this ToolKit, so it is built after the other final fields have been
        // assigned.
        contentView = new ContentView(this);

        // Only the first ToolKit creates and inits Directories; later ones reuse it even when they
        // wrap a different Activity.
        if(directories == null){
            directories = new Directories(context);
            directories.init();
        }
    }

    public ToolKit(Activity context){
        this.context = context;
        dim = PhotoDimensions.getInstance(context);
        resources = context.getResources();
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        fragmentManager = context.getFragmentManager();
        layoutInflater = context.getLayoutInflater();
        // Both stay null in this form, so any code that calls stopLoading needs a ToolKit built
        // with the three-argument constructor.
        loadingListener = null;
        this.allowUserInteraction = null;
        contentView = new ContentView(this);

        if(directories == null){
            directories = new Directories(context);
            directories.init();
        }
    }

    /**
     * Instance access to the static field, returning the same Directories for every ToolKit.
     */
    public Directories directories() {
        return directories;
    }

    public String getString(int resource_id){
        return resources.getString(resource_id);
    }

    public int getColor(int resource_id){
        return  resources.getColor(resource_id);
    }

    /**
     * With no root, the inflated view is unattached and its XML layout_ attributes are not turned
     * into layout params, so the caller adds it to a parent and sets params.
     */
    public View inflate(int resource_id){
        return layoutInflater.inflate(resource_id, null, false);
    }

    /**
     * Delegates to PhotoDimensions.size, using the instance obtained for this Activity.
     */
    public int size(float originalDp){ return dim.size(originalDp); }

    /**
     * The toast methods take either text or a string resource id and delegate to Util with this
     * Activity.
     */
    public void longToast(String message){
        Util.longToast(context, message);
    }

    public void longToast(int message){
        Util.longToast(context, message);
    }

    public void shortToast(String message){
        Util.shortToast(context, message);
    }

    public void shortToast(int message){
        Util.shortToast(context, message);
    }

    /**
     * Each factory returns a new, unattached widget bound to this Activity, so every call gives a
     * separate view.
     */
    public TextView newTextView(){
        return new TextView(context);
    }

    public Icon newIcon(){
        return new Icon(context);
    }

    public View newView(){
        return new View(context);
    }

    public ImageView newImageView(){
        return new ImageView(context);
    }

    public AsyncImageView newAsyncImageView(){ return new AsyncImageView(context); }

    public EditText newEditText(){
        return new EditText(context);
    }

    public Button newButton(){
        return new Button(context);
    }

    public LinearLayout newLinearLayout(){
        return new LinearLayout(context);
    }

    public RelativeLayout newRelativeLayout(){
        return new RelativeLayout(context);
    }

    public FrameLayout newFrameLayout(){
        return new FrameLayout(context);
    }

    /**
     * The four font getters pass this Activity to the get method of the matching Font constant.
     */
    public Typeface fontThin(){
        return Font.THIN.get(context);
    }

    public Typeface fontLight(){
        return Font.LIGHT.get(context);
    }

    public Typeface fontRegular(){
        return Font.REGULAR.get(context);
    }

    public Typeface fontMedium(){
        return Font.MEDIUM.get(context);
    }
}
