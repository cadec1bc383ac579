/*
 * Renders the one-line love summary under an album item: a heart icon plus a label such as "You,
 * A, B and 6 others" or "12 Loves". Two setData overloads, one taking LegacyMediaLike lists and
 * one taking Profile lists, apply the same text rules. update rebinds the Profile form using the
 * data already stored. A zero love count, or a missing current user when the user has loved the
 * item, leads to recycle, which hides the whole row. Tapping the row sends GO_TO_LOVES with the
 * bound data to the AlbumActionListener.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMediaLike;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.Views.Icon;

import java.util.ArrayList;
import java.util.List;

public class AlbumItemLoves extends LinearLayout {

    public final String loves;
    public final String lovesCount1;
    public final String lovesCount2;

    protected final Icon iconLove;
    protected final TextView lblLove;

    /**
     * Last bound object, handed to the listener on click. It is null after recycle, and every path
     * into recycle clears it.
     */
    protected Object data;
    /**
     * iconColor (greyLight) is used for the filled icon and the recycled state. iconColorLoved
     * (mainRed) is used for the open icon on rows with four or fewer loves.
     */
    protected final int iconColor;
    protected final int iconColorLoved;

    public AlbumItemLoves(ToolKit tk, ViewDimensions dim, final AlbumActionListener listener) {
        super(tk.context);

        iconColor = dim.iconColor;
        iconColorLoved = dim.iconColorLoved;

        loves = dim.loves;
        lovesCount1 = dim.lovesCount1;
        lovesCount2 = dim.lovesCount2;

        iconLove = tk.newIcon();
        lblLove = tk.newTextView();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setLayoutParams(dim.paramsMain);
        setPadding(dim.sidePadding, 0, dim.sidePadding, 0);

        iconLove.setLayoutParams(dim.paramsIcon);
        lblLove.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.textSize);
        lblLove.setTextColor(dim.textColor);
        lblLove.setSingleLine();
        lblLove.setEllipsize(TextUtils.TruncateAt.END);
        lblLove.setTypeface(tk.fontLight());

        addView(iconLove);
        addView(lblLove);

        if (listener != null) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(AlbumAction.GO_TO_LOVES, data);
                }
            });
        }

        // Starts hidden and empty until setData supplies a nonzero count.
        recycle();
    }

    /**
     * Keeps the stored data and only refreshes counts and names. The argument order, user before
     * list, selects the Profile overload.
     */
    public void update(boolean isUserLoved, int loveCount, User me, List<Profile> lovedBy) {
        setData(this.data, isUserLoved, loveCount, me, lovedBy);
    }

    /**
     * LegacyMediaLike form. loveCount picks the branch and lovedBy supplies names, and nothing
     * requires the two to agree. data is stored first, but every route into recycle resets it to
     * null, so a hidden row always holds null.
     */
    public void setData(Object data, boolean isUserLoved, int loveCount, List<LegacyMediaLike> lovedBy, User me) {

        this.data = data;

        if (loveCount == 0) {
            recycle();
        }
        else {
            // build the text
            StringBuilder sb = new StringBuilder();

            // When the user has loved the item, their own entry is filtered out of lovedBy by a
            // case-insensitive user id match, so they are not named again after "You".
            if (isUserLoved) {
                // check if we have a user object
                if (me == null) {
                    recycle();
                    return;
                } else {

                    List<LegacyMediaLike> cleanLovedBy = new ArrayList<>();
                    if (lovedBy != null) {
                        for (LegacyMediaLike profile : lovedBy) {
                            // me.user_id is dereferenced once for each list entry, so it must not
                            // be null when lovedBy is non-empty.
                            if (!me.user_id.equalsIgnoreCase(profile.getUserId())) {
                                cleanLovedBy.add(profile);
                            }
                        }
                    }

                    // Count 1 gives "You love this!" whatever the list holds. Count 3 with others
                    // [A, B] gives "You, A, B". This branch never adds an "others" tail.
                    if (loveCount == 1) {
                        sb.append("You love this!");
                    }
                    else if (loveCount <= 4) {
                        sb.append("You");

                        // add the other names
                        for (int i = 0; i < cleanLovedBy.size() && i < 4; i++) {
                            sb.append(", ").append(cleanLovedBy.get(i).getShortName());
                        }
                    }
                    else {
                        // Up to four other names follow "You", and shown counts You plus them.
                        // With count 9 and others [A, B], shown is 3 and left is 6, giving "You,
                        // A, B and 6 others".
                        sb.append("You");

                        int shown = 1;
                        for (int i = 0; i < cleanLovedBy.size() && i < 4; i++) {
                            sb.append(", ").append(cleanLovedBy.get(i).getShortName());
                            shown++;
                        }

                        // add the other names
                        int left = loveCount - shown;
                        if (left != 0) {
                            if (left == 1) {
                                sb.append(" and 1 other");
                            } else {
                                sb.append(" and ").append(left).append(" others");
                            }
                        }
                    }
                }
            } else {
                // get the numbers
                if (lovedBy == null) {
                    // With no list, only a number is shown: "1 Love", or "12 Loves" for a count of
                    // 12.
                    if (loveCount == 1) {
                        sb.append("1 Love");
                    } else {
                        sb.append(loveCount).append(" Loves");
                    }
                }
                else {
                    // Names are comma-separated, and the loop test i <= 4 allows up to five of
                    // them. After the loop, i equals the number of names written. A tail is added
                    // only when the list is shorter than loveCount: count 3 with list [A] writes
                    // "A", left is 2, and the result is "A and 2 others".
                    if (loveCount <= 4) {
                        // go through their names
                        int i = 0;
                        for (; i <= 4 && i < lovedBy.size(); i++) {
                            if (i > 0) sb.append(", ");
                            sb.append(lovedBy.get(i).getShortName());
                        }

                        if (lovedBy.size() < loveCount) {

                            int left = loveCount - i;
                            if (left != 0) {
                                if (left == 1) {
                                    sb.append(" and 1 other");
                                } else {
                                    sb.append(" and ").append(left).append(" others");
                                }
                            }
                        }
                    }
                    else {
                        // Same naming rule for larger counts. Count 9 with six names writes the
                        // first five, then left = 9 - 5 = 4 adds " and 4 others". With nine or
                        // more names the list is not shorter than the count, so no tail is added.
                        int i = 0;
                        for (; i <= 4 && i < lovedBy.size(); i++) {
                            if (i > 0) sb.append(", ");
                            sb.append(lovedBy.get(i).getShortName());
                        }

                        if (lovedBy.size() < loveCount) {
                            int left = loveCount - i;
                            if (left != 0) {
                                if (left == 1) {
                                    sb.append(" and 1 other");
                                } else {
                                    sb.append(" and ").append(left).append(" others");
                                }
                            }
                        }
                    }
                }
            }

            // Four or fewer loves use the open icon in the loved color and trim the label at its
            // end. More loves use the filled icon in the plain color and trim in the middle, which
            // keeps both the first names and the "and N others" tail visible.
            if (loveCount <= 4) {

                iconLove.setText(R.string.icon_love_dark_open);
                iconLove.setTextColor(iconColorLoved);
                lblLove.setEllipsize(TextUtils.TruncateAt.END);
            }
            else {
                iconLove.setText(R.string.icon_love_dark);
                iconLove.setTextColor(iconColor);
                lblLove.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            this.lblLove.setText(sb.toString());
            // The row becomes visible only here, after text and icon are set; recycle is the only
            // method that hides it.
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * Profile form, called by update. It follows the same rules but reads ids through getUser_id.
     * For example, with the user having loved the item, count 2 and lovedBy [me, A], the list
     * filters to [A] and the label reads "You, A".
     */
    public void setData(Object data, boolean isUserLoved, int loveCount, User me, List<Profile> lovedBy) {

        this.data = data;

        if (loveCount == 0) {
            recycle();
        }
        else {
            // build the text
            StringBuilder sb = new StringBuilder();

            if (isUserLoved) {
                // check if we have a user object
                if (me == null) {
                    recycle();
                    return;
                } else {

                    List<Profile> cleanLovedBy = new ArrayList<>();
                    if (lovedBy != null) {
                        for (Profile profile : lovedBy) {
                            // me.user_id is dereferenced for every entry, so it must be non-null
                            // whenever lovedBy is non-empty.
                            if (!me.user_id.equalsIgnoreCase(profile.getUser_id())) {
                                cleanLovedBy.add(profile);
                            }
                        }
                    }

                    if (loveCount == 1) {
                        sb.append("You love this!");
                    }
                    else if (loveCount <= 4) {
                        sb.append("You");

                        // add the other names
                        for (int i = 0; i < cleanLovedBy.size() && i < 4; i++) {
                            sb.append(", ").append(cleanLovedBy.get(i).getShortName());
                        }
                    }
                    else {
                        sb.append("You");

                        int shown = 1;
                        for (int i = 0; i < cleanLovedBy.size() && i < 4; i++) {
                            sb.append(", ").append(cleanLovedBy.get(i).getShortName());
                            shown++;
                        }

                        // add the other names
                        int left = loveCount - shown;
                        if (left != 0) {
                            if (left == 1) {
                                sb.append(" and 1 other");
                            } else {
                                sb.append(" and ").append(left).append(" others");
                            }
                        }
                    }
                }
            } else {
                // get the numbers
                if (lovedBy == null) {
                    if (loveCount == 1) {
                        sb.append("1 Love");
                    } else {
                        sb.append(loveCount).append(" Loves");
                    }
                }
                else {
                    if (loveCount <= 4) {
                        // go through their names
                        int i = 0;
                        for (; i <= 4 && i < lovedBy.size(); i++) {
                            if (i > 0) sb.append(", ");
                            sb.append(lovedBy.get(i).getShortName());
                        }

                        if (lovedBy.size() < loveCount) {

                            int left = loveCount - i;
                            if (left != 0) {
                                if (left == 1) {
                                    sb.append(" and 1 other");
                                } else {
                                    sb.append(" and ").append(left).append(" others");
                                }
                            }
                        }
                    }
                    else {
                        int i = 0;
                        for (; i <= 4 && i < lovedBy.size(); i++) {
                            if (i > 0) sb.append(", ");
                            sb.append(lovedBy.get(i).getShortName());
                        }

                        if (lovedBy.size() < loveCount) {
                            int left = loveCount - i;
                            if (left != 0) {
                                if (left == 1) {
                                    sb.append(" and 1 other");
                                } else {
                                    sb.append(" and ").append(left).append(" others");
                                }
                            }
                        }
                    }
                }
            }

            if (loveCount <= 4) {

                iconLove.setText(R.string.icon_love_dark_open);
                iconLove.setTextColor(iconColorLoved);
                lblLove.setEllipsize(TextUtils.TruncateAt.END);
            }
            else {
                iconLove.setText(R.string.icon_love_dark);
                iconLove.setTextColor(iconColor);
                lblLove.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            this.lblLove.setText(sb.toString());
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the row and resets the icon to the filled, plain-colored form, so a reused row starts
     * in the same state as a newly built one.
     */
    public void recycle() {
        this.setVisibility(GONE);
        iconLove.setText(R.string.icon_love_dark);
        iconLove.setTextColor(iconColor);

        lblLove.setText("");
        data = null;
    }

    /**
     * Sizes, colors and strings read once from the ToolKit and shared by every loves row built
     * with them.
     */
    public static class ViewDimensions {
        public final LinearLayout.LayoutParams paramsMain;
        public final LinearLayout.LayoutParams paramsIcon;
        public final int iconColor;
        public final int iconColorLoved;
        public final int textColor;
        public final int textSize;
        public final int sidePadding;
        public final String loves;
        public final String lovesCount1;
        public final String lovesCount2;

        public ViewDimensions(ToolKit tk) {

            int iconSize = tk.size(18);
            int iconMargin = tk.size(8);
            sidePadding = tk.size(8);
            textSize = tk.size(18);

            // Full-width row whose height is the feed part height minus six tk.size units.
            paramsMain = LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, tk.dim.feedPartHeight - tk.size(6));
            paramsIcon = LayoutHelper.paramsL(iconSize, iconSize, 0, 0, iconMargin, 0);
            iconColor = tk.getColor(R.color.greyLight);
            iconColorLoved = tk.getColor(R.color.mainRed);
            textColor = tk.getColor(R.color.greyDark);

            loves = tk.getString(R.string.loves);
            lovesCount1 = tk.getString(R.string.lovesCount1);
            lovesCount2 = tk.getString(R.string.lovesCount2);
        }
    }
}
