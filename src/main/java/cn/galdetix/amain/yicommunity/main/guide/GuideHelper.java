/*
 * Shows the home guide only once per stored flag: it reads a boolean from SPCache, launches
 * GuideActivity with an array of drawable ids when the flag is unset, then stores the flag as
 * true.
 */
package cn.galdetix.amain.yicommunity.main.guide;

import android.content.Context;
import android.content.Intent;

import cn.galdetix.abase.cache.SPCache;
import cn.galdetix.amain.R;

public class GuideHelper {

    public static void showHomeGuide(Context context) {
        boolean guideShown = (boolean) SPCache.get(context, "sp_key_guide_main", false);
        if (!guideShown) {
            Intent intent = new Intent(context, GuideActivity.class);
            int[] guides = new int[]{R.drawable.bg_splash, R.drawable.bg_splash, R.drawable.bg_splash, R.drawable.bg_splash};
            // GuideActivity reads the images under the extra key "guide".
            intent.putExtra("guide", guides);
            context.startActivity(intent);
            // Setting the flag after launching means later calls skip the guide.
            SPCache.put(context,"sp_key_guide_main",true);
        }
    }

    public static boolean showed(Context context) {
        // Reads "sp_key_guide_my_card", a key that showHomeGuide does not write.
        return (boolean) SPCache.get(context, "sp_key_guide_my_card", false);
    }
}
