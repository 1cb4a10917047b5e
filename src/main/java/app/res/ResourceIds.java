/*
 * Holds one public integer constant; being abstract, the class itself cannot be instantiated.
 */
package app.res;

public abstract class ResourceIds {
    public static final int resourceId = 2131558533;
}
