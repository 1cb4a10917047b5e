/*
 * Holds one mutable static switch, enabled, which starts out true.
 */
package R;

public abstract class FeatureFlags {

    public static boolean enabled = true;


}
