/*
 * The dashboard tile a tour bubble points at: the dashboard showing it, the tile's feature and
 * the tile's position in the dashboard feature list.
 */
package app.dashboard;

import com.rennetra.model.FeatureModel;

class TourTileHolder {
    final DashboardFragment owner;
    final FeatureModel feature;
    final int position;

    TourTileHolder(DashboardFragment owner, FeatureModel feature, int position) {
        this.owner = owner;
        this.feature = feature;
        this.position = position;
    }
}
