/*
 * Holds the app's shared state as public static fields that screens read and write directly, plus
 * helpers that resize a whole view tree by one factor. The strings, flags and lists carry
 * selections and loaded file lists from one screen to the next. For example, ViewEmailFragment
 * fills filesend, then stores the chosen file ids in sendEmail and a personnel id in salesid
 * before it opens the email form. scaleViewAndChildren walks a view tree depth first and scales
 * sizes, margins, padding and text. scaleViewAndChildrenLayout does the same except that it leaves
 * the root's own size and margins alone.
 */
package com.app.crhesa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class Vars {
	
public static  String baseURL = "";
public static  String hotid = "";
public static  String prevhotid = "";
public static  String filetype = "";
public static  String salesid = "";
public static  String appsecid = "";
public static  String appsecpageid = "";
public static  String userlevel = "";
public static  String salesname = "";
/**
 * Comma-separated ids of the selected files, as built by ViewEmailFragment.getSelected, for
 * example "4,9".
 */
public static  String sendEmail = "";
public static  String tempheader = "";
public static  String hotelname = "";
public static  String hotelnamedef = "Library";
public static  String pageid = "";
public static  String quizgroupid = "";
public static  String answers = "";

public static  String perhotcode = "";
public static  String perhotid = "";
public static  String perhotname = "";


public static  boolean willsend = true;
public static  boolean start = true;
public static  boolean frommenu = true;
/**
 * Factor the fragments pass to scaleViewAndChildren. At its initial 0, every scaled size, margin,
 * padding and text size would become 0.
 */
public static  float scale = 0;
public static  int selectindex = 0;
public static   int second;
public static   int minute;

public static   int quizloaded ;

public static  String stat = "";
public static  String header = "";
public static  String view = "";
public static  String decription = "";

public static  ArrayList<Values> tempvalues;
public static  ArrayList<Values> sentItemvalues;

public static  ArrayList<FileValues> mainvalues;
public static  ArrayList<FileValues> filevalues;
public static  ArrayList<FileValues> fileapppage;

public static  ArrayList<FileValues> ccvalues;
public static  ArrayList<FileValues> appsecvalues;

public static  ArrayList<FileValues> filewelcome;

/**
 * Rebuilt on each ViewEmailFragment.loadList. Each entry's selected flag mirrors the selected
 * column of its hotelfiles row.
 */
public static  ArrayList<FileValues> filesend;
public static  ArrayList<FileValues> fileresult;
public static  ArrayList<FileValues> filequiz;

public static  ArrayList<FileValues> filepromos;
/**
 * ViewFragment indexes this list by its page position.
 */
public static  ArrayList<FileValues> filepromo;

public static  ArrayList<FileValues> filemeetings;

public static  ArrayList<FileValues> fileinfos;

public static  int showpresentation = 0;

public static  int animType = 0;
public static  int enrollType = 0;

public static  boolean updateNow = false;

public static String _id = "";
public static String sentfile_id = "";

public static int zoomtype = 0;
public static int transtype = 0;

/**
 * Scales root and every descendant in place by the same factor and recurses through ViewGroups, so
 * one call on a layout's root resizes the whole inflated tree.
 */
public static void scaleViewAndChildren(Context ctx, View root, float scale) {
    // Retrieve the view's layout information
    ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
    // Only explicit pixel sizes are scaled, because WRAP_CONTENT and MATCH_PARENT are negative
    // flag values that must stay intact. The compound *= truncates back to int, so 101 px at scale
    // 1.5 becomes 151.
    if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
        // Scale the width
        layoutParams.width *= scale;
    }
    if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
        // Scale the height
        layoutParams.height *= scale;
    }
    // Only MarginLayoutParams carry margins, so other layout params types keep only their scaled
    // size.
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginParams.leftMargin *= scale;
        marginParams.rightMargin *= scale;
        marginParams.topMargin *= scale;
        marginParams.bottomMargin *= scale;
    }
    // Setting the params again makes the parent lay the view out with the new values.
    root.setLayoutParams(layoutParams);
    // RadioButton and CheckBox get their current padding back unchanged, so only other views have
    // their padding scaled.
    if (root instanceof RadioButton || root instanceof CheckBox) {
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());
    } else {
        root.setPadding((int) (root.getPaddingLeft() * scale), (int) (root.getPaddingTop() * scale), (int) (root.getPaddingRight() * scale), (int) (root.getPaddingBottom() * scale));
    }
    // If this view is a TextView update the text size
    if (root instanceof TextView) {
        TextView textView = (TextView) root;
        // getTextSize returns pixels, while setTextSize(float) takes sp, so the size is converted
        // first. With 30 px at a scaledDensity of 2, that is 15 sp, and scale 1.5 gives 22.5 sp.
        textView.setTextSize(pixelsToSp(ctx, textView.getTextSize()) * scale);
    }
    // If the root view is a ViewGroup, scale all of it's child views
    if (root instanceof ViewGroup) {
        ViewGroup groupView = (ViewGroup) root;
        for (int cnt = 0; cnt < groupView.getChildCount(); ++cnt) scaleViewAndChildren(ctx, groupView.getChildAt(cnt), scale);
    }
}

/**
 * Differs from scaleViewAndChildren only at the root: the root keeps its layout params, while each
 * child goes through the full scaleViewAndChildren, including its size and margins.
 */
public static void scaleViewAndChildrenLayout(Context ctx, View root, float scale) {
    if (root instanceof RadioButton || root instanceof CheckBox) {
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());
    } else {
        root.setPadding((int) (root.getPaddingLeft() * scale), (int) (root.getPaddingTop() * scale), (int) (root.getPaddingRight() * scale), (int) (root.getPaddingBottom() * scale));
    }
    // If this view is a TextView update the text size
    if (root instanceof TextView) {
        TextView textView = (TextView) root;
        textView.setTextSize(pixelsToSp(ctx, textView.getTextSize()) * scale);
    }
    // If the root view is a ViewGroup, scale all of it's child views
    if (root instanceof ViewGroup) {
        ViewGroup groupView = (ViewGroup) root;
        for (int cnt = 0; cnt < groupView.getChildCount(); ++cnt) scaleViewAndChildren(ctx, groupView.getChildAt(cnt), scale);
    }
}

/**
 * Divides by scaledDensity, which includes the user's font-size setting, so the result matches the
 * sp unit that setTextSize expects.
 */
public static float pixelsToSp(Context context, float px) {
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return px / scaledDensity;
}

}
