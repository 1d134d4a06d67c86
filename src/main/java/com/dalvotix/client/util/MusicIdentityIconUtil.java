/*
 * Shows or hides a row of user identity badge images that are found once inside a given view. The
 * constructor caches eight ImageViews by id, and callers then run one of three passes: hide most
 * badges, show each badge whose User flag is set, or show them with extra getBigv() exclusions.
 * Each show pass writes a visibility to every badge it covers, so calling it again with another
 * User replaces the earlier state instead of adding to it. Both show passes end by hiding the
 * anchor image, whatever the User holds.
 */
package com.dalvotix.client.util;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;

public class MusicIdentityIconUtil {
    /**
     * A field is null when the view given to the constructor lacks that id, and every method below
     * dereferences the fields without checks, so the view must contain all eight ids.
     */
    private ImageView imgVip, imgAuthent, img_tme, img_starter, img_anchor, imgMusician, imgRec, imgDj;

    public MusicIdentityIconUtil(View view) {
        imgVip = view.findViewById(R.id.img_vip);
        imgAuthent = view.findViewById(R.id.img_Authent);
        img_tme = view.findViewById(R.id.img_tme);
        img_starter = view.findViewById(R.id.img_starter);
        img_anchor = view.findViewById(R.id.img_anchor);
        imgMusician = view.findViewById(R.id.img_musician);
        imgRec = view.findViewById(R.id.img_rec);
        imgDj = view.findViewById(R.id.img_dj);
    }

    /**
     * Hides seven badges. img_anchor is not set here, so it keeps whatever visibility it had
     * before.
     */
    public void toGONE() {
        imgVip.setVisibility(View.GONE);
        imgAuthent.setVisibility(View.GONE);
        img_tme.setVisibility(View.GONE);
        img_starter.setVisibility(View.GONE);
        imgMusician.setVisibility(View.GONE);
        imgRec.setVisibility(View.GONE);
        imgDj.setVisibility(View.GONE);
    }

    public void toVisibleAll(User data) {
        // A getVG() of 2 or 3 loads its image through SkinManager, so the badge follows the active
        // skin. Any other value, including 0 or a negative one, hides the VIP badge. In this pass
        // 3 maps to white_vip_anchor, while toVISIBLE maps it to name_vip_platina.
        if (data.getVG() == 2) {
            imgVip.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.name_vip_anchor));
            imgVip.setVisibility(View.VISIBLE);
        } else if (data.getVG() == 3) {
            imgVip.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.white_vip_anchor));
            imgVip.setVisibility(View.VISIBLE);
        } else {
            imgVip.setVisibility(View.GONE);
        }
        // The numeric flags are tested as counts: any value of 1 or more shows the badge and zero
        // or less hides it, so a getAU() of 2 shows it just as 1 does.
        if (data.getAU() <= 0) {
            imgAuthent.setVisibility(View.GONE);
        } else {
            imgAuthent.setVisibility(View.VISIBLE);
        }
        if (data.getIsTme() <= 0) {
            img_tme.setVisibility(View.GONE);
        } else {
            img_tme.setVisibility(View.VISIBLE);
        }
        if (data.getIsXt() <= 0) {
            img_starter.setVisibility(View.GONE);
        } else {
            img_starter.setVisibility(View.VISIBLE);
        }
        if (data.getMC() <= 0) {
            imgMusician.setVisibility(View.GONE);
        } else {
            imgMusician.setVisibility(View.VISIBLE);
        }
        if (data.getRC() <= 0) {
            imgRec.setVisibility(View.GONE);
        } else {
            imgRec.setVisibility(View.VISIBLE);
        }
        if (!data.isDj()) {
            imgDj.setVisibility(View.GONE);
        } else {
            imgDj.setVisibility(View.VISIBLE);
        }
        img_anchor.setVisibility(View.GONE);
    }

    /**
     * Same as toVisibleAll except for two things. A VG of 3 uses name_vip_platina here. Four
     * badges are also hidden when getBigv() equals a given code: 3 hides the tme badge, 5 the
     * starter badge, 4 the musician badge and 6 the DJ badge. The authentication and rec badges
     * ignore getBigv().
     */
    public void toVISIBLE(User data) {
        if (data.getVG() == 2) {
            imgVip.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.name_vip_anchor));
            imgVip.setVisibility(View.VISIBLE);
        } else if (data.getVG() == 3) {
            imgVip.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.name_vip_platina));
            imgVip.setVisibility(View.VISIBLE);
        } else {
            imgVip.setVisibility(View.GONE);
        }
        if (data.getAU() <= 0 ) {
            imgAuthent.setVisibility(View.GONE);
        } else {
            imgAuthent.setVisibility(View.VISIBLE);
        }
        // For example, getIsTme() of 1 with getBigv() of 3 hides this badge, while the same flag
        // with getBigv() of 0 shows it.
        if (data.getIsTme() <= 0 || data.getBigv() == 3) {
            img_tme.setVisibility(View.GONE);
        } else {
            img_tme.setVisibility(View.VISIBLE);
        }
        if (data.getIsXt() <= 0 || data.getBigv() == 5) {
            img_starter.setVisibility(View.GONE);
        } else {
            img_starter.setVisibility(View.VISIBLE);
        }
        if (data.getMC() <= 0 || data.getBigv() == 4) {
            imgMusician.setVisibility(View.GONE);
        } else {
            imgMusician.setVisibility(View.VISIBLE);
        }
        if (data.getRC() <= 0) {
            imgRec.setVisibility(View.GONE);
        } else {
            imgRec.setVisibility(View.VISIBLE);
        }
        if (!data.isDj() || data.getBigv() == 6) {
            imgDj.setVisibility(View.GONE);
        } else {
            imgDj.setVisibility(View.VISIBLE);
        }
        img_anchor.setVisibility(View.GONE);
    }

}
