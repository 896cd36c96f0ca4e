/*
 * Maps a province position chosen in a list to that province's rayon names, which getRayons reads
 * from string-array resources each time it is called.
 */
package tj.adad.lama.adapters.flat_for_rent;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import tj.adad.lama.R;

public class RayonsFinder {

    private Context context;
    /**
     * Index of the chosen province: 0 gives cities_rayon, 1 Khatlon, 2 Sugd, 3 Badakhshon and 4
     * rrp_rayons. Any other value makes getRayons return null.
     */
    private int position;

    public RayonsFinder(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    /**
     * Arrays.asList wraps the resource array in a fixed-size list, so callers cannot add or remove
     * entries; the same holds for the other helpers.
     */
    private List<String> getCityRayons() {
        return Arrays.asList(context.getResources().getStringArray(R.array.cities_rayon));
    }

    private List<String> getRrp() {
        return Arrays.asList(context.getResources().getStringArray(R.array.rrp_rayons));
    }

    private List<String> getSugdRayons() {
        return Arrays.asList(context.getResources().getStringArray(R.array.sugd_rayons));
    }

    private List<String> getKhatlonRayons() {
        return Arrays.asList(context.getResources().getStringArray(R.array.khatlon_rayons));
    }

    private List<String> getBadakhshonRayons() {
        return Arrays.asList(context.getResources().getStringArray(R.array.badakhshon_rayons));
    }

    public List<String> getRayons() {
        List<String> rayons = null;
        // The resources are read again on each call; nothing is cached.
        switch (position) {
            case 0: rayons = getCityRayons();
                break;
            case 1: rayons = getKhatlonRayons();
                break;
            case 2: rayons = getSugdRayons();
                break;
            case 3: rayons = getBadakhshonRayons();
                break;
            case 4: rayons = getRrp();
        }
        return rayons;
    }
}
