package app.features;

import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.Comparator;

/**
 * Orders Feature objects by getName(), ties by getVersion() ascending; non-Feature arguments fail the cast.
 */
public final class FeatureComparator implements Comparator {
    public static final FeatureComparator instance;

    private FeatureComparator() {
    }

    @Override
    public final int compare(Object obj , Object obj2) {
        Feature feature = (Feature) obj;
        Feature feature2 = (Feature) obj2;
        Parcelable.Creator<ApiFeatureRequest> creator = ApiFeatureRequest.CREATOR;

        String l = feature.getName();
        String l2 = feature2.getName();
        // The first feature's getName() must not be null, or equals throws.
        if (l.equals(l2)) {
            long j = feature.getVersion();
            long j2 = feature2.getVersion();
            // Explicit comparison avoids the overflow that subtracting two longs can cause.
            if (j < j2) {
                return -1;
            }
            if (j == j2) {
                return 0;
            }
            return 1;
        }
        return feature.getName().compareTo(feature2.getName());
    }

static {
    instance = new FeatureComparator();
    }
}
