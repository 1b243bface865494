// Stand-in for GeckoLib's baked model; the stand-in renderer draws nothing, so it holds nothing.
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
