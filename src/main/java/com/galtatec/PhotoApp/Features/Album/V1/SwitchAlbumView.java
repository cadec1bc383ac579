/*
 * Precomputes the LayoutParams for one screen's views from a PhotoDimensions, with every pixel
 * size obtained through dim.size. SwitchAlbumDimensions holds them as final fields set in its
 * constructor, so callers build it once and hand each field to the matching view. The LayoutParams
 * class of each field fixes which kind of parent that view must sit in. The RelativeLayout rules
 * in the access-code row refer to view IDs declared next to them.
 */
package com.galtatec.PhotoApp.Features.Album.V1;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class SwitchAlbumView {
    /***************************   SwitchAlbumView's Dimensions   *************************/
    public static class SwitchAlbumDimensions {
        /**
         * Header row 40 high in a LinearLayout; the views inside it use RelativeLayout params, so
         * they must be placed in a RelativeLayout.
         */
        public final LinearLayout.LayoutParams rlHeaderParams;
            public final RelativeLayout.LayoutParams imgLogoParams;
            public final RelativeLayout.LayoutParams iconHamburgerParams;
            public final RelativeLayout.LayoutParams tvEditParams;

        public final LinearLayout.LayoutParams llBtnContainerParams;
            public final LinearLayout.LayoutParams btnParams;
            public final LinearLayout.LayoutParams iconParams;
            public final LinearLayout.LayoutParams btnTxtParams;
        public final LinearLayout.LayoutParams recyclerParams;

        //Join Access Id
        public final LinearLayout.LayoutParams rlJoinAccessIdParams;
            public final RelativeLayout.LayoutParams rlChildParams;
                /**
                 * These IDs must be given with setId to the matching views; the RIGHT_OF, LEFT_OF,
                 * BELOW and ALIGN_BOTTOM rules below find siblings by them, and a rule whose ID
                 * matches no sibling in the same RelativeLayout is ignored.
                 */
                public final int etKeyAccesIconID = 401;
            public final int etAccessCodeID = 402;
            public final int accessCodeLineID = 403;
            public final int rightArrowIconID = 404;
            public final RelativeLayout.LayoutParams etKeyAccessIconParams;
            public final RelativeLayout.LayoutParams etAccessCodeParams;
            public final RelativeLayout.LayoutParams accessCodeLineParams;
            public final RelativeLayout.LayoutParams rightArrowIconParams;

        public final FrameLayout.LayoutParams llMainParams;
        public SwitchAlbumDimensions(PhotoDimensions dim) {
            // The root fills a FrameLayout parent.
            llMainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            rlHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dim.size(40));
                imgLogoParams = new RelativeLayout.LayoutParams(dim.size(100), dim.size(35));
                // The logo is centred in the header independently of the side icons.
                imgLogoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                iconHamburgerParams = new RelativeLayout.LayoutParams(dim.size(30), dim.size(30));
                // The side icons sit 12 in from the left and right edges, vertically centred.
                iconHamburgerParams.leftMargin = dim.size(12);
                iconHamburgerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconHamburgerParams.addRule(RelativeLayout.CENTER_VERTICAL);

                tvEditParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvEditParams.rightMargin = dim.size(12);
                tvEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tvEditParams.addRule(RelativeLayout.CENTER_VERTICAL);

            llBtnContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dim.size(86));
                btnParams = LayoutHelper.paramsL(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, dim.size(10), 0, dim.size(10), 0);
                iconParams = new LinearLayout.LayoutParams(dim.size(35), dim.size(35));
                btnTxtParams = new LinearLayout.LayoutParams(dim.size(120), LinearLayout.LayoutParams.WRAP_CONTENT);

            recyclerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            rlJoinAccessIdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dim.size(86));
                // The inner RelativeLayout fills the 86-high row, so the parent-relative rules
                // below measure against the whole row.
                rlChildParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    etKeyAccessIconParams = new RelativeLayout.LayoutParams(dim.size(30), dim.size(30));
                    etKeyAccessIconParams.leftMargin = dim.size(10);
                    etKeyAccessIconParams.bottomMargin = dim.size(20);
                    etKeyAccessIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The key icon sits at the bottom left, lifted 20 off the row's bottom edge.
                    etKeyAccessIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // With both RIGHT_OF and LEFT_OF set, RelativeLayout sizes the field to the gap
                // between the key icon and the arrow instead of the 316 width; 74 high from the
                // top, it leaves about 12 of the 86 row below it.
                etAccessCodeParams = new RelativeLayout.LayoutParams(dim.size(316), dim.size(74));
                    etAccessCodeParams.addRule(RelativeLayout.RIGHT_OF, etKeyAccesIconID);
                    etAccessCodeParams.addRule(RelativeLayout.LEFT_OF, rightArrowIconID);
                    etAccessCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                // The 1-high line sits directly under the field, centred across the row at a fixed
                // 340 wide rather than the field's width.
                accessCodeLineParams = new RelativeLayout.LayoutParams(dim.size(340), dim.size(1));
                    accessCodeLineParams.addRule(RelativeLayout.BELOW, etAccessCodeID);
                    accessCodeLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                rightArrowIconParams = new RelativeLayout.LayoutParams(dim.size(24), dim.size(24));
                    rightArrowIconParams.rightMargin = dim.size(10);
                    rightArrowIconParams.bottomMargin = dim.size(12);
                    rightArrowIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // ALIGN_BOTTOM with a 12 bottom margin places the arrow's bottom edge 12 above
                    // the field's bottom edge.
                    rightArrowIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, etAccessCodeID);
        }
    }
}
